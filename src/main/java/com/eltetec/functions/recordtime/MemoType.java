/*
 * Lists three memo kinds; declaration order fixes each constant's ordinal.
 */
package com.eltetec.functions.recordtime;

public enum MemoType {
	personalContact, customerContact, memorandum
}
