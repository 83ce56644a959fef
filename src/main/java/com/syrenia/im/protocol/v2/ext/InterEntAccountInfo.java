/*
 * Carries an account's id, domain and name plus its function entries. They are encoded as three
 * strings, a short count and then each function in order, and decode reads the same layout back.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

public class InterEntAccountInfo {

	private String accountId;
	private String accountDomain;
	
	private String accountName;
	
	private InterEntAccountFunctionInfo[] functions;
	
	public void encode(PacketBuffer buffer) throws ProtocolException
	{
		buffer.writeString(accountId);
		buffer.writeString(accountDomain);
		buffer.writeString(accountName);
		// A null array is written as count 0, so it decodes as an empty array, not null.
		if(functions == null)
			buffer.writeShort(0);
		else
		{
			buffer.writeShort(functions.length);
			for(InterEntAccountFunctionInfo f: functions)
			{
				f.encode(buffer);
			}
		}
	}
	
	public void decode(PacketBuffer buffer) throws ProtocolException
	{
		accountId = buffer.getString();
		accountDomain = buffer.getString();
		accountName = buffer.getString();
		// The count read from the wire sizes the array directly, and each entry must consume
		// exactly its own bytes for the next one to line up.
		int cnt = buffer.getShort();
		functions = new InterEntAccountFunctionInfo[cnt];
		for(int i=0; i< cnt; i++)
		{
			InterEntAccountFunctionInfo f = new InterEntAccountFunctionInfo();
			f.decode(buffer);
			functions[i]=f;
		}
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountDomain() {
		return accountDomain;
	}

	public void setAccountDomain(String accountDomain) {
		this.accountDomain = accountDomain;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public InterEntAccountFunctionInfo[] getFunctions() {
		return functions;
	}

	public void setFunctions(InterEntAccountFunctionInfo[] functions) {
		this.functions = functions;
	}	
}
