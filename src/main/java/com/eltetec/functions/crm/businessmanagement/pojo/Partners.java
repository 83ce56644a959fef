/*
 * Holds one shareholder entry: four descriptive Strings plus two lists of capital items, one for
 * paid-in amounts and one for subscribed amounts. Unlike BusExecution and ChangeRecords, it does
 * not implement Serializable, so it cannot be put into an Intent extra as a Serializable the way
 * they can.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.util.List;

public class Partners {
    private String stock_type;//股东类型
    private String name;//股东名称
    private String identify_type;//证件类型
    private String identify_no;//证件号码

    /**
     * Both lists start null and are stored and returned by reference, so changes a caller makes to
     * a returned list show up in this object.
     */
    private List<RealCapiItem> real_capi_items;//投资人实缴出资额列表
    private List<ShouldCapiItem> should_capi_items;//投资人认缴出资额列表

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStock_type(String stock_type) {
        this.stock_type = stock_type;
    }

    public String getStock_type() {
        return stock_type;
    }

    public void setIdentify_type(String identify_type) {
        this.identify_type = identify_type;
    }

    public String getIdentify_type() {
        return identify_type;
    }

    public void setIdentify_no(String identify_no) {
        this.identify_no = identify_no;
    }

    public String getIdentify_no() {
        return identify_no;
    }

    public List<RealCapiItem> getReal_capi_items() {
        return real_capi_items;
    }

    public void setReal_capi_items(List<RealCapiItem> real_capi_items) {
        this.real_capi_items = real_capi_items;
    }

    public List<ShouldCapiItem> getShould_capi_items() {
        return should_capi_items;
    }

    public void setShould_capi_items(List<ShouldCapiItem> should_capi_items) {
        this.should_capi_items = should_capi_items;
    }
}
