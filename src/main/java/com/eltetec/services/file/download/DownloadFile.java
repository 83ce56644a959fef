/*
 * Read-only view of one download record: ids, local path, name, MIME type and size.
 */
package com.eltetec.services.file.download;

public interface DownloadFile {

	String getId();

	String getDownloadSessionId();

	String getFilePath();

	String getFileName();

	String getDownloadFileId();

	String getMimeType();

	long getFileSize();

}
