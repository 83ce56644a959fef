/*
 * ConnectFailedException raised when an account is not activated, carrying that user's id and name
 * so a handler can address the account. Each constructor mirrors one superclass constructor and
 * also stores both values.
 */
package com.eltetec.client;

public class AccountNotActivateException extends ConnectFailedException {
	private String userId;
	private String userName;

	public AccountNotActivateException(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public AccountNotActivateException(String message, String userId,
			String userName) {
		super(message);
		this.userId = userId;
		this.userName = userName;
	}

	public AccountNotActivateException(String message, Throwable cause,
			String userId, String userName) {
		super(message, cause);
		this.userId = userId;
		this.userName = userName;
	}

	public AccountNotActivateException(Throwable cause, String userId,
			String userName) {
		super(cause);
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
