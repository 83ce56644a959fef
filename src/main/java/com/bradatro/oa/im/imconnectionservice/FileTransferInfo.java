/*
 * Holds the description of one file transfer as plain serializable data: session UUID, file name,
 * byte size, hash bytes, MIME type and direction. It has no logic, and each field stays null, or
 * zero for the size, until its setter runs.
 */
package com.bradatro.oa.im.imconnectionservice;

import java.io.Serializable;
import java.util.UUID;

/**
 * 一次文件传输的描述：会话 id、文件名、大小、哈希、类型与方向
 */
public class FileTransferInfo implements Serializable {

	/** 传输方向，以名称存入 PendTransferFile 的 way 列 */
	public enum FileTransferWay {
		Incoming, Outgoing
	}

	private UUID sessionId;
	private String fileName;
	private long fileSize;
	/**
	 * The setter keeps the array it is given and the getter hands back that same array, so a
	 * caller that changes it changes this object too.
	 */
	private byte[] hash;
	private String mimeType;
	private FileTransferWay way;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public FileTransferWay getWay() {
		return way;
	}

	public void setWay(FileTransferWay way) {
		this.way = way;
	}
}
