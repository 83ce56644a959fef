/*
 * A Serializable department plan holding its plan entries, their comments and the creator's
 * identity. getInfo turns it into a CommentInfo for the comment screen. createCommetntActivity
 * packs that info into a Bundle and starts CommentAtivity for a result, so the caller's
 * onActivityResult sees request code 101.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradatro.oa.departmentwork.CommentAtivity;
import com.bradatro.oa.enums.CommentType;
import com.eltetec.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 部门计划
 */
public class DepartDailyPlan implements Serializable {
	private int absentCount; // 缺席
	/**
	 * A primitive, so it reads false when never set.
	 */
	private boolean allNotSubmite; // 部门内是否全部未提交
	private Date createTime; // 创建时间
	private String createUserName; // 创建者
	private String createUsetId; // 创建者ID
	private ArrayList<Comment> dailyComments; // 部门计划评论
	private ArrayList<Plan> dailyPlans; // 部门计划内容
	private String department; // 部门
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

	public ArrayList<Plan> getDailyPlans() {
		return dailyPlans;
	}

	public void setDailyPlans(ArrayList<Plan> dailyPlans) {
		this.dailyPlans = dailyPlans;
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

	/**
	 * Builds a fresh CommentInfo on each call. It is declared to throw Exception, so callers such
	 * as createCommetntActivity must catch it.
	 */
	public CommentInfo getInfo() throws Exception {
		CommentInfo info = new CommentInfo();
		// As for papers, refId is only the creation day, so plans from the same day share one
		// refId.
		info.refId = DateUtil.dateToString(getCreateTime(), "yyyy-MM-dd");
		info.type = CommentType.DP;
		// typeName is derived from the enum, so it always matches type DP.
		info.typeName = CommentType.getCommentTypeName(info.type);
		info.createDate = getCreateTime();
		info.department = getDepartment();
		info.subjectOwnerId = getCreateUsetId();
		info.subjectOwnerName = getCreateUserName();
		info.subjectOwnerGlobalId = getUserGlobalId();
		// Titles and their create dates stay in step by index. Empty titles are left out of both
		// lists.
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Date> createTimes = new ArrayList<Date>();
		// A null plan list gives empty lists rather than null ones.
		if (getDailyPlans() != null) {
			// For example, titles "Visit", "" and "Report" give items [Visit, Report] and
			// createTimes holding the first and third plans' dates.
			for (Plan plan : getDailyPlans()) {
				if (!TextUtils.isEmpty(plan.getTitle())) {
					items.add(plan.getTitle());
					createTimes.add(plan.getCreateDate());
				}
			}
		}
		info.createTimea = createTimes;
		info.items = items;
		// The same list object as dailyComments, and null when none was set; unlike items, it is
		// not replaced by an empty list.
		info.comments = getDailyComments();
		return info;
	}

	/**
	 * Uses the same request code 101 as papers. A failure in getInfo is swallowed, and then
	 * nothing opens.
	 */
	public void createCommetntActivity(Activity activity) {
		try {
			Intent intent = new Intent(activity, CommentAtivity.class);
			Bundle bundle = new Bundle();
			// Intent extras are serialized when the activity starts, so CommentAtivity receives
			// its own copy of the info.
			bundle.putSerializable("CommentInfo", getInfo());
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 101);
		} catch (Exception e) {
		}
	}
}
