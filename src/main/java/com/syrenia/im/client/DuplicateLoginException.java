/*
 * Marks a login that was refused as a duplicate while keeping the AuthenticateFailed packet. Each
 * constructor passes its message, cause and packet unchanged to LoginFailedException, so a handler
 * for that type also catches this one.
 */
package com.syrenia.im.client;

import com.syrenia.im.protocol.packet.AuthenticateFailed;

public class DuplicateLoginException extends LoginFailedException {

	public DuplicateLoginException(AuthenticateFailed failurePacket) {
		super(failurePacket);
	}

	public DuplicateLoginException(String message,
			AuthenticateFailed failurePacket) {
		super(message, failurePacket);
	}

	public DuplicateLoginException(String message, Throwable cause,
			AuthenticateFailed failurePacket) {
		super(message, cause, failurePacket);
	}

	public DuplicateLoginException(Throwable cause,
			AuthenticateFailed failurePacket) {
		super(cause, failurePacket);
	}

}
