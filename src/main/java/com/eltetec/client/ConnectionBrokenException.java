/*
 * A separate ImException type for a dropped connection, so callers can catch it on its own; all
 * constructors pass straight through.
 */
package com.eltetec.client;

public class ConnectionBrokenException extends ImException {

	public ConnectionBrokenException() {
		super();
	}

	public ConnectionBrokenException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionBrokenException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public ConnectionBrokenException(Throwable cause) {
		super(cause);
	}
}
