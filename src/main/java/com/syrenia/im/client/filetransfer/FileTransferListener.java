/*
 * Callbacks from transfer worker threads; transfered is the running byte total including the
 * starting offset.
 */
package com.syrenia.im.client.filetransfer;

public interface FileTransferListener
{

	void onDataProcessed(FileTransfer t, long fileSize, long transfered);

	void onCancel(FileTransfer t);

	void onComplete(FileTransfer t);

	void onError(FileTransfer t, Throwable e);

}
