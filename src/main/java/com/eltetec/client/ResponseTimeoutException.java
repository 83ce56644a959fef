/*
 * An ImException subtype whose four constructors only forward message and cause, so callers can
 * catch this case apart from other ImException failures.
 */
package com.eltetec.client;

public class ResponseTimeoutException extends ImException {

	public ResponseTimeoutException() {
		super();
	}

	public ResponseTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public ResponseTimeoutException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public ResponseTimeoutException(Throwable cause) {
		super(cause);
	}
}
