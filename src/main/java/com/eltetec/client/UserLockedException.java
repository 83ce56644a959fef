/*
 * A ConnectFailedException subtype whose constructors only forward message and cause, so this case
 * can be caught apart from other connect failures.
 */
package com.eltetec.client;

public class UserLockedException extends ConnectFailedException {

	public UserLockedException() {
		super();
	}

	public UserLockedException(String detailMessage) {
		super(detailMessage);
	}

	public UserLockedException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public UserLockedException(Throwable cause) {
		super(cause);
	}
}
