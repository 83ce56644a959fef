/*
 * Packet extension with ID 6 that describes the session user. It carries the mobile number, a
 * company-account flag, the user's functions and, only when the flag is set, five company strings.
 * encode and decode walk the fields in the same order, so the flag written before the functions
 * decides whether the trailing company block is present.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketExtension;

public class UserSessionPacketExtension implements PacketExtension {
	
	public static final int ID = 6;
	
	private String mobile;
	private boolean enableCompanyAccount;
	private String companyAccountId;
	private String companyAccountDomain;
	private String companyUserId;
	private String companyUserName;
	private String companyName;
	private UserFunctions userFunctions;
	
	
	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isEnableCompanyAccount() {
		return enableCompanyAccount;
	}

	public void setEnableCompanyAccount(boolean enableCompanyAccount) {
		this.enableCompanyAccount = enableCompanyAccount;
	}

	public String getCompanyAccountId() {
		return companyAccountId;
	}

	public void setCompanyAccountId(String companyAccountId) {
		this.companyAccountId = companyAccountId;
	}

	public String getCompanyAccountDomain() {
		return companyAccountDomain;
	}

	public void setCompanyAccountDomain(String companyAccountDomain) {
		this.companyAccountDomain = companyAccountDomain;
	}

	public String getCompanyUserName() {
		return companyUserName;
	}

	public void setCompanyUserName(String companyUserName) {
		this.companyUserName = companyUserName;
	}

	public String getCompanyUserId() {
		return companyUserId;
	}

	public void setCompanyUserId(String companyUserId) {
		this.companyUserId = companyUserId;
	}

	public UserFunctions getUserFunctions() {
		return userFunctions;
	}

	public void setUserFunctions(UserFunctions userFunctions) {
		this.userFunctions = userFunctions;
	}

	@Override
	public void encode(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(mobile);
		// The flag goes out as 1 or 0, and decode treats any byte above 0 as true.
		buffer.writeByte(enableCompanyAccount?1:0);
		// userFunctions must be set before encoding, since it is encoded without a null check.
		userFunctions.encode(buffer);
		if(enableCompanyAccount){
			// The wire order is account id, domain, user id, user name, then company name, which
			// differs from the field declaration order; both methods follow this wire order.
			buffer.writeString(companyAccountId);
			buffer.writeString(companyAccountDomain);
			buffer.writeString(companyUserId);
			buffer.writeString(companyUserName);
			buffer.writeString(companyName);
		}
	}

	@Override
	public void decode(PacketBuffer buffer) throws ProtocolException {
		this.mobile = buffer.getString();
		this.enableCompanyAccount = buffer.getByte()>0;
		this.userFunctions = new UserFunctions();
		this.userFunctions.decode(buffer);
		// When the flag is false no company strings are read, so those fields keep their previous
		// values, which are null on a fresh object.
		if(enableCompanyAccount){
			this.companyAccountId = buffer.getString();
			this.companyAccountDomain = buffer.getString();
			this.companyUserId = buffer.getString();
			this.companyUserName = buffer.getString();
			this.companyName = buffer.getString();
		}
	}
	
}
