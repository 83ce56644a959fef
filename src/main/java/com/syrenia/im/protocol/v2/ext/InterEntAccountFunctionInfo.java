/*
 * Two-string record whose encode and decode write and read app id then function id through a
 * PacketBuffer. It writes no type code or length, so whoever calls these methods must place it at
 * the right point in a larger body.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

/**
 * A web app function opened to another enterprise's account, written as app id then function id.
 */
public class InterEntAccountFunctionInfo {

	private String appId;
	private String functionId;

	public void encode(PacketBuffer buffer) throws ProtocolException
	{
		buffer.writeString(appId);
		buffer.writeString(functionId);
	}

	/**
	 * Overwrites both fields. The order must stay app id before function id to match encode.
	 */
	public void decode(PacketBuffer buffer) throws ProtocolException
	{
		appId = buffer.getString();
		functionId = buffer.getString();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}
}
