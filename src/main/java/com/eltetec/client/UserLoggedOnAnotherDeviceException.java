/*
 * ConnectFailedException for a user logged on from another device; its four constructors forward
 * message and cause unchanged to the superclass.
 */
package com.eltetec.client;


public class UserLoggedOnAnotherDeviceException extends ConnectFailedException {

	public UserLoggedOnAnotherDeviceException() {
		super();
	}

	public UserLoggedOnAnotherDeviceException(String detailMessage) {
		super(detailMessage);
	}

	public UserLoggedOnAnotherDeviceException(String detailMessage,
			Throwable cause) {
		super(detailMessage, cause);
	}

	public UserLoggedOnAnotherDeviceException(Throwable cause) {
		super(cause);
	}
}
