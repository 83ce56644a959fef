/*
 * Serializable bean for one comment: its id, the refId it points to, its type, text and time, the
 * owner of the subject, and the writer's name and global id. typeName and userGlobalId have
 * setters but no getters in this class.
 */
package com.eltetec.functions.report;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a paper or plan, refId naming what it is on.
 */
public class Comment implements Serializable {
	/**
	 * A boxed Long that stays null until set.
	 */
	private Long id;
	private String refId;
	/**
	 * type is an enum and typeName a free string, set separately; setType does not update
	 * typeName.
	 */
	private CommentType type;
	private String typeName;
	private String comment;
	/**
	 * createDate is stored by reference, so a later change to the caller's Date object changes
	 * this comment too.
	 */
	private Date createDate;
	/**
	 * The subjectOwner fields and the user fields are separate sets, and no setter copies values
	 * from one set into the other.
	 */
	private String subjectOwnerId;
	private String subjectOwnerName;
	private String subjectOwnerGlobalId;
	private String userGlobalId;
	private String userName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getSubjectOwnerId() {
		return subjectOwnerId;
	}

	public void setSubjectOwnerId(String subjectOwnerId) {
		this.subjectOwnerId = subjectOwnerId;
	}

	public String getSubjectOwnerName() {
		return subjectOwnerName;
	}

	public void setSubjectOwnerName(String subjectOwnerName) {
		this.subjectOwnerName = subjectOwnerName;
	}

	public String getSubjectOwnerGlobalId() {
		return subjectOwnerGlobalId;
	}

	public void setSubjectOwnerGlobalId(String subjectOwnerGlobalId) {
		this.subjectOwnerGlobalId = subjectOwnerGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
