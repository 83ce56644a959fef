/*
 * Carries one sign-in record and maps it to and from JSON under the same key names as its fields.
 * The record holds integer latitude and longitude, a remark, photo and thumbnail file IDs, a
 * sign-in ID, a time and the signer's global ID. Model.toJsonObject and Model.fromJson call
 * toJsonObj and fromJson for fields of data type SignIn. Times go through DateUtil in both
 * directions, so the string format written is the one read back.
 */
package com.eltetec.chat.bpmchat.ui.model;

import android.text.TextUtils;

import com.eltetec.utils.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CtSignIn {
    /**
     * Coordinates are ints, so getInt in fromJson truncates a fractional JSON number.
     */
    private int lat;//纬度
    private int lon;//经度
    private String remark;//备注
    private String fileId;//文件ID
    private String snapshotFileId;//缩略图的文件ID
    private Long signInId;//签到id
    private Date signTime;//签到时间
    private String signUserGlobalId;//签到人GlobalId

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLon() {
        return lon;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSnapshotFileId() {
        return snapshotFileId;
    }

    public void setSnapshotFileId(String snapshotFileId) {
        this.snapshotFileId = snapshotFileId;
    }

    public Long getSignInId() {
        return signInId;
    }

    public void setSignInId(Long signInId) {
        this.signInId = signInId;
    }

    public Date getSignTime() {
        return signTime;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    public String getSignUserGlobalId() {
        return signUserGlobalId;
    }

    public void setSignUserGlobalId(String signUserGlobalId) {
        this.signUserGlobalId = signUserGlobalId;
    }

    /**
     * Absent keys fall back to 0 for the coordinates, to empty strings for text and to null for
     * signInId and signTime, so toJsonObj later omits those two keys. A JSONException aborts the
     * remaining setters and is only printed; the fields not yet reached keep whatever they held
     * before.
     */
    public void fromJson(JSONObject json){
        try {
            setLat(json.has("lat")?json.getInt("lat"):0);
            setLon(json.has("lon")?json.getInt("lon"):0);
            setRemark(json.has("remark")?json.getString("remark"):"");
            setFileId(json.has("fileId")?json.getString("fileId"):"");
            setSnapshotFileId(json.has("snapshotFileId")?json.getString("snapshotFileId"):"");
            setSignInId(json.has("signInId")?json.getLong("signInId"):null);
            // stringToDate is the counterpart of the dateToString call in toJsonObj.
            setSignTime(json.has("signTime")?DateUtil.stringToDate(json.getString("signTime")):null);
            setSignUserGlobalId(json.has("signUserGlobalId")?json.getString("signUserGlobalId"):"");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject toJsonObj(){
        JSONObject j = new JSONObject();
        try {
            j.put("lat",getLat());
            j.put("lon",getLon());
            j.put("remark",TextUtils.isEmpty(getRemark())?"":getRemark());
            j.put("fileId",TextUtils.isEmpty(getFileId())?"":getFileId());
            j.put("snapshotFileId",TextUtils.isEmpty(getSnapshotFileId())?"":getSnapshotFileId());
            // signInId and signTime are written only when set. The string fields are always
            // emitted, as empty strings when null or empty.
            if (getSignInId()!=null){
                j.put("signInId",getSignInId());
            }
            if (getSignTime()!=null){
                j.put("signTime",DateUtil.dateToString(getSignTime()));
            }
            j.put("signUserGlobalId",TextUtils.isEmpty(getSignUserGlobalId())?"":getSignUserGlobalId());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return j;
    }
}
