/*
 * Holds one department's daily report for a date, with its entries and comments, and is
 * Serializable so it can travel in a Bundle. getInfo flattens it into a CommentInfo of type DR.
 * createCommetntActivity sends that CommentInfo to CommentAtivity with request code 101, and
 * HisDailyPaperActivity handles the result.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 部门日报
 */
public class DepartDailyPaper implements Serializable {
	private int absentCount; // 缺席
	private boolean allNotSubmite; // 部门内是否全部未提交日报
	private Date createTime; // 创建时间
	private String createUserName; // 创建者
	private String createUsetId; // 创建者ID
	private ArrayList<Comment> dailyComments; // 部门日报评论
	private ArrayList<DailyPaper> dailyPapers; // 部门日报内容
	private String department; // 部门
	/**
	 * The adapter's selfPaper compares this against the current user's company account id to tell
	 * whether the report is the user's own.
	 */
	private String userGlobalId; // 创建者全局ID

	public String getCreateUsetId() {
		return createUsetId;
	}

	public void setCreateUsetId(String createUsetId) {
		this.createUsetId = createUsetId;
	}

	public String getUserGlobalId() {
		return userGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isAllNotSubmite() {
		return allNotSubmite;
	}

	public void setAllNotSubmite(boolean allNotSubmite) {
		this.allNotSubmite = allNotSubmite;
	}

	public ArrayList<DailyPaper> getDailyPapers() {
		return dailyPapers;
	}

	public void setDailyPapers(ArrayList<DailyPaper> dailyPapers) {
		this.dailyPapers = dailyPapers;
	}

	public ArrayList<Comment> getDailyComments() {
		return dailyComments;
	}

	public void setDailyComments(ArrayList<Comment> dailyComments) {
		this.dailyComments = dailyComments;
	}

	public int getAbsentCount() {
		return absentCount;
	}

	public void setAbsentCount(int absentCount) {
		this.absentCount = absentCount;
	}

	public CommentInfo getInfo() throws Exception {
		CommentInfo info = new CommentInfo();
		// The refId is the creation date as yyyy-MM-dd, and HisDailyPaperActivity formats dates
		// the same way to match a returned comment to its report. A null createTime makes this
		// throw, which createCommetntActivity swallows.
		info.refId = DateUtil.dateToString(getCreateTime(), "yyyy-MM-dd");
		info.type = CommentType.DR;
		info.typeName = CommentType.getCommentTypeName(info.type);
		info.createDate = getCreateTime();
		info.department = getDepartment();
		info.subjectOwnerId = getCreateUsetId();
		info.subjectOwnerName = getCreateUserName();
		info.subjectOwnerGlobalId = getUserGlobalId();
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Date> createTimes = new ArrayList<Date>();
		// A null entry list yields empty items, not an error.
		if (getDailyPapers() != null) {
			for (DailyPaper paper : getDailyPapers()) {
				// The items and createTimes lists stay parallel: index k of each comes from the
				// same entry. Entries with empty content are skipped in both, while a null entry
				// time is still added, so the indexes keep lining up.
				if (!TextUtils.isEmpty(paper.getContent())) {
					items.add(paper.getContent());
					createTimes.add(paper.getCreateTime());
				}
			}
		}
		info.items = items;
		info.createTimea = createTimes;
		// Passes the same comment list object, not a copy.
		info.comments = getDailyComments();
		return info;
	}

	public void createCommetntActivity(Activity activity) {
		// Any exception while building the info or starting the screen is swallowed, so nothing
		// opens and nothing is reported.
		try {
			Intent intent = new Intent(activity, CommentAtivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CommentInfo", getInfo());
			intent.putExtras(bundle);
			// Request code 101 is the value HisDailyPaperActivity's onActivityResult checks.
			activity.startActivityForResult(intent, 101);
		} catch (Exception e) {
		}
	}
}
