/*
 * Holds one IM_SIGN row for a sign-in: local string ID, server-side remote ID, integer latitude
 * and longitude, remark, ImSignStateEnum state, time, picture path and file session ID. Getters
 * for those nine columns carry annotations. Name, IM number and the photo-uploaded flag have plain
 * accessors with no column annotation. Setters only assign.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.sign.ImSignStateEnum;

import java.io.Serializable;
import java.util.Date;

@Entity(table = ImSign.TABLE_NAME)
public class ImSign implements Serializable {

	public static final String TABLE_NAME = "IM_SIGN";
	public static final String ID = "ID";
	public static final String REMARK = "REMARK";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String LATITUDE = "LATITUDE";
	public static final String STATE = "STATE";
	public static final String TIME = "TIME";
	public static final String REMOTE_ID = "REMOTE_ID";
	public static final String FILE_SESSION_ID = "FILE_SESSION_ID";
	public static final String PIC_PATH = "PIC_PATH";

	private String id;// 签到标识ID
	/**
	 * Boxed Long, so a record can hold no remote ID (null), unlike the primitive coordinates.
	 */
	private Long remoteId;// 服务端ID
	/**
	 * Primitive ints default to 0 and cannot be null, so an unset coordinate cannot be told apart
	 * from a stored 0.
	 */
	private int latitude;// 纬度
	private int longitude;// 经度
	private String remark;// 签到时填写的备注
	private ImSignStateEnum state;// 状态
	private Date time;// 时间
	private String picPath;// 签到图片路径地址
	private String fileSessionId;
	private String name;
	private String imNumber;
	/**
	 * Primitive boolean, false until setPhotoUploaded is called.
	 */
	private boolean photoUploaded;

	/**
	 * The local string ID, not REMOTE_ID, is the key column.
	 */
	@Id(ID)
	public String getId() {
		return id;
	}

	@Column(REMOTE_ID)
	public Long getRemoteId() {
		return remoteId;
	}

	@Column(LATITUDE)
	public int getLatitude() {
		return latitude;
	}

	@Column(LONGITUDE)
	public int getLongitude() {
		return longitude;
	}

	@Column(REMARK)
	public String getRemark() {
		return remark;
	}

	@Column(STATE)
	public ImSignStateEnum getState() {
		return state;
	}

	@Column(TIME)
	public Date getTime() {
		return time;
	}

	@Column(PIC_PATH)
	public String getPicPath() {
		return picPath;
	}

	@Column(FILE_SESSION_ID)
	public String getFileSessionId() {
		return fileSessionId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRemoteId(Long remoteId) {
		this.remoteId = remoteId;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setState(ImSignStateEnum state) {
		this.state = state;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setFileSessionId(String fileSessionId) {
		this.fileSessionId = fileSessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	/**
	 * Uses the is prefix because the field is a primitive boolean.
	 */
	public boolean isPhotoUploaded() {
		return photoUploaded;
	}

	public void setPhotoUploaded(boolean photoUploaded) {
		this.photoUploaded = photoUploaded;
	}

}
