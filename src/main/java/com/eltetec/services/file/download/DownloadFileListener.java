/*
 * Callbacks fired after the executor has stored a status or received-size change for a download.
 */
package com.eltetec.services.file.download;

public interface DownloadFileListener {
	public void transferComplete(DownloadFile downloadFile);
	public void transferFailed(DownloadFile downloadFile);
	public void transferCanceled(DownloadFile downloadFile);
	public void transferDataSending(DownloadFile downloadFile,long fileSize, long receivedSize);
}
