/*
 * Plain mutable holder for the bind frame's direction code and transfer session id, with no checks
 * on either value.
 */
package com.syrenia.im.client.filetransfer;

import java.util.UUID;

/**
 * First frame on a proxy connection: type 0 sends, type 1 receives, for the transfer session id.
 */
public class SessionBind
{
	/**
	 * Not validated here: any int is stored as given, not only 0 or 1.
	 */
	private int type;
	private UUID sessionId;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public UUID getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(UUID sessionId)
	{
		this.sessionId = sessionId;
	}
}
