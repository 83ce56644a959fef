/*
 * Kinds of return data; DoFunctionReturn picks a data builder by this type.
 */
package com.eltetec.chat.ctchat.ctmodel;

public enum DoFunctionReturnDataType {
	List, Text, Users;
}
