/*
 * Weekly report model that, besides plain fields, turns itself into a CommentInfo and opens the
 * comment screen for it. getInfo copies the week, summary, owner details and each item subject
 * with its create time into a CommentInfo tagged CommentType.WR. createCommetntActivity puts that
 * object into an Intent extra and starts CommentAtivity for a result, so the calling Activity
 * hears back through its result callback.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradatro.oa.departmentwork.CommentAtivity;
import com.bradatro.oa.enums.CommentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class WeeklyPaper implements Serializable {
	private Long id;
	private String week;
	private String userGlobalId;
	private boolean submit;
	private Integer selfScore;
	private String summary;
	private String createUserId;
	private Date submitTime;
	private String createUserName;
	private boolean isAllNotSubmite;
	private int absentCount;

	private ArrayList<WeeklyItemPaper> itemPaperList;

	private ArrayList<Comment> dailyComments;
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getUserGlobalId() {
		return userGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
	}


	public boolean getSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public Integer getSelfScore() {
		return selfScore;
	}

	public void setSelfScore(Integer selfScore) {
		this.selfScore = selfScore;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String creatUserId) {
		this.createUserId = creatUserId;
	}

	public ArrayList<WeeklyItemPaper> getItemPaperList() {
		return itemPaperList;
	}

	public void setItemPaperList(ArrayList<WeeklyItemPaper> weeklyItemPapers) {
		this.itemPaperList = weeklyItemPapers;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public boolean isAllNotSubmite() {
		return isAllNotSubmite;
	}

	public void setAllNotSubmite(boolean isAllNotSubmite) {
		this.isAllNotSubmite = isAllNotSubmite;
	}

	public int getAbsentCount() {
		return absentCount;
	}

	public void setAbsentCount(int absentCount) {
		this.absentCount = absentCount;
	}
	
	public ArrayList<Comment> getDailyComments() {
		return dailyComments;
	}

	public void setDailyComments(ArrayList<Comment> dailyComments) {
		this.dailyComments = dailyComments;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public CommentInfo getInfo() throws Exception{
		CommentInfo c = new CommentInfo();
		// The week string serves as the reference id of the comment subject.
		c.refId = getWeek();
		c.type = CommentType.WR;
		c.typeName = CommentType.getCommentTypeName(c.type);
		// A null or empty summary adds nothing after the label, so department always begins with
		// the summary label.
		c.department = "总结："+ (TextUtils.isEmpty(getSummary())?"":getSummary());
		c.subjectOwnerId = getCreateUserId();
		c.subjectOwnerName = getCreateUserName();
		c.subjectOwnerGlobalId = getUserGlobalId();
		// items and createTimes are parallel lists: entry i of each comes from the same
		// WeeklyItemPaper.
		ArrayList<String > items = new ArrayList<String>();
		ArrayList<Date> createTimes = new ArrayList<Date>();
		if(getItemPaperList() != null) {
			for(WeeklyItemPaper wi: getItemPaperList()) {
				// An item with a null or empty subject is skipped along with its create time,
				// keeping both lists aligned. Example: subjects "A", "", "B" give items [A, B]
				// with the first and third create times.
				if(!TextUtils.isEmpty(wi.getSubject())) {
					items.add(wi.getSubject());
					createTimes.add(wi.getCreateTime());
				}
			}
		}
		c.createTimea=createTimes;
		c.items = items;
		// The comment list is shared by reference, not copied, and is null if never set.
		c.comments = getDailyComments();
		return c;
	}

	/**
	 * Needs an Activity, since startActivityForResult delivers the outcome back to it under
	 * request code 101.
	 */
	public  void createCommetntActivity(Activity context) throws Exception {
		Intent intent = new Intent(context, CommentAtivity.class);
		Bundle args = new Bundle();
		// Stored under the key "CommentInfo"; the receiving screen has to read the same key.
		args.putSerializable("CommentInfo", getInfo());
		intent.putExtras(args);
		context.startActivityForResult(intent, 101);
		
	}
}
