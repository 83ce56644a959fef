/*
 * ConnectFailedException for a protocol mismatch; its four constructors pass message and cause
 * straight to the superclass.
 */
package com.eltetec.client;

public class IncompatibleProtocolException extends ConnectFailedException {
	public IncompatibleProtocolException() {
		super();
	}

	public IncompatibleProtocolException(String detailMessage) {
		super(detailMessage);
	}

	public IncompatibleProtocolException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public IncompatibleProtocolException(Throwable cause) {
		super(cause);
	}
}
