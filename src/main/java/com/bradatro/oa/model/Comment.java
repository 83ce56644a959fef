/*
 * A Serializable bean for one comment: what it is attached to (type, typeName, refId), its text
 * and creation date, and the user and subject-owner name and id fields. DepartDailyPlan.getInfo
 * passes a list of these on through CommentInfo.comments.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.CommentType;
import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a report, plan or weekly paper; refId names the item commented on.
 */
public class Comment implements Serializable {
	private Long id;
	/**
	 * type is the enum and typeName is a separate string; this class does not keep the two in
	 * step.
	 */
	private CommentType type;
	private String typeName;
	private String refId;
	private String comment;
	private Date createDate;
	private String userName;
	private String userGlobalId;
	/**
	 * The three subjectOwner fields match the ones DepartDailyPlan.getInfo copies from a plan's
	 * creator into CommentInfo.
	 */
	private String subjectOwnerId;
	private String subjectOwnerName;
	private String subjectOwnerGlobalId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserGlobalId() {
		return userGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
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
}
