/*
 * Message attribute ids for a task subject (10) and a task sender name (100).
 */
package com.syrenia.im.extension.packet;

public interface MessageAttributeIds {

	public final static int ATTR_TASK_SUBJECT = 10;
	public final static int ATTR_TASK_SENDER_NAME = 100;
}
