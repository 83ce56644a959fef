/*
 * Serializable entity for the ZONE_INFO table, keyed by ZONE_ID through the @Id getter, with every
 * other stored column named by a constant and bound through an @Column getter. The public fields
 * fileList, replyList, replyUpList, isFavour, position and isToDay carry no column annotation, so
 * they hold data filled in and read by callers alongside the mapped values. getFileNum is the one
 * getter that changes its value, turning a null count into 0.
 */
package com.eltetec.entity;

import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@Entity(table = ZoneItemContent.TABLE_NAME)
public class ZoneItemContent implements Serializable{

    public static final String TABLE_NAME = "ZONE_INFO";
    public static final String ZONE_ID = "ZONE_ID";
    public static final String TO_TYPEID = "TO_TYPEID";
    public static final String TO_TYPE = "TO_TYPE";
    public static final String CONTENT_TEXT = "CONTENT_TEXT";
    public static final String ZONE_TYPE = "ZONE_TYPE";
    public static final String CREATE_USERID = "CREATE_USERID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String ADDRESS = "ADDRESS";
    public static final String FILE_NUM = "FILE_NUM";
    public static final String STATE = "STATE";
    public static final String LAT = "LAT";
    public static final String LON = "LON";
    public static final String SHARE_URL = "SHARE_URL";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_DESC = "SHARE_DESC";

    /**
     * Boxed, so an entity that has not yet been stored can carry a null key.
     */
    private Long zoneId;

    private String toTypeId;

    private String toType;

    private String contentText;

    private GxZoneType zoneType;

    private String createUserId;

    private Date createDate;

    private String state;

    private Integer fileNum;

    private String address;

    /**
     * Stored as whole Long values in LAT and LON, with no conversion in this class.
     */
    private Long lat;

    private Long lon;

    private String shareURL;
    private String shareTitle;
    private String shareDesc;



    /**
     * Public and also reachable through getters and setters. Because the class is Serializable and
     * these fields are not transient, they are serialized with the entity, so their elements must
     * be serializable or writeObject throws NotSerializableException.
     */
    public ArrayList<GxZoneFileManage> fileList;

    public ArrayList<Reply> replyList;

    public ArrayList<Reply> replyUpList;

    /**
     * Public field that shares its name with the isFavour() accessor; setFavour writes it
     * directly.
     */
    public boolean isFavour;

    /**
     * Has no accessor and is read and written only as a public field.
     */
    public int position;

    /**
     * Explicit false, equal to the default, so every new instance starts not flagged.
     */
    public boolean isToDay = false;

    @Id(ZONE_ID)
    public Long getZoneId() {
        return zoneId;
    }

    @Column(TO_TYPEID)
    public String getToTypeId() {
        return toTypeId;
    }

    @Column(TO_TYPE)
    public String getToType(){
        return toType;
    }
    @Column(CONTENT_TEXT)
    public String getContentText() {
        return contentText;
    }

    @Column(ZONE_TYPE)
    public GxZoneType getZoneType() {
        return zoneType;
    }

    @Column(CREATE_USERID)
    public String getCreateUserId() {
        return createUserId;
    }

    @Column(CREATE_DATE)
    public Date getCreateDate() {
        return createDate;
    }

    @Column(STATE)
    public String getState() {
        return state;
    }

    /**
     * A null fileNum reads back as 0; for example, a fresh instance returns 0 before setFileNum
     * runs, while the field itself stays null.
     */
    @Column(FILE_NUM)
    public Integer getFileNum() {
        return fileNum==null?0:fileNum;
    }

    @Column(ADDRESS)
    public String getAddress() {
        return address;
    }

    @Column(LAT)
    public Long getLat() {
        return lat;
    }

    @Column(LON)
    public Long getLon() {
        return lon;
    }

    @Column(SHARE_URL)
    public String getShareURL() {
        return shareURL;
    }

    @Column(SHARE_TITLE)
    public String getShareTitle() {
        return shareTitle;
    }

    @Column(SHARE_DESC)
    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public ArrayList<GxZoneFileManage> getFileList() {
        return fileList;
    }

    public ArrayList<Reply> getReplyList() {
        return replyList;
    }

    public ArrayList<Reply> getReplyUpList() {
        return replyUpList;
    }

    public boolean isFavour() {
        return isFavour;
    }

    public boolean isToDay() {
        return isToDay;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public void setToTypeId(String toTypeId) {
        this.toTypeId = toTypeId;
    }

    public void setToType(String toType) {
        this.toType = toType;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setZoneType(GxZoneType zoneType) {
        this.zoneType = zoneType;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFileNum(Integer fileNum) {
        this.fileNum = fileNum;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(Long lat) {
        this.lat = lat;
    }

    public void setLon(Long lon) {
        this.lon = lon;
    }

    public void setFileList(ArrayList<GxZoneFileManage> fileList) {
        this.fileList = fileList;
    }

    public void setReplyList(ArrayList<Reply> replyList) {
        this.replyList = replyList;
    }

    public void setReplyUpList(ArrayList<Reply> replyUpList) {
        this.replyUpList = replyUpList;
    }

    public void setFavour(boolean favour) {
        isFavour = favour;
    }

    public void setToDay(boolean toDay) {
        isToDay = toDay;
    }
}
