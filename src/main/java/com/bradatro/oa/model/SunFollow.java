/*
 * Customer follow-up record held as plain string fields with getters and setters, plus a boolean
 * selection flag. Records sort by their createdate text through compareTo, so sorting a list of
 * them puts the lowest createdate string first.
 */
package com.bradatro.oa.model;

/**
 * 描述:  客户跟进记录 vo
 */
public class SunFollow implements Comparable<SunFollow>{
	
	/** 主键ID */
	private String id;
	
	/** 联系人ID */
	private String contactId;
	
	/** 客户ID */
	private String customerId;
    
	/**联系人名称*/
	private String contactName;
    
	/**客户名称*/
	private String customerName;
    
	/**所属销售外键*/
	private String sales;
    
	/**联系时间*/
	private String contactdate;
    
	/**联系方式名称 */
	private String contactmethodName;
    
	/**联系类型名称 */
	private String contacttypeName;
    
	private String content;//联系内容
    
	private String feedback;//客户反馈
    
	private String createuser;//创建人
    
	private String createdate;//创建时间
    
	private String userid;//userid
	
	private String createuserName;//创建者 名称

	/**
	 * Sync state is kept as a String, not a boolean; the constructor and setter store whatever
	 * text they receive.
	 */
	private  String issynchro;//是否同步
	
	private  boolean  isShow;//是否被选择
	
	private String nextFollowupContent;//下次跟进计划
	
	private String nextFollowupDate;//下次跟进日期


	/**
	 * Leaves every string field null and isShow false; a null createdate makes compareTo throw.
	 */
	public SunFollow() {
		
	}
	
	/**
	 * Parameter order differs from field declaration order: contactId, customerId and
	 * createuserName come last, after nextFollowupDate, so positional calls must follow this
	 * signature and not the field list.
	 */
	public SunFollow(String id, String contactName, String customerName,
			String sales, String contactdate, String contactmethodName,
			String contacttypeName, String content, String feedback,
			String createuser, String createdate, String userid, String issynchro,
			boolean isShow,String nextFollowupContent,String nextFollowupDate,String contactId
			,String customerId,String createuserName) {
		super();
		this.id = id;
		this.contactName = contactName;
		this.customerName = customerName;
		this.sales = sales;
		this.contactdate = contactdate;
		this.contactmethodName = contactmethodName;
		this.contacttypeName = contacttypeName;
		this.content = content;
		this.feedback = feedback;
		this.createuser = createuser;
		this.createdate = createdate;
		this.userid = userid;
		this.issynchro = issynchro;
		this.isShow = isShow;
		this.nextFollowupContent = nextFollowupContent;
		this.nextFollowupDate = nextFollowupDate;
		this.contactId = contactId;
		this.customerId = customerId;
		this.createuserName = createuserName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getContactdate() {
		return contactdate;
	}

	public void setContactdate(String contactdate) {
		this.contactdate = contactdate;
	}

	public String getContactmethodName() {
		return contactmethodName;
	}

	public void setContactmethodName(String contactmethodName) {
		this.contactmethodName = contactmethodName;
	}

	public String getContacttypeName() {
		return contacttypeName;
	}

	public void setContacttypeName(String contacttypeName) {
		this.contacttypeName = contacttypeName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIssynchro() {
		return issynchro;
	}

	public void setIssynchro(String issynchro) {
		this.issynchro = issynchro;
	}

	/**
	 * The boolean getter and setter use the isShow/setShow pair, so bean-style tools see a
	 * property named show.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getNextFollowupContent() {
		return nextFollowupContent;
	}

	public void setNextFollowupContent(String nextFollowupContent) {
		this.nextFollowupContent = nextFollowupContent;
	}
	
	public String getNextFollowupDate() {
		return nextFollowupDate;
	}

	public void setNextFollowupDate(String nextFollowupDate) {
		this.nextFollowupDate = nextFollowupDate;
	}

	
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCreateuserName() {
		return createuserName;
	}

	public void setCreateuserName(String createuserName) {
		this.createuserName = createuserName;
	}

	/**
	 * Lists every field except contactId, customerId and createuserName.
	 */
	@Override
	public String toString() {
		return "SunFollow [id=" + id + ", contactName=" + contactName
				+ ", customerName=" + customerName + ", sales=" + sales
				+ ", contactdate=" + contactdate + ", contactmethodName="
				+ contactmethodName + ", contacttypeName=" + contacttypeName
				+ ", content=" + content + ", feedback=" + feedback
				+ ", createuser=" + createuser + ", createdate=" + createdate
				+ ", userid=" + userid + ", issynchro=" + issynchro + ", isShow="
				+ isShow + ", nextFollowupContent=" + nextFollowupContent
				+ ", nextFollowupDate=" + nextFollowupDate + "]";
	}

	/**
	 * Orders by createdate with String.compareTo, which compares character codes left to right, so
	 * the result matches time order only when all dates share one zero-padded format. Example:
	 * "9:05" sorts after "10:00" because '9' is greater than '1'. A null createdate on either side
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(SunFollow another) {
		return this.createdate.compareTo(another.createdate);
	}
}
