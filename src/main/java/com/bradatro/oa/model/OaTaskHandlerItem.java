/*
 * Carries one OA task as handled on the phone: title, subject and content with a content type,
 * type and state codes each with a display name, the sender's id and name, to and cc recipients,
 * extra data and five dates. Every member is a plain field with accessors. No dates are compared
 * and no codes are mapped to names here, so any pairing between a code and its name must be kept
 * by whoever fills the object.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.Date;

public class OaTaskHandlerItem implements Serializable {
	private String title;
	private String subject;
	private String content;
	private String contentType;
	private String type;
	private String typeName;
	private String state;
	private String stateName;
	private String sender;
	private String senderName;
	/**
	 * to and cc are single strings. Any list of several recipients arrives already joined, because
	 * nothing here splits them.
	 */
	private String to;
	private String cc;
	/**
	 * extraData is passed through unchanged; this class never reads its contents.
	 */
	private String extraData;
	/**
	 * The five Date fields are independent. For example, nothing here requires reqDate or
	 * myPromiseDate to fall after createDate.
	 */
	private Date createDate;
	private Date reqDate;
	private Date promiseDate;
	private Date myPromiseDate;
	private Date replyDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getReqDate() {
		return reqDate;
	}

	public void setReqDate(Date reqDate) {
		this.reqDate = reqDate;
	}

	public void setPromiseDate(Date promiseDate) {
		this.promiseDate = promiseDate;
	}

	public Date getMyPromiseDate() {
		return myPromiseDate;
	}

	public void setMyPromiseDate(Date myPromiseDate) {
		this.myPromiseDate = myPromiseDate;
	}

	public void setReplyDate(Date replyDate) {
		this.replyDate = replyDate;
	}
}
