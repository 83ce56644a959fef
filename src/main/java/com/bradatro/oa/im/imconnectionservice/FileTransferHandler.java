/*
 * Callback contract for one file transfer: onData reports bytes transferred against the total, and
 * the other methods report how the transfer ended.
 */
package com.bradatro.oa.im.imconnectionservice;

public interface FileTransferHandler {
	public void onData(FileTransferInfo tinfo, long total, long transfered);

	public void onError(FileTransferInfo tinfo);

	public void onCancel(FileTransferInfo tinfo);

	public void onComplete(FileTransferInfo tinfo);
}
