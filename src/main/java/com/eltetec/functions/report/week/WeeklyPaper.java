/*
 * Holds one user's weekly report together with its dated item entries and its comments; being
 * Serializable, it travels between screens in intents. getInfo turns it into a CommentInfo for the
 * comment screen: the week becomes the reference id, the type is WR, the summary is prefixed with
 * "总结：", and the owner fields are copied. Only items with a non-empty subject are kept, each
 * paired with its create time in the same order. createCommetntActivity puts that CommentInfo in a
 * bundle and starts CommentAtivity for a result with request code 0x65.
 */
package com.eltetec.functions.report.week;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentAtivity;
import com.eltetec.functions.report.CommentInfo;
import com.eltetec.functions.report.CommentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class WeeklyPaper implements Serializable {

    private Long id;
    private String week;
    private String userGlobalId;
    /**
     * Whether the weekly summary was submitted; the show screen displays the score and summary
     * only when this is true.
     */
    private boolean submit;
    /**
     * Boxed, so it can be absent; the show screen reads it only when submit is true.
     */
    private Integer selfScore;
    private String summary;
    private String createUserId;
    private String createUserName;
    private ArrayList<WeeklyItemPaper> itemPaperList;
    private boolean isAllNotSubmite;//一周都没有每日周报
    private int absentCount;
    /**
     * The show screen adds a returned comment to this list and then rebuilds its view from it.
     */
    private ArrayList<Comment> dailyComments;
    private Date submitTime;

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

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public ArrayList<WeeklyItemPaper> getItemPaperList() {
        return itemPaperList;
    }

    public void setItemPaperList(ArrayList<WeeklyItemPaper> itemPaperList) {
        this.itemPaperList = itemPaperList;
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

    public void setAllNotSubmite(boolean allNotSubmite) {
        isAllNotSubmite = allNotSubmite;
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

    public CommentInfo getInfo() throws Exception {
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.refId = getWeek();
        commentInfo.type = CommentType.WR;
        commentInfo.typeName = CommentType.getCommentTypeName(commentInfo.type);
        // A null summary becomes "", so the line then reads "总结：" with nothing after it.
        String sum = TextUtils.isEmpty(getSummary()) ? "" : getSummary();
        commentInfo.department = "总结：" + sum;
        commentInfo.subjectOwnerId = getCreateUserId();
        commentInfo.subjectOwnerName = getCreateUserName();
        commentInfo.subjectOwnerGlobalId = getUserGlobalId();
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Date> createTimes = new ArrayList<Date>();
        // A null item list gives two empty lists instead of an error.
        if (getItemPaperList() != null) {
            for (WeeklyItemPaper wi : getItemPaperList()) {
                // Items with an empty subject are left out of both lists, so items and createTimes
                // stay index-aligned: subjects A, "", B give items [A, B] and their two times.
                if (!TextUtils.isEmpty(wi.getSubject())) {
                    items.add(wi.getSubject());
                    // A null create time is still added, which keeps the two lists aligned.
                    createTimes.add(wi.getCreateTime());
                }
            }
        }
        commentInfo.createTimea = createTimes;
        commentInfo.items = items;
        commentInfo.comments = getDailyComments();
        return commentInfo;
    }


    public void createCommetntActivity(Activity activity) throws Exception {
        Intent intent = new Intent(activity, CommentAtivity.class);
        Bundle b = new Bundle();
        b.putSerializable("CommentInfo", getInfo());
        intent.putExtras(b);
        // 0x65 is 101, the code WeeklyWorkShowActivity.onActivityResult checks before it reads the
        // new comment.
        activity.startActivityForResult(intent, 0x65);
    }
}
