/*
 * Holds one ZONE_FILE row describing a file attached to a zone entry: its paths, name, size,
 * upload flag, RecordFileStatuse state, file ID and separate upload and download session IDs. Each
 * getter is tagged with the matching column constant, and the Long ID is the key. Setters only
 * assign. Instances are Serializable, so the object in every non-transient field must be
 * serializable too, or serialization fails.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.recordtime.RecordFileStatuse;

import java.io.Serializable;

@Entity(table = GxZoneFileManage.TABLE_NAME)
public class GxZoneFileManage implements Serializable {

	public static final String TABLE_NAME = "ZONE_FILE";
	public static final String ID = "ID";
	public static final String ZONE_ID = "ZONE_ID";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String THUMBNAIL_PATH = "THUMBNAIL_PATH";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String FILE_UPLOADED = "FILE_UPLOADED";
	public static final String STATUSE = "STATUSE";
	public static final String FILE_ID = "FILE_ID";
	public static final String UPLOAD_SESSIONID = "UPLOAD_SESSIONID";
	public static final String DOWNLOAD_SESSIONID = "DOWNLOAD_SESSIONID";

	/**
	 * Boxed Long, so an entity can exist with no ID set (null).
	 */
	private Long id;// 动态表ID

	private Long zoneId;// 动态ID

	private String filePath;// 路径

	private String fileName;// 文件名

	private String thumbnailPath;// 缩略图路径

	private Long fileSize;// 文件大小

	/**
	 * Boxed Boolean: null means never set and is distinct from false, so callers that unbox it
	 * must check for null.
	 */
	private Boolean fileUploaded;// 文件上传完毕

	private RecordFileStatuse statuse;// 当前文件状态 加载 已下载
	private String fileId;

	private String uploadSessionId;
	/**
	 * The getter and setter spell this DownLoad while the column constant is DOWNLOAD_SESSIONID;
	 * the column comes from the annotation on the getter, not from the method name.
	 */
	private String downLoadSessionId;

	@Id(ID)
	public Long getId() {
		return id;
	}

	@Column(ZONE_ID)
	public Long getZoneId() {
		return zoneId;
	}

	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}

	@Column(FILE_NAME)
	public String getFileName() {
		return fileName;
	}

	@Column(THUMBNAIL_PATH)
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}

	@Column(FILE_UPLOADED)
	public Boolean getFileUploaded() {
		return fileUploaded;
	}

	@Column(STATUSE)
	public RecordFileStatuse getStatuse() {
		return statuse;
	}

	@Column(FILE_ID)
	public String getFileId() {
		return fileId;
	}

	/**
	 * Upload and download keep independent session IDs, so setting one never touches the other.
	 */
	@Column(UPLOAD_SESSIONID)
	public String getUploadSessionId() {
		return uploadSessionId;
	}

	@Column(DOWNLOAD_SESSIONID)
	public String getDownLoadSessionId() {
		return downLoadSessionId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileUploaded(Boolean fileUploaded) {
		this.fileUploaded = fileUploaded;
	}

	public void setStatuse(RecordFileStatuse statuse) {
		this.statuse = statuse;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setUploadSessionId(String uploadSessionId) {
		this.uploadSessionId = uploadSessionId;
	}

	public void setDownLoadSessionId(String downLoadSessionId) {
		this.downLoadSessionId = downLoadSessionId;
	}

}
