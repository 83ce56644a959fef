/*
 * Callbacks for a download that finished with its saved path, or one that failed.
 */
package com.eltetec.services.filedownload;

public interface FileDownloadListener {

	public void fileDownloadFinish(String attachId, String savePath);
	public void fileDownloadError(String attachId);
}
