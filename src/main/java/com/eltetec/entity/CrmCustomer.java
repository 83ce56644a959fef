/*
 * Keeps one row of table CRM_CUSTOMER as a mutable bean: private fields, with a getter and setter
 * for each, and no other behaviour. Each getter for a stored column carries an @Id or @Column
 * annotation whose name comes from one of the DB_ constants, so the constant values are the single
 * place where column names are spelled. The contact list and the CustomerAddress object have no
 * such annotation and are set separately. No method validates, converts or copies anything, so a
 * fresh instance holds nulls until its setters are called.
 */
package com.eltetec.entity;

import com.google.gson.annotations.SerializedName;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.crm.CustomerFieldDef;
import com.eltetec.widgets.crm.widget.CustomerAddress;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The table name is taken from TABLE_NAME, so the annotation and any code reading that constant
 * stay in step.
 */
@Entity(table = CrmCustomer.TABLE_NAME)
public class CrmCustomer implements CustomerFieldDef,Serializable{
	
	
	public static final String TABLE_NAME ="CRM_CUSTOMER";
	
	/**
	 * Each DB_ value is the column name that one getter's annotation points at; changing a value
	 * renames the mapped column without touching the Java property name.
	 */
	public static final String DB_ID = "CUSTOMER_ID";
	public static final String DB_CODE = "CODE";
	public static final String DB_NAME = "NAME";
	public static final String DB_ENGLISHNAME = "ENGLISH_NAME";
	public static final String DB_BRIEFNAME = "BRIEF_NAME";
	public static final String DB_BUSICERTNUM = "BUSI_CERT_NUM";
	public static final String DB_AREA = "AREA";                 
	public static final String DB_INDUSTRY = "INDUSTRY";       
	public static final String DB_SALES = "SALES";         
	public static final String DB_SCALE = "SCALE";    
	public static final String DB_TYPE = "TYPE";          
	public static final String DB_STATUS = "STATUS";
	public static final String DB_SALEVOLUME = "SALE_VOLUME"; 
	public static final String DB_OWNERSHIP = "OWNER_SHIP";
	public static final String DB_PHONE = "PHONE";
	public static final String DB_FAX = "FAX";
	public static final String DB_WEBSITE = "WEBSITE";
	public static final String DB_ZIPCODE = "ZIP_CODE";
	public static final String DB_MAINBUSINESS = "MAIN_BUSINESS";
	public static final String DB_SETUPDATE = "SETUP_DATE";
	public static final String DB_REMARK = "REMARK";
	public static final String DB_CREATEUSERNAME = "CREATE_USER_NAME";
	public static final String DB_CREATEDATE = "CREATE_DATE";
	
	public static final String DB_LEVEL = "LEVEL";
	public static final String DB_SOURCE = "SOURCE";
	/**
	 * Field y is bound to column LON and x to LAT through these two constants and the annotations
	 * on getY and getX; swapping a value moves that coordinate into the other column.
	 */
	public static final String DB_Y = "LON";
	public static final String DB_X = "LAT";
	public static final String DB_EMAIL = "EMAIL";
	public static final String DB_ADDRESS = "ADDRESS";
	public static final String DB_NEXTFOLLOWUPCONTENT = "NEXT_FOLLOWUP_CONTENT";
	public static final String DB_NEXTFOLLOWUPDATE = "NEXT_FOLLOWUP_DATE";
	public static final String DB_SALESNAME = "SALES_NAME";
	public static final String DB_LASTCONTACTDATE = "LAST_CONTACT_DATE";
	
	/**
	 * Every field is a boxed or reference type with no initial value, so each is null on a new
	 * instance until its setter runs.
	 */
	private Long id; 
	private String code;                 
	private String name;                  
	private String englishName;    
	private String busiCertNum;  
	private String briefName; 
	/**
	 * The classification fields from area down to ownership, and level and source below, hold only
	 * a bare Long; no lookup or range check happens here, so null, 0 or any other Long is
	 * accepted.
	 */
	private Long area;                 
	private Long industry;     
	/**
	 * The sales column is a String kept beside salesName; the two are set independently and
	 * nothing here keeps them consistent.
	 */
	private String sales;        
	private Long scale;      
	private Long type;     
	private Long status;  
	private Long saleVolume;  
	private Long ownership;  
	private String phone;  
	private String fax;  
	private String website;  
	private String zipCode;  
	private String address;  
	private String mainBusiness;  
	/**
	 * The Date fields are stored and returned by reference, so changing a Date obtained from a
	 * getter also changes this customer.
	 */
	private Date setupDate;  
	private String remark;  
	private String createUserName;                     
	private Date createDate;                              
	private Long level;                                    
	private Long source;                                   
	private Double y;                                      
	private Double x;                                      
	private String email;     
	private String nextFollowupContent;
	private Date nextFollowupDate;
	private String salesName;
	private Date lastContactDate;
	
	/**
	 * Gson reads and writes this list under the JSON key "contacts" instead of the field name
	 * contactList.
	 */
	@SerializedName("contacts")
	private List<CrmContact> contactList;
	
	private CustomerAddress customerAddress;

	/**
	 * The key column is CUSTOMER_ID, while the Java property is simply id.
	 */
	@Id(DB_ID)
	public Long getId() {
		return id;
	}

	@Column(DB_CODE)
	public String getCode() {
		return code;
	}
	@Column(DB_NAME)
	public String getName() {
		return name;
	}
	
	@Column(DB_ENGLISHNAME)
	public String getEnglishName() {
		return englishName;
	}
	
	@Column(DB_BUSICERTNUM)
	public String getBusiCertNum() {
		return busiCertNum;
	}
	
	@Column(DB_BRIEFNAME)
	public String getBriefName() {
		return briefName;
	}
	
	@Column(DB_AREA)
	public Long getArea() {
		return area;
	}
	
	@Column(DB_INDUSTRY)
	public Long getIndustry() {
		return industry;
	}
	
	@Column(DB_SALES)
	public String getSales() {
		return sales;
	}
	
	@Column(DB_SCALE)
	public Long getScale() {
		return scale;
	}
	
	@Column(DB_TYPE)
	public Long getType() {
		return type;
	}
	
	@Column(DB_STATUS)
	public Long getStatus() {
		return status;
	}
	
	@Column(DB_SALEVOLUME)
	public Long getSaleVolume() {
		return saleVolume;
	}
	
	@Column(DB_OWNERSHIP)
	public Long getOwnership() {
		return ownership;
	}
	
	@Column(DB_PHONE)
	public String getPhone() {
		return phone;
	}
	
	@Column(DB_FAX)
	public String getFax() {
		return fax;
	}
	
	@Column(DB_WEBSITE)
	public String getWebsite() {
		return website;
	}
	
	@Column(DB_ZIPCODE)
	public String getZipCode() {
		return zipCode;
	}
	
	@Column(DB_ADDRESS)
	public String getAddress() {
		return address;
	}
	
	@Column(DB_MAINBUSINESS)
	public String getMainBusiness() {
		return mainBusiness;
	}
	
	@Column(DB_SETUPDATE)
	public Date getSetupDate() {
		return setupDate;
	}
	
	@Column(DB_REMARK)
	public String getRemark() {
		return remark;
	}
	
	@Column(DB_CREATEUSERNAME)
	public String getCreateUserName() {
		return createUserName;
	}
	
	@Column(DB_CREATEDATE)
	public Date getCreateDate() {
		return createDate;
	}
	
	@Column(DB_LEVEL)
	public Long getLevel() {
		return level;
	}
	
	@Column(DB_SOURCE)
	public Long getSource() {
		return source;
	}
	
	@Column(DB_Y)
	public Double getY() {
		return y;
	}
	
	@Column(DB_X)
	public Double getX() {
		return x;
	}
	
	@Column(DB_EMAIL)
	public String getEmail() {
		return email;
	}
	
	@Column(DB_NEXTFOLLOWUPCONTENT)
	public String getNextFollowupContent() {
		return nextFollowupContent;
	}
	
	@Column(DB_NEXTFOLLOWUPDATE)
	public Date getNextFollowupDate() {
		return nextFollowupDate;
	}
	
	@Column(DB_SALESNAME)
	public String getSalesName() {
		return salesName;
	}
	
	@Column(DB_LASTCONTACTDATE)
	public Date getLastContactDate() {
		return lastContactDate;
	}
	
	/**
	 * Returns the stored list itself, or null when none was set; adding to the returned list
	 * changes this customer's list.
	 */
	public List<CrmContact> getContactList() {
		return contactList;
	}

	/**
	 * Setters only assign, with no checks and no annotations; the column mapping lives entirely on
	 * the getters.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setBusiCertNum(String busiCertNum) {
		this.busiCertNum = busiCertNum;
	}

	public void setBriefName(String briefName) {
		this.briefName = briefName;
	}

	public void setArea(Long area) {
		this.area = area;
	}

	public void setIndustry(Long industry) {
		this.industry = industry;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public void setScale(Long scale) {
		this.scale = scale;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public void setSaleVolume(Long saleVolume) {
		this.saleVolume = saleVolume;
	}

	public void setOwnership(Long ownership) {
		this.ownership = ownership;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMainBusiness(String mainBusiness) {
		this.mainBusiness = mainBusiness;
	}

	public void setSetupDate(Date setupDate) {
		this.setupDate = setupDate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setLevel(Long level) {
		this.level = level;
	}

	public void setSource(Long source) {
		this.source = source;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNextFollowupContent(String nextFollowupContent) {
		this.nextFollowupContent = nextFollowupContent;
	}

	public void setNextFollowupDate(Date nextFollowupDate) {
		this.nextFollowupDate = nextFollowupDate;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public void setLastContactDate(Date lastContactDate) {
		this.lastContactDate = lastContactDate;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later edits to that list show
	 * through this customer.
	 */
	public void setContactList(List<CrmContact> contactList) {
		this.contactList = contactList;
	}

	/**
	 * The String address column and this CustomerAddress object are independent; nothing here
	 * keeps them in agreement.
	 */
	public CustomerAddress getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(CustomerAddress customerAddress) {
		this.customerAddress = customerAddress;
	}


}
