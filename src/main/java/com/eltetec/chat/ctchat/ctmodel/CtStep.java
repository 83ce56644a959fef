/*
 * Two step constants, edit_def and create_node, that carry no data.
 */
package com.eltetec.chat.ctchat.ctmodel;

public enum CtStep {
	edit_def, create_node;
}
