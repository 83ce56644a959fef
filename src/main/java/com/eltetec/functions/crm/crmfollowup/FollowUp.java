/*
 * Serializable follow-up record with a getter and setter per field, so it can travel in Intent
 * extras and be posted to the server. The string constants are JSON property names, and getJson
 * turns the record into the request body used when adding a follow-up. Only fields that hold a
 * value are written, and id, customerName, contactName, sales, createUserName and createDate are
 * never written by getJson.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.text.TextUtils;

import com.eltetec.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户联系人签到跟进
 */
public class FollowUp implements Serializable {


    /**
     * getJson writes contact, customer, contactDate, contactMethod, contactMethodName, content,
     * feedback, nextFollowupContent, nextFollowupDate and signId under these keys.
     */
    public static final String ID = "id",
            CONTACT = "contact",
            CUSTOMER = "customer",
            SIGNID = "signId",
            CUSTOMERNAME = "customerName",
            CONTACTNAME = "contactName",
            SALES = "sales",
            CONTACTDATE = "contactDate",
            CONTACTMETHOD = "contactMethod",
            CONTACTMETHODNAME = "contactMethodName",
            CONTENT = "content",
            FEEDBACK = "feedback",
            CREATEUSERNAME = "createUserName",
            CREATEDATE = "createDate",
            NEXTFOLLOWUPCONTENT = "nextFollowupContent",
            NEXTFOLLOWUPDATE = "nextFollowupDate";

    private Long id;

    /**
     * Contact id; the add screen sets it from a DropItem key or from a reminder's source id.
     */
    private Long contact;

    private Long customer;

    private Long signId;

    private String customerName;

    private String contactName;

    private String sales;

    /**
     * Full date and time; the add screen's picker may set hour and minute as well as the day.
     */
    private Date contactDate;

    /**
     * Id of a CrmFollowUpMethod row chosen in the add screen.
     */
    private Long contactMethod;

    private String contactMethodName;

    private String content;

    private String feedback;

    private String createUserName;

    private Date createDate;

    private String nextFollowupContent;

    private Date nextFollowupDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContact() {
        return contact;
    }

    public void setContact(Long contact) {
        this.contact = contact;
    }

    public Long getCustomer() {
        return customer;
    }

    public void setCustomer(Long customer) {
        this.customer = customer;
    }

    public Long getSignId() {
        return signId;
    }

    public void setSignId(Long signId) {
        this.signId = signId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public Date getContactDate() {
        return contactDate;
    }

    public void setContactDate(Date contactDate) {
        this.contactDate = contactDate;
    }

    public Long getContactMethod() {
        return contactMethod;
    }

    public void setContactMethod(Long contactMethod) {
        this.contactMethod = contactMethod;
    }

    public String getContactMethodName() {
        return contactMethodName;
    }

    public void setContactMethodName(String contactMethodName) {
        this.contactMethodName = contactMethodName;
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

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getNextFollowupContent() {
        return nextFollowupContent;
    }

    public void setNextFollowupContent(String nextFollowupContent) {
        this.nextFollowupContent = nextFollowupContent;
    }

    public Date getNextFollowupDate() {
        return nextFollowupDate;
    }

    public void setNextFollowupDate(Date nextFollowupDate) {
        this.nextFollowupDate = nextFollowupDate;
    }

    /**
     * Builds a new JSONObject on each call. Null Long and Date fields and null or empty strings
     * are skipped rather than written as null, so the key is absent. Dates go through the
     * one-argument DateUtil.dateToString. A JSONException is printed and the object built so far
     * is returned.
     */
    public JSONObject getJson() {
        JSONObject obj = new JSONObject();
        try {

            if (getContact() != null) {
                // The contact id is written under two keys; contact 42 gives both "contact" and
                // "contactId" the value 42.
                obj.put(FollowUp.CONTACT, getContact());
                obj.put("contactId", getContact());
            }
            if (getCustomer() != null) {
                obj.put(FollowUp.CUSTOMER, getCustomer());
            }
            if (getContactDate() != null) {
                obj.put(FollowUp.CONTACTDATE, DateUtil.dateToString(getContactDate()));
            }
            if (getContactMethod() != null) {
                obj.put(FollowUp.CONTACTMETHOD, getContactMethod());
            }
            if (!TextUtils.isEmpty(getContactMethodName())) {
                obj.put(FollowUp.CONTACTMETHODNAME, getContactMethodName());
            }

            if (!TextUtils.isEmpty(getContent())) {
                obj.put(FollowUp.CONTENT, getContent());
            }
            if (!TextUtils.isEmpty(getFeedback())) {
                obj.put(FollowUp.FEEDBACK, getFeedback());
            }
            if (!TextUtils.isEmpty(getNextFollowupContent())) {
                obj.put(FollowUp.NEXTFOLLOWUPCONTENT, getNextFollowupContent());
            }
            if (getNextFollowupDate() != null) {
                obj.put(FollowUp.NEXTFOLLOWUPDATE, DateUtil.dateToString(getNextFollowupDate()));
            }
            if (signId != null) {
                obj.put(FollowUp.SIGNID, signId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
