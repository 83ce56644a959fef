/*
 * Serializable holder for one daily report, so it can travel as the "businessDailyPaper" intent
 * extra from the report list to the trip screen; it is plain getters and setters with no checks.
 */
package com.eltetec.functions.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 商务日报
 */
public class BusinessDailyPaper implements Serializable {
    /**
     * 主要用户跟踪头像
     */
    private String userGlobalId;
    /**
     * 主要用户跟踪
     */
    private String userId;
    /**
     * 日报创建人
     */
    private String createUserName;
    /**
     * 日报创建时间
     */
    private Date createTime;
    /**
     * 新增
     */
    private int customerCount;


    /**
     * 定位次数
     */
    private int traceCount;
    /**
     * 跟进
     */
    private int followupCount;
    /**
     * 总结内容
     */
    private ArrayList<BusinessDailyPaperItem> itemList;

    /**
     * Count shown after the date header in the report list, as "N人".
     */
    private int createCount;

    public String getUserGlobalId() {
        return userGlobalId;
    }

    public void setUserGlobalId(String userGlobalId) {
        this.userGlobalId = userGlobalId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    /**
     * Callers call getTime() on this without a null check, so it must be set before the report is
     * listed or opened.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getFollowupCount() {
        return followupCount;
    }

    public void setFollowupCount(int followupCount) {
        this.followupCount = followupCount;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    public int getCreateCount() {
        return createCount;
    }

    public void setCreateCount(int createCount) {
        this.createCount = createCount;
    }

    /**
     * A value above zero makes the list row show its location link.
     */
    public int getTraceCount() {
        return traceCount;
    }

    public void setTraceCount(int traceCount) {
        this.traceCount = traceCount;
    }

    /**
     * The list adapter iterates this directly, so it is expected to be non-null; an empty list
     * adds no sub-rows.
     */
    public ArrayList<BusinessDailyPaperItem> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<BusinessDailyPaperItem> itemList) {
        this.itemList = itemList;
    }


}
