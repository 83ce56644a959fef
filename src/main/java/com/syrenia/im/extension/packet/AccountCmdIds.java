/*
 * Integer command ids 1000 to 1004 for account events: activation, company invites and acceptance,
 * leaving a company, and photo changes.
 */
package com.syrenia.im.extension.packet;

public interface AccountCmdIds {

	public static final int CMD_USER_ACTIVATED = 1000;
	
	public static final int CMD_COMPANY_INVITE = 1001;
	
	public static final int CMD_USER_ACCEPT_COMPANY_INVITE = 1002;
	
	public static final int CMD_USER_LEAVE_COMPANY = 1003;
	
	public static final int CMD_USER_PHOTO_CHANGED = 1004;
}
