/*
 * A ConnectFailedException subtype whose constructors only forward message and cause, so callers
 * can catch this case apart from other connect failures.
 */
package com.eltetec.client;

public class InvalidUserPasswordException extends ConnectFailedException {

	public InvalidUserPasswordException() {
		super();
	}

	public InvalidUserPasswordException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidUserPasswordException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public InvalidUserPasswordException(Throwable cause) {
		super(cause);
	}
}
