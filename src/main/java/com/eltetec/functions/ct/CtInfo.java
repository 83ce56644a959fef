/*
 * Holds one flow record and builds records from the server's JSON. getCtInfoList walks a JSONArray
 * and passes each element to getCtInfo. getCtInfo fills every field from the matching key. A
 * missing key gives an empty string for text fields and null for id, startDate and ctState. Only
 * records with an id reach the returned list.
 */
package com.eltetec.functions.ct;

import com.eltetec.chat.ctchat.ctmodel.CtState;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程
 *
 */
public class CtInfo {

    /**
     * Null when the JSON has no "id" key; getCtInfoList drops such records.
     */
    private Long id;

    /**
     * Parsed from the "startDate" string by DateUtil; null when the key is missing.
     */
    private Date startDate;

    private String ctName;

    private String startUserGlobalId;

    private String ctDefId;

    /**
     * Taken from the JSON key "state" (not "ctState") by CtState.valueOf; null when the key is
     * missing.
     */
    private CtState ctState;

    private String startUserName;

    private String taskName;

    private String orderId;

    private String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getCtName() {
        return ctName;
    }

    public void setCtName(String ctName) {
        this.ctName = ctName;
    }

    public String getStartUserGlobalId() {
        return startUserGlobalId;
    }

    public void setStartUserGlobalId(String startUserGlobalId) {
        this.startUserGlobalId = startUserGlobalId;
    }

    public String getCtDefId() {
        return ctDefId;
    }

    public void setCtDefId(String ctDefId) {
        this.ctDefId = ctDefId;
    }

    public CtState getCtState() {
        return ctState;
    }

    public void setCtState(CtState ctState) {
        this.ctState = ctState;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public void setStartUserName(String startUserName) {
        this.startUserName = startUserName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Returns an empty list, never null, for a null or empty array. An element that is not a JSON
     * object is logged and skipped, and the loop goes on with the next index.
     */
    public static List<CtInfo> getCtInfoList(JSONArray ctInfoArray){
        List<CtInfo> ctInfos = new ArrayList<CtInfo>();
        if(ctInfoArray != null){
            for(int i = 0;i<ctInfoArray.length();i++){
                JSONObject jsonObject;
                try {
                    jsonObject = ctInfoArray.getJSONObject(i);
                    CtInfo ctInfo = getCtInfo(jsonObject);
                    // Of an array holding three objects where one lacks "id", only two records are
                    // returned.
                    if(ctInfo != null && ctInfo.getId() != null){
                        ctInfos.add(ctInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ctInfos;
    }

    /**
     * The object is created before any key is read, so on a JSONException the fields set before
     * the failure are kept and the partly filled record is returned rather than null.
     */
    public static CtInfo getCtInfo(JSONObject jsonObject) {
        CtInfo ctInfo = null;
        try {
            ctInfo = new CtInfo();
            ctInfo.setId(jsonObject.has("id")?jsonObject.getLong("id"):null);
            ctInfo.setStartDate(jsonObject.has("startDate")?DateUtil.stringToDate(jsonObject.getString("startDate")):null);
            // From here on, missing text keys become empty strings, so these getters do not return
            // null for records built here.
            ctInfo.setCtName(jsonObject.has("ctName")?jsonObject.getString("ctName"):"");
            ctInfo.setCtDefId(jsonObject.has("ctDefId")?jsonObject.getString("ctDefId"):"");
            ctInfo.setStartUserGlobalId(jsonObject.has("startUserGlobalId")?jsonObject.getString("startUserGlobalId"):"");
            ctInfo.setCtState(jsonObject.has("state")?CtState.valueOf(jsonObject.getString("state")):null);
            ctInfo.setTaskName(jsonObject.has("taskName")?jsonObject.getString("taskName"):"");
            ctInfo.setOrderId(jsonObject.has("orderId")?jsonObject.getString("orderId"):"");
            ctInfo.setStartUserName(jsonObject.has("startUserName")?jsonObject.getString("startUserName"):"");
            ctInfo.setTitle(jsonObject.has("title")?jsonObject.getString("title"):"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ctInfo;
    }
}
