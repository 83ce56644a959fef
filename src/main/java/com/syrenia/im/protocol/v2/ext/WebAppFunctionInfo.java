/*
 * Description of one web app function: five strings plus a nullable flag, written and read in
 * matching order through a PacketBuffer. The flag is the only field that changes form on the wire.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

/**
 * One function (tile) of a web app. Wire order is id, name, icon, url, launchOptions, then the
 * inter-enterprise flag as one byte.
 */
public class WebAppFunctionInfo {

	private String id;
	private String name;
	private String icon;
	private String url;
	private String launchOptions;
	/**
	 * A Boolean, so it can be null before decode runs. encode treats null the same as false, while
	 * decode always sets true or false.
	 */
	private Boolean interEnt;

	public void encode(PacketBuffer buffer) throws ProtocolException
	{
		buffer.writeString(id);
		buffer.writeString(name);
		buffer.writeString(icon);
		buffer.writeString(url);
		buffer.writeString(launchOptions);
		// The null check avoids unboxing a null Boolean, which would throw NullPointerException. A
		// null flag is therefore sent as 0.
		buffer.writeByte(interEnt != null && interEnt ? 1 : 0);
	}

	public void decode(PacketBuffer buffer) throws ProtocolException
	{
		id = buffer.getString();
		name = buffer.getString();
		icon = buffer.getString();
		url = buffer.getString();
		launchOptions = buffer.getString();
		// Any positive byte gives true. A flag that was null when encoded therefore comes back as
		// false, not null.
		interEnt = buffer.getByte() > 0;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getLaunchOptions()
	{
		return launchOptions;
	}

	public void setLaunchOptions(String launchOptions)
	{
		this.launchOptions = launchOptions;
	}

	/**
	 * Returns the boxed value, so callers get null if neither setInterEnt nor decode has run yet.
	 */
	public Boolean isInterEnt()
	{
		return interEnt;
	}

	public void setInterEnt(Boolean interEnt)
	{
		this.interEnt = interEnt;
	}
}
