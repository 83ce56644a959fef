/*
 * Serializable share target: a name, a PeerId recipient, a message type, and a type string with
 * constants for single and group chat.
 */
package com.bradatro.oa.model;

import com.syrenia.im.protocol.packet.PeerId;

import java.io.Serializable;

public class ShareContact implements Serializable{
	public static final String SINGLE_CHAT = "single_chat";
	public static final String GROUP_CHAT = "group_chat";
	public String name;
	public PeerId  msgTo;
	public int msgType;
	public String type;
}
