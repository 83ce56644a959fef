/*
 * Gathers everything a version-4 login acceptance carries into thirteen mutable fields with
 * unchecked getters and setters. The company fields do not depend on enableCompanyAccount: they
 * can be set and read whatever the flag says, and each stays null when never set. The version is
 * fixed at 4, the type comes from PacketTypes, and both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Login accepted, packet type 2 in version 4: the session, the user, the server time, the
 * functions granted and, for a company account, the company details.
 */
public class AuthenticateSuccess_V4 extends Packet {

	/**
	 * Null until set; nothing links it to the session ids of the other packets.
	 */
	private UUID sessionId;
	private String userId;
	private String userName;
	/**
	 * A long that is 0 when never set, stored as given with no conversion or comparison to the
	 * local clock.
	 */
	private long serverTime;
	/**
	 * Null unless set; its format is not checked.
	 */
	private String mobile;
	/**
	 * Defaults to false. The class keeps no link between this flag and the company fields below,
	 * so setting it does not fill them in, and clearing it does not clear them.
	 */
	private boolean enableCompanyAccount;
	/**
	 * Holds the reference to the UserFunctions object that was given, with no copy; null until
	 * set.
	 */
	private UserFunctions userFunctions;
	/**
	 * The first of six company strings; each is set on its own, and none is required by any other
	 * field.
	 */
	private String companyAccountId;
	private String companyAccountDomain;
	private String companyUserId;
	private String companyUserName;
	private String companyName;
	private String companyShortName;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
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

	public UserFunctions getUserFunctions() {
		return userFunctions;
	}

	public void setUserFunctions(UserFunctions userFunctions) {
		this.userFunctions = userFunctions;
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

	public String getCompanyUserId() {
		return companyUserId;
	}

	public void setCompanyUserId(String companyUserId) {
		this.companyUserId = companyUserId;
	}

	public String getCompanyUserName() {
		return companyUserName;
	}

	public void setCompanyUserName(String companyUserName) {
		this.companyUserName = companyUserName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyShortName() {
		return companyShortName;
	}

	public void setCompanyShortName(String companyShortName) {
		this.companyShortName = companyShortName;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.AUTH_SUCCESS;
	}

	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}
