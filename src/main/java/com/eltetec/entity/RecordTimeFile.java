/*
 * Stores one media file that belongs to a record-time entry, as a row of the RECORD_TIME_FILE
 * table. Each getter carries an @Id or @Column annotation that cites one of the name constants, so
 * the mapping is declared on getters and the setters stay plain. RECORD_ID links the file to its
 * parent record. The upload and download session ids sit beside the FILE_UPLOADED flag and the
 * RecordFileStatuse status, so a row holds a transfer's state.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.recordtime.RecordFileStatuse;

import java.io.Serializable;

@Entity(table = RecordTimeFile.TABLE_NAME)
public class RecordTimeFile implements Serializable {

	public static final String TABLE_NAME = "RECORD_TIME_FILE";
	public static final String ID = "ID";
	public static final String RECORD_ID = "RECORD_ID";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String VOICE_LENGTH = "VOICE_LENGTH";
	public static final String STATUSE = "STATUSE";
	public static final String FILE_UPLOADED = "FILE_UPLOADED";
	public static final String FILE_ID = "FILE_ID";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String UPLOAD_SESSIONID = "UPLOAD_SESSIONID";
	public static final String DOWNLOAD_SESSIONID="DOWNLOAD_SESSIONID";
	public static final String THUMBNAIL_PATH = "THUMBNAIL_PATH";
	
	/**
	 * Every field uses a wrapper type, so each can be null when a row lacks a value; unboxing
	 * fileSize, voiceLength or fileUploaded into a primitive without a null check throws.
	 */
	private Long id; /** 主键 */
	private Long recordId;/** 所属记时本标识 */
	private String fileName; /** 文件名称 */
	private Long fileSize;/** 文件大小 */
	private Long voiceLength;/** 录音长度 */
	private Boolean fileUploaded; /** 是否已经上传 */
	private String fileId; /** 文件的全局唯一标识 */
	private String filePath; /** 文件路径 */
	private String uploadSessionId; //断点续传上传会话id
	private String downLoadSessionId; //断点续传下载会话id
	private RecordFileStatuse statuse; /** 文件状态 */
	private String thumbnailPath; //微缩图地址
	
	@Id(ID)
	public Long getId() {
		return id;
	}
	@Column(RECORD_ID)
	public Long getRecordId() {
		return recordId;
	}
	@Column(FILE_NAME)
	public String getFileName() {
		return fileName;
	}
	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}
	@Column(VOICE_LENGTH)
	public Long getVoiceLength() {
		return voiceLength;
	}
	@Column(STATUSE)
	public RecordFileStatuse getStatuse() {
		return statuse;
	}
	@Column(FILE_UPLOADED)
	public Boolean getFileUploaded() {
		return fileUploaded;
	}
	@Column(FILE_ID)
	public String getFileId() {
		return fileId;
	}
	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Upload and download each have their own session-id column, so both sessions can be kept at
	 * once without overwriting each other.
	 */
	@Column(UPLOAD_SESSIONID)
	public String getUploadSessionId() {
		return uploadSessionId;
	}
	@Column(DOWNLOAD_SESSIONID)
	public String getDownLoadSessionId() {
		return downLoadSessionId;
	}
	@Column(THUMBNAIL_PATH)
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public void setVoiceLength(Long voiceLength) {
		this.voiceLength = voiceLength;
	}
	public void setStatuse(RecordFileStatuse statuse) {
		this.statuse = statuse;
	}
	public void setFileUploaded(Boolean fileUploaded) {
		this.fileUploaded = fileUploaded;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDownLoadSessionId(String downLoadSessionId) {
		this.downLoadSessionId = downLoadSessionId;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public void setUploadSessionId(String uploadSessionId) {
		this.uploadSessionId = uploadSessionId;
	}
}
