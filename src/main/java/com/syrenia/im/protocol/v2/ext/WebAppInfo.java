/*
 * Describes a web app and serializes it in a fixed order: instanceId, id, name, codebase, url,
 * appFileHash, version, a compatible flag byte, then a function count and the functions. decode
 * reads exactly that order back.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.ArrayList;
import java.util.List;

public class WebAppInfo {
	private String appFileHash;

	public String getAppFileHash() {
		return appFileHash;
	}

	public void setAppFileHash(String appFileHash) {
		this.appFileHash = appFileHash;
	}

	private String instanceId;

	public String getInstanceId() {
		return instanceId;
	}
	
	public void setInstanceId(String id) {
		this.instanceId = id;
	}
	
	private String url;
	
	public String getUrl() {
		return this.url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * The field order here and in decode must match. A new field must be added at the same
	 * position in both, or every later field is misread.
	 */
	public void encode(PacketBuffer buffer) throws ProtocolException
	{
		buffer.writeString(instanceId);
		buffer.writeString(id);
		buffer.writeString(name);
		buffer.writeString(codebase);				
		buffer.writeString(url);
        buffer.writeString(appFileHash);
		buffer.writeInt(version);
		// Written as 1 or 0, while decode treats any positive byte as true.
		buffer.writeByte(compatible ? 1 : 0);
		
		
		// A null array is written as count 0, so after decode it comes back as an empty array.
		if(functions != null)
		{
			buffer.writeShort(functions.length);
			for(WebAppFunctionInfo fun: functions)
			{
				fun.encode(buffer);
			}
		}
		else
			buffer.writeShort(0);	
	}
	
	public void decode(PacketBuffer buffer) throws ProtocolException
	{
		instanceId = buffer.getString();
		id = buffer.getString();
		name = buffer.getString();
		codebase = buffer.getString();
		url = buffer.getString();
        appFileHash = buffer.getString();
		version = buffer.getInt();

		compatible = buffer.getByte() > 0;
		
		int len = buffer.getShort();
		List<WebAppFunctionInfo> list = new ArrayList<>();
		for (int i=0;i<len ;++i )
		{
			WebAppFunctionInfo fun = new WebAppFunctionInfo();
			fun.decode(buffer);
			list.add(fun);
		}
		// After decode, functions is never null, even when the count is 0.
		functions = list.toArray(new WebAppFunctionInfo[list.size()]);
	}
	
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	private String name;

	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	private String codebase;

	
	public String getCodebase()
	{
		return codebase;
	}

	public void setCodebase(String codebase)
	{
		this.codebase = codebase;
	}
	
	/**
	 * Part of the app record and written as an int; VersionManager does not read it.
	 */
	private int version;

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}
	
	private boolean compatible;

	public boolean isCompatible()
	{
		return compatible;
	}

	public void setCompatible(boolean compatible)
	{
		this.compatible = compatible;
	}
	
	private WebAppFunctionInfo[] functions;

	
	public WebAppFunctionInfo[] getFunctions()
	{
		return functions;
	}

	public void setFunctions(WebAppFunctionInfo[] functions)
	{
		this.functions = functions;
	}
	
}
