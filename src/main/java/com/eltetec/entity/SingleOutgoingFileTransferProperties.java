/*
 * Stores one outgoing file transfer in the SINGLE_OUTGOING_FILE_TRANSFER table. Besides the file's
 * id, name, size, MIME type and local path, it keeps a sent count and an OutogingFileStatus, so a
 * transfer's progress is held in the table. It also stores the routing and command strings (bid,
 * cmd, args, target component and id, requesting account) as plain columns. Every getter carries
 * its mapping through the name constants.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.services.file.upload.OutogingFileStatus;

@Entity(table = SingleOutgoingFileTransferProperties.TABLE_NAME)
public class SingleOutgoingFileTransferProperties {

	public static final String TABLE_NAME = "SINGLE_OUTGOING_FILE_TRANSFER";
	public static final String ID = "ID";
	public static final String BID = "BID";
	/**
	 * The field is cmd and the constant is COMMAND, but the column is CMD, so search by the value
	 * when tracing the table.
	 */
	public static final String COMMAND = "CMD";
	public static final String ARGS = "ARGS";
	public static final String TO_CMP_ID = "TO_CMP_ID";
	public static final String TO_ID = "TO_ID";
	public static final String FILE_ID = "FILE_ID";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String MIME_TYPE = "MIME_TYPE";
	public static final String SENT = "SENT";
	public static final String STATUS = "STATUS";
	public static final String FILE_PATH = "FILE_PATH";
	/**
	 * The column name is shortened to REQ_AC_ID, which differs from the constant's own name.
	 */
	public static final String REQUEST_ACCOUNT_ID = "REQ_AC_ID";

	/**
	 * Six routing strings share one declaration, but each still has its own column and getter.
	 */
	private String requestAccountId, bid, cmd, args, toComponentId, toId;

	private String id;
	private String fileId;
	private String fileName;
	private Long fileSize;
	private String mimeType;
	/**
	 * sent and fileSize are both Long wrappers, so comparing them to judge how far a transfer has
	 * got needs a null check first, since either may be unset.
	 */
	private Long sent;
	private String filePath;
	private OutogingFileStatus status;

	@Column(REQUEST_ACCOUNT_ID)
	public String getRequestAccountId() {
		return requestAccountId;
	}

	public void setRequestAccountId(String requestAccountId) {
		this.requestAccountId = requestAccountId;
	}

	@Column(BID)
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	@Column(COMMAND)
	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	@Column(ARGS)
	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	@Column(TO_CMP_ID)
	public String getToComponentId() {
		return toComponentId;
	}

	public void setToComponentId(String toComponentId) {
		this.toComponentId = toComponentId;
	}

	@Column(TO_ID)
	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	@Id(ID)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(FILE_ID)
	public String getFileId() {
		return fileId;
	}

	@Column(FILE_NAME)
	public String getFileName() {
		return fileName;
	}

	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}

	@Column(MIME_TYPE)
	public String getMimeType() {
		return mimeType;
	}

	@Column(SENT)
	public Long getSent() {
		return sent;
	}

	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}

	@Column(STATUS)
	public OutogingFileStatus getStatus() {
		return status;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSent(Long sent) {
		this.sent = sent;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setStatus(OutogingFileStatus status) {
		this.status = status;
	}
}
