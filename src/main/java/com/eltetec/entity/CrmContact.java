/*
 * Maps a CRM contact to the CRM_CONTACT table with CONTACT_ID as the id and @Column on every other
 * stored field's getter, and implements ContactFieldDef and Serializable. Besides plain accessors,
 * getJsonObjLoad builds a JSONObject from eight of the fields, leaving out id, customerName and
 * createDate, and turns nulls into empty strings or a default. The public check flag has no
 * annotated getter and is not put into the JSON.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.crm.ContactFieldDef;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(table = CrmContact.TABLE_NAME)
public class CrmContact implements ContactFieldDef, Serializable {
    public static final String TABLE_NAME = "CRM_CONTACT";

    public static final String DB_ID = "CONTACT_ID";// 联系人ID
    public static final String DB_CUSTOMERID = "CUSTOMER_ID";// 客户ID
    public static final String DB_NAME = "NAME";// 名称
    public static final String DB_TITLE = "TITLE";// 职务
    public static final String DB_PHONE = "PHONE";// 电话
    public static final String DB_MOBILEPHONE = "MOBILE_PHONE";// 手机
    public static final String DB_EMAIL = "EMAIL";// EMAIL
    public static final String DB_SEX = "SEX";// 性别
    public static final String DB_REMARK = "REMARK";// 备注
    public static final String DB_CUSTOMERNAME = "CUSTOMER_NAME";// 客户名称
    public static final String DB_CREATEDATE = "CREATE_DATE";// 创建时间

    /**
     * Public, so it can be set directly as well as through setCheck.
     */
    public boolean check;//是否选中

    /**
     * Long wrappers let id and customerId be null; getJsonObjLoad tests customerId for null before
     * writing it.
     */
    private Long id;// 联系人ID
    private String name;// 名称
    private Long customerId;// 客户ID
    private String title;// 职务
    private String phone;// 电话
    private String mobilePhone;// 手机
    private String email;// EMAIL
    /**
     * Written to JSON as its name() string.
     */
    private SexEnum sex;// 性别
    private String remark;// 备注
    private String customerName;// 客户名称
    private Date createDate;// 创建时间

    @Id(value = DB_ID)
    public Long getId() {
        return id;
    }

    @Column(value = DB_NAME)
    public String getName() {
        return name;
    }

    @Column(value = DB_CUSTOMERID)
    public Long getCustomerId() {
        return customerId;
    }

    @Column(value = DB_TITLE)
    public String getTitle() {
        return title;
    }

    @Column(value = DB_PHONE)
    public String getPhone() {
        return phone;
    }

    @Column(value = DB_MOBILEPHONE)
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Column(value = DB_EMAIL)
    public String getEmail() {
        return email;
    }

    @Column(value = DB_SEX)
    public SexEnum getSex() {
        return sex;
    }

    @Column(value = DB_REMARK)
    public String getRemark() {
        return remark;
    }

    @Column(value = DB_CUSTOMERNAME)
    public String getCustomerName() {
        return customerName;
    }

    @Column(value = DB_CREATEDATE)
    public Date getCreateDate() {
        return createDate;
    }

    public boolean isCheck() {
        return check;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSex(SexEnum sex) {
        this.sex = sex;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Builds the object field by field: title, phone, mobilePhone, email and remark become "" when
     * null, sex falls back to SexEnum.Male.name(), customerId is written only when non-null, and
     * name is written as is.
     */
    public JSONObject getJsonObjLoad() {
        JSONObject obj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null name gives an object
            // with no name entry.
            obj.put("name", name);// 名称
            // Example: customerId null gives an object with no customerId key, while customerId 42
            // writes 42.
            if(customerId != null){
                obj.put("customerId", customerId);// 客户ID
            }
            obj.put("title", title == null ? "" : title);// 职务
            obj.put("phone", phone == null ? "" : phone);// 电话
            obj.put("mobilePhone", mobilePhone == null ? "" : mobilePhone);// 手机
            obj.put("email", email == null ? "" : email);// EMAIL
            // Example: sex null writes "Male"; otherwise the enum constant's own name is written.
            obj.put("sex", sex == null ? SexEnum.Male.name() : sex.name());// 性别
            obj.put("remark", remark == null ? "" : remark);// 备注
        } catch (JSONException e) {
        }
        // JSONException is caught and ignored, so the object is returned holding whatever keys
        // were added before the exception.
        return obj;
    }

}
