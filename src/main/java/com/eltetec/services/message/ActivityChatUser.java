/*
 * Identifies the chat a screen shows by its id, component id and message type, rendered as one key
 * string.
 */
package com.eltetec.services.message;

/**
 * The peer of a chat screen: its id, component id and message type. Two are the same chat when
 * their toString() agree.
 */
public class ActivityChatUser {
	private String id;
	private String componentId;
	private int msgType;

	public ActivityChatUser(String id, String componentId, int msgType) {
		this.id = id;
		this.componentId = componentId;
		this.msgType = msgType;
	}

	@Override
	public String toString() {
		// A null component id becomes empty: type 1, no component and id "abc" give "1::abc".
		return msgType + ":" + (componentId == null ? "" : componentId) + ":" + id;
	}
}
