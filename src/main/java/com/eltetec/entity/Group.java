/*
 * Holds one GROUP_INFO row describing a chat group: identity, name, type, creator and admin IDs,
 * remark, creation date, size, availability, notice-send permission and an internal ID. Each
 * getter is tagged with the matching column constant, and the single key is ID. Setters only
 * assign, so a caller builds a row by setting fields before handing it on. Only the notice-send
 * getter alters what it returns.
 */
package com.eltetec.entity;

import com.eltetec.chat.groupchat.GroupType;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.util.Date;

@Entity(table = Group.TABLE_NAME)
public class Group {

	public static final String TABLE_NAME = "GROUP_INFO";
	/** 群ID */
	public static final String ID = "ID";
	/** 群名称 */
	public static final String NAME = "NAME";
	/** 群类型 */
	public static final String TYPE = "TYPE";
	/** 创建者IM号 */
	public static final String CREATOR_ID = "CREATOR_ID";
	/** 管理员 */
	public static final String ADMIN_ID = "ADMIN_ID";
	/** 群介绍 */
	public static final String REMARK = "REMARK";
	/** 创建日期 */
	public static final String CREATE_DATE = "CREATE_DATE";
	/** 群大小 */
	public static final String GROUP_SIZE = "GROUP_SIZE";
	/** 是否有效 */
	public static final String AVAILABLE = "AVAILABLE";
	/**
	 * Column name for the noticeSendPermit field; unlike the other columns, its getter maps null
	 * to false.
	 */
	public static final String NOTICE_SEND_PERMIT = "NOTICE_SEND_PERMIT";

	public static final String INTERNAL_ID = "INTERNAL_ID";

	private String id;
	private String name;
	private GroupType type;
	private String adminId;
	private String creatorId;
	private String remark;
	private Date createDate;
	private Integer groupSize;
	private String internalId;

	/**
	 * Boxed flags may be null; getAvailable passes null through unchanged, unlike
	 * getNoticeSendPermit.
	 */
	private Boolean available;
	private Boolean noticeSendPermit;

	@Id(ID)
	public String getId() {
		return id;
	}

	@Column(NAME)
	public String getName() {
		return name;
	}

	@Column(TYPE)
	public GroupType getType() {
		return type;
	}

	@Column(ADMIN_ID)
	public String getAdminId() {
		return adminId;
	}

	@Column(CREATOR_ID)
	public String getCreatorId() {
		return creatorId;
	}

	@Column(REMARK)
	public String getRemark() {
		return remark;
	}

	@Column(CREATE_DATE)
	public Date getCreateDate() {
		return createDate;
	}

	@Column(GROUP_SIZE)
	public Integer getGroupSize() {
		return groupSize;
	}

	@Column(AVAILABLE)
	public Boolean getAvailable() {
		return available;
	}

	@Column(NOTICE_SEND_PERMIT)
	public Boolean getNoticeSendPermit() {
		// Unset (null) reads as false here, so a row whose field was never set reports false,
		// while setNoticeSendPermit(null) still stores null in the field.
		return noticeSendPermit == null ? false : noticeSendPermit;
	}

	@Column(INTERNAL_ID)
	public String getInternalId() {
		return internalId;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(GroupType type) {
		this.type = type;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setGroupSize(Integer groupSize) {
		this.groupSize = groupSize;
	}

	public void setNoticeSendPermit(Boolean noticeSendPermit) {
		this.noticeSendPermit = noticeSendPermit;
	}
	public void setInternalId(String internalId){
		this.internalId = internalId;
	}
}
