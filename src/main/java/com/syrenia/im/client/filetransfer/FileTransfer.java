/*
 * Common read-only view of a transfer: identifiers, name, size, starting offset, type and hash.
 */
package com.syrenia.im.client.filetransfer;

import java.util.UUID;

public interface FileTransfer
{

	UUID getSessionId();

	String getFileName();

	long getFileSize();

	long getStartTransferOffset();

	String getMimeType();

	byte[] getHash();
	
	UUID getFileId();

}
