/*
 * Checked ImException that carries only a message, so a caller that catches ImException also
 * catches transfer refusals.
 */
package com.syrenia.im.client.filetransfer;

import com.syrenia.im.client.ImException;

/**
 * The server refused or could not start a file transfer.
 */
public class FileTransferException extends ImException
{

	public FileTransferException(String message)
	{

		super(message);
	}

}
