/*
 * Serializable holder for one user's business daily report: identity, creation time, four activity
 * counts and a list of BusinessDailyPaperItem entries. It has only getters and setters, so every
 * value comes from whoever fills it. The counts read 0 and the item list reads null until they are
 * set.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 业务日报
 * 
 */
public class BusinessDailyPaper implements Serializable{

  private String userGlobalId;
  private String userId; 
  private String createUserName;
  private Date createTime;
  /**
   * These counts are plain ints that default to 0, so an unset count cannot be told apart from a
   * real zero.
   */
  private int followupCount;//跟进量
  private int customerCount;//新增客户
  private int createCount;//开单数
  private int traceCount;//客户回访
  
  /**
   * The field type is the concrete ArrayList, which implements Serializable, unlike the List
   * interface.
   */
  private ArrayList<BusinessDailyPaperItem> itemList;
  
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
  public int getTraceCount() {
  	return traceCount;
  }
  public void setTraceCount(int traceCount) {
  	this.traceCount = traceCount;
  }
  public ArrayList<BusinessDailyPaperItem> getItemList() {
  	return itemList;
  }
  public void setItemList(ArrayList<BusinessDailyPaperItem> itemList) {
  	this.itemList = itemList;
  }
  
  
}
