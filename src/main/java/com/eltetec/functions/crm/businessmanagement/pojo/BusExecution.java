/*
 * Holds one execution record as twelve String fields, each reached through a plain getter and
 * setter that store and return the value unchanged. No field is validated, defaulted or converted,
 * so dates, amounts and statuses stay as the raw text the caller supplied, and any field stays
 * null until it is set. Implementing Serializable lets the whole record travel in an Intent extra
 * or Bundle.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class BusExecution implements Serializable {
    /**
     * Set independently of ex_department; nothing in this class keeps the two consistent.
     */
    private String court;
    private String oper_name;
    private String province;//省份
    private String doc_number;//文书号
    /**
     * Kept as text with no parsing or format check, so a caller that needs a date value must parse
     * it itself.
     */
    private String date;//立案日期
    private String case_number;//执行案号
    private String ex_department; //执行法院
    /**
     * Held as a String, not a number, so any arithmetic on it needs parsing first.
     */
    private String final_duty;//执行标的
    private String execution_status;//执行情况
    private String execution_desc;//终本原因
    private String publish_date;//发布时间
    private String number;

    public void setCourt(String court) {
        this.court = court;
    }

    public String getCourt() {
        return court;
    }

    public void setOper_name(String oper_name) {
        this.oper_name = oper_name;
    }

    public String getOper_name() {
        return oper_name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setDoc_number(String doc_number) {
        this.doc_number = doc_number;
    }

    public String getDoc_number() {
        return doc_number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setCase_number(String case_number) {
        this.case_number = case_number;
    }

    public String getCase_number() {
        return case_number;
    }

    public void setEx_department(String ex_department) {
        this.ex_department = ex_department;
    }

    public String getEx_department() {
        return ex_department;
    }

    public void setFinal_duty(String final_duty) {
        this.final_duty = final_duty;
    }

    public String getFinal_duty() {
        return final_duty;
    }

    public void setExecution_status(String execution_status) {
        this.execution_status = execution_status;
    }

    public String getExecution_status() {
        return execution_status;
    }

    public void setExecution_desc(String execution_desc) {
        this.execution_desc = execution_desc;
    }

    public String getExecution_desc() {
        return execution_desc;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
