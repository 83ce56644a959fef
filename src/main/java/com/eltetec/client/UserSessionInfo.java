/*
 * Bean filled through setters with the session id, the server login time, the user id and the user
 * name; of these, only the session id has a getter.
 */
package com.eltetec.client;

import java.util.UUID;

/**
 * The session the server gave at login.
 */
public class UserSessionInfo {
	private UUID sessionId;
	/**
	 * A primitive long, so it holds 0 until setLoginServerTime is called.
	 */
	private long loginServerTime;
	private String userId;
	private String userName;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public void setLoginServerTime(long loginServerTime) {
		this.loginServerTime = loginServerTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
