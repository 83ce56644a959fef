/*
 * Records one approval step of a workflow task as four strings: a title, the approving user's
 * name, the approval date and the comment.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

public class MobileTaskApproveInfo implements Serializable {
	private String title;
	private String userName;
	/**
	 * The date is kept as text as received, not as a Date, so no parsing or formatting happens
	 * here.
	 */
	private String approveDate;
	private String comment;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(String approveDate) {
		this.approveDate = approveDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
