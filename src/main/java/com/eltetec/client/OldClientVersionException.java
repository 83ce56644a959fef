/*
 * ConnectFailedException marking a client version as too old; its constructors pass message and
 * cause straight to the superclass.
 */
package com.eltetec.client;

public class OldClientVersionException extends ConnectFailedException {
	public OldClientVersionException() {
		super();
	}

	public OldClientVersionException(String detailMessage) {
		super(detailMessage);
	}

	public OldClientVersionException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public OldClientVersionException(Throwable cause) {
		super(cause);
	}
}
