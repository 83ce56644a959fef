/*
 * Root checked exception of the client package: ResponseTimeoutException and FileTransferException
 * extend it, and every constructor only forwards message and cause to Exception.
 */
package com.eltetec.client;

/**
 * Failure of the new client's IM connection or of a call made through it.
 */
public class ImException extends Exception {

	public ImException() {
		super();
	}

	public ImException(String detailMessage) {
		super(detailMessage);
	}

	public ImException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public ImException(Throwable cause) {
		super(cause);
	}
}
