/*
 * An ImException subtype whose constructors only forward message and throwable, so file transfer
 * failures can be caught on their own or together with other IM failures.
 */
package com.eltetec.client.filetransfer;

import com.eltetec.client.ImException;

public class FileTransferException extends ImException {

	public FileTransferException() {
		super();
	}

	public FileTransferException(String detailMessage) {
		super(detailMessage);
	}

	public FileTransferException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileTransferException(Throwable throwable) {
		super(throwable);
	}
}
