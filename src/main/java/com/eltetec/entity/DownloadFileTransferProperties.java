/*
 * Records the state of one file download in DOWNLOAD_FILE_TRANSFER: session and file ids, bytes
 * received against the total size, the name, path and MIME type, and a DownLoadFileStatus value.
 * Each getter carries an @Id or @Column annotation naming its column, and every setter only
 * assigns. Progress and status therefore change only through explicit set calls, with no check
 * that receivedSize stays within fileSize.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.services.file.download.DownLoadFileStatus;

@Entity(table = DownloadFileTransferProperties.TABLE_NAME)
public class DownloadFileTransferProperties {

	public static final String TABLE_NAME = "DOWNLOAD_FILE_TRANSFER";
	public static final String ID = "ID";
	public static final String DOWNLOAD_SESSIONID = "DOWNLOAD_SESSIONID";
	/**
	 * The column value is DOWNLOAD_FILEID, with no underscore before ID, unlike the constant's own
	 * name; the annotation uses the value.
	 */
	public static final String DOWNLOAD_FILE_ID = "DOWNLOAD_FILEID";
	public static final String RECEIVED_SIZE = "RECEIVED_SIZE";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String MIME_TYPE = "MIME_TYPE";
	/**
	 * The status is stored in column STATUS, not in a column named after the constant.
	 */
	public static final String DOWNLOAD_FILE_STATUS = "STATUS";
	
	/**
	 * The key is a String here, unlike the Long ids of the CRM entities.
	 */
	private String id;
	private String downloadSessionId;
	private String downloadFileId;
	/**
	 * Both sizes are boxed Long and null until set, so unboxing either for arithmetic throws
	 * NullPointerException; dividing received by a zero fileSize as long values throws
	 * ArithmeticException.
	 */
	private Long receivedSize;
	private Long fileSize;
	private String fileName;
	private String filePath;
	private String mimeType;
	private DownLoadFileStatus downLoadFileStatus;
	
	/**
	 * This is the only constructor, so every field starts null and must be set one at a time.
	 */
	public DownloadFileTransferProperties() {

	}
	
	@Id(ID)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	@Column(DOWNLOAD_SESSIONID)
	public String getDownloadSessionId() {
		return downloadSessionId;
	}
	public void setDownloadSessionId(String downloadSessionId) {
		this.downloadSessionId = downloadSessionId;
	}
	
	@Column(DOWNLOAD_FILE_ID)
	public String getDownloadFileId() {
		return downloadFileId;
	}
	
	@Column(RECEIVED_SIZE)
	public Long getReceivedSize() {
		return receivedSize;
	}
	
	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}
	
	@Column(FILE_NAME)
	public String getFileName() {
		return fileName;
	}
	
	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}
	
	@Column(MIME_TYPE)
	public String getMimeType() {
		return mimeType;
	}
	
	@Column(DOWNLOAD_FILE_STATUS)
	public DownLoadFileStatus getDownLoadFileStatus() {
		return downLoadFileStatus;
	}

	public void setDownloadFileId(String downloadFileId) {
		this.downloadFileId = downloadFileId;
	}

	public void setReceivedSize(Long receivedSize) {
		this.receivedSize = receivedSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDownLoadFileStatus(DownLoadFileStatus downLoadFileStatus) {
		this.downLoadFileStatus = downLoadFileStatus;
	}
	
	
}
