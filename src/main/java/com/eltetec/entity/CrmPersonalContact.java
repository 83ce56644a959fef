/*
 * Keeps one row of CRM_PERSONAL_CONTACT as a mutable bean whose getters carry @Id or @Column
 * annotations naming each column through the DB_ constants. The group list and the ContactCard sit
 * beside the column data without annotations and are filled only through their own setters. No
 * method checks or converts a value, so every field, the SexEnum included, is null until set.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.crm.PersonalContactFieldDef;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Entity(table = CrmPersonalContact.TABLE_NAME)
public class CrmPersonalContact implements PersonalContactFieldDef,Serializable {
	public static final String TABLE_NAME = "CRM_PERSONAL_CONTACT";
	
	/**
	 * The key column is CONTACT_ID, while the Java property is simply id.
	 */
	public static final String DB_ID = "CONTACT_ID";
    public static final String DB_NAME = "NAME";
    public static final String DB_DUTY = "DUTY";
    public static final String DB_PHONE = "PHONE";
    public static final String DB_MOBILE = "MOBILE";
    public static final String DB_EMAIL = "EMAIL";
    /**
     * SEX is bound to a SexEnum property rather than to a String like the neighbouring text
     * columns.
     */
    public static final String DB_SEX = "SEX";            
    public static final String DB_COMPANY = "COMPANY";  
    public static final String DB_NOTE = "NOTE";
    public static final String DB_QQ = "QQ";
	public static final String DB_ADDRESS = "ADDRESS";
	public static final String DB_BIRTHDAY = "BIRTHDAY";
	/**
	 * USERID is a String column held in userId, separate from the Long key in id.
	 */
	public static final String DB_USERID = "USERID";  
	public static final String DB_FAVORITE = "FAVORITE";
	
	public static final String DB_DEPARTMENT = "DEPARTMENT";
	public static final String DB_CREATETIME = "CREATE_TIME";
		
	private Long id; 
	
	private String name;
	private String duty;        
	private String phone;  
	private String mobile;      
	private String email;         
	private SexEnum sex;  
	private String company; 
	private String note;                   
	private String qq;   
	private String address;     
	/**
	 * birthday and createTime are stored and returned by reference, so mutating a returned Date
	 * also changes this contact.
	 */
	private Date birthday;  
	private String userId;   
	private String favorite; 
	/**
	 * Group membership is held as a list with no column annotation; its getter returns the stored
	 * list itself, or null when none was set.
	 */
	private List<PersonalContactMembers> contactGroup;
	
	private String department;
	private Date createTime;
	
	/**
	 * contactCard is likewise unannotated and independent of the column fields; setting it changes
	 * none of name, phone or the other values.
	 */
	private ContactCard contactCard;
	
	@Id(DB_ID)
	public Long getId() {
		return id;
	}
	
	@Column(DB_NAME)
	public String getName() {
		return name;
	}
	
	@Column(DB_DUTY)
	public String getDuty() {
		return duty;
	}
	
	@Column(DB_PHONE)
	public String getPhone() {
		return phone;
	}
	
	@Column(DB_MOBILE)
	public String getMobile() {
		return mobile;
	}
	
	@Column(DB_EMAIL)
	public String getEmail() {
		return email;
	}
	
	@Column(DB_SEX)
	public SexEnum getSex() {
		return sex;
	}
	
	@Column(DB_COMPANY)
	public String getCompany() {
		return company;
	}
	
	@Column(DB_NOTE)
	public String getNote() {
		return note;
	}
	
	@Column(DB_QQ)
	public String getQq() {
		return qq;
	}
	
	@Column(DB_ADDRESS)
	public String getAddress() {
		return address;
	}
	
	@Column(DB_BIRTHDAY)
	public Date getBirthday() {
		return birthday;
	}
	
	@Column(DB_USERID)
	public String getUserId() {
		return userId;
	}
	
	@Column(DB_FAVORITE)
	public String getFavorite() {
		return favorite;
	}
	
	@Column(DB_DEPARTMENT)
	public String getDepartment() {
		return department;
	}
	
	@Column(DB_CREATETIME)
	public Date getCreateTime() {
		return createTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Accepts any SexEnum value or null, with no default applied.
	 */
	public void setSex(SexEnum sex) {
		this.sex = sex;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public ContactCard getContactCard() {
		return contactCard;
	}


	public void setContactCard(ContactCard contactCard) {
		this.contactCard = contactCard;
	}


	public List<PersonalContactMembers> getContactGroup() {
		return contactGroup;
	}


	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show
	 * through this contact.
	 */
	public void setContactGroup(List<PersonalContactMembers> contactGroup) {
		this.contactGroup = contactGroup;
	}

	

}
