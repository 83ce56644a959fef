/*
 * Holds one change entry: which item changed, when, and its content before and after. All four are
 * unvalidated Strings behind plain accessors, and Serializable lets the entry pass through an
 * Intent or Bundle.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class ChangeRecords implements Serializable{
    /**
     * Has no default and stays null until setChange_item is called.
     */
    private String change_item;
    private String change_date;//变更日期
    private String before_content;//变更前
    private String after_content;//变更后


    public void setChange_item(String change_item) {
        this.change_item = change_item;
    }

    public String getChange_item() {
        return change_item;
    }

    public void setChange_date(String change_date) {
        this.change_date = change_date;
    }

    public String getChange_date() {
        return change_date;
    }

    public void setBefore_content(String before_content) {
        this.before_content = before_content;
    }

    public String getBefore_content() {
        return before_content;
    }

    public void setAfter_content(String after_content) {
        this.after_content = after_content;
    }

    public String getAfter_content() {
        return after_content;
    }

}
