/*
 * Signals a transfer error raised when an upload would send more than the file holds; as a
 * FileTransferException subtype, existing handlers still catch it.
 */
package com.eltetec.client.filetransfer;

public class FileTransferFatalException extends FileTransferException {

	public FileTransferFatalException() {
		super();
	}

	public FileTransferFatalException(String detailMessage) {
		super(detailMessage);
	}

	public FileTransferFatalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileTransferFatalException(Throwable throwable) {
		super(throwable);
	}

}
