/*
 * A separate ImException type for a failed connect; all four constructors pass straight through to
 * ImException.
 */
package com.eltetec.client;

public class ConnectFailedException extends ImException {

	public ConnectFailedException() {
		super();
	}

	public ConnectFailedException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectFailedException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public ConnectFailedException(Throwable cause) {
		super(cause);
	}
}
