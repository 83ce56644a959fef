/*
 * Extends ImException rather than ConnectFailedException, so handlers catching
 * ConnectFailedException do not catch this maintenance-mode case.
 */
package com.eltetec.client;

public class MaintainModeException extends ImException {

	public MaintainModeException() {
		super();

	}

	public MaintainModeException(String detailMessage) {
		super(detailMessage);

	}

	public MaintainModeException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);

	}

	public MaintainModeException(Throwable cause) {
		super(cause);

	}

}
