/*
 * Holds one salesperson's department daily reports and their comments, and adapts them for the
 * comment screen. getInfo copies the owner, department and date into a CommentInfo of type DR and
 * gathers the content and time of each non-empty report. createCommetntActivity puts that
 * CommentInfo into a Bundle under "CommentInfo" and starts CommentAtivity for a result. getInfo
 * reads every field, so the fields must be set through the setters before either call.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradatro.oa.departmentwork.CommentAtivity;
import com.bradatro.oa.enums.CommentType;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DepartDailyPaper implements Serializable {

  private String userGlobalId;// 日报所属人 业务员GlobalId
  private String createUserName; // 日报所属人 业务员名
  private String department; //  日报所属部门名称
  private Date createTime; // 刷新日期

  private boolean allNotSubmite; // 全部未提交
  private ArrayList<DailyPaper> dailyPapers;// 日报列表
  private ArrayList<Comment> dailyComments;// 评论内容

  // 日报所属人 业务员 ID
  private String createUsetId;
  /**
   * 缺勤人数
   */
  private int absentCount;
  public DepartDailyPaper() {

  }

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
  
  /**
   * Never returns null. A null dailyPapers gives empty item and time lists rather than null ones.
   */
  public CommentInfo getInfo() throws Exception {
		CommentInfo commentInfo = new CommentInfo();
		// The reference id is the creation time rendered by DateUtil with the pattern yyyy-MM-dd,
		// which has no time-of-day fields.
		commentInfo.refId = DateUtil.dateToString(getCreateTime(),
				"yyyy-MM-dd");
		commentInfo.type = CommentType.DR;
		commentInfo.typeName = CommentType.getCommentTypeName(commentInfo.type);
		commentInfo.createDate = getCreateTime();
		commentInfo.department = getDepartment();
		commentInfo.subjectOwnerId = getCreateUsetId();
		commentInfo.subjectOwnerName = getCreateUserName();
		commentInfo.subjectOwnerGlobalId = getUserGlobalId();
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Date> createTimes = new ArrayList<Date>();
		if (getDailyPapers() != null) {
			// Content and time are added together or not at all, so items and createTimea stay
			// index-aligned; a paper with empty content drops both.
			for (DailyPaper dp : getDailyPapers()) {
			  if(TextUtils.isEmpty(dp.getContent())) continue;
				items.add(dp.getContent());
				createTimes.add(dp.getCreateTime());
			}
		}
		commentInfo.items = items;
		commentInfo.createTimea = createTimes;
		// Assigns the same list object that dailyComments holds, not a copy.
		commentInfo.comments = getDailyComments();
		return commentInfo;
	}

	/**
	 * 创建评论Acitity
	 * 
	 * @param activity
	 */
	public void createCommetntActivity(Activity activity) {
		try {
			Intent intent = new Intent(activity, CommentAtivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CommentInfo", getInfo());
			intent.putExtras(bundle);
			// Request code 101 comes back to the calling activity's onActivityResult for this
			// screen.
			activity.startActivityForResult(intent,
					101);
		} catch (Exception e) {
			// Any failure while building the info or starting the activity is logged, and no
			// activity is started.
			LogUtil.print(e);
		}
	}
  
  
  
}
