/*
 * Stores one sign event in the SIGN_INOUT table and ties it to its parent Sign through SIGN_ID.
 * Each event records its time, place, x and y coordinates, a remark, an attached media file given
 * by path and by global id, and a SignType and a SignStatus. Every field is mapped through an
 * annotated getter, unlike Sign, where some fields have no column.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.inoutsign.SignStatus;
import com.eltetec.functions.inoutsign.SignType;

import java.io.Serializable;
import java.util.Date;

@Entity(table = SignInOut.TABLE_NAME)
public class SignInOut implements Serializable {

    public static final String TABLE_NAME = "SIGN_INOUT";

    public static final String ID = "ID";
    public static final String SIGN_ID = "SIGN_ID";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String SIGN_TYPE = "SIGN_TYPE";
    public static final String PLACE = "PLACE";
    public static final String SIGN_TIME = "SIGN_TIME";
    public static final String REMARK = "REMARK";
    public static final String X = "X";
    public static final String Y = "Y";
    public static final String FILE_ID = "FILE_ID";
    public static final String SIGN_STATUS = "SIGN_STATUS";

    /**
     * The key is a String, unlike Sign's Long key, so the two ids cannot be mixed up by type.
     */
    private String id;

    /**
     * Holds the owning Sign's signId with the same Long type, so the two values compare directly.
     */
    private Long signId;

    /**
     * The media file is kept both as a local path and as a global fileId; nothing here requires
     * both or keeps them in step.
     */
    private String filePath;
    private SignType signType;
    private String place;
    private Date signTime;
    private String remark;
    /**
     * The coordinates are Integer wrappers, so a missing position is null rather than 0,0;
     * unboxing them without a check throws.
     */
    private Integer x, y;
    private String fileId; // 全局媒体文件ID
    private SignStatus signStatus;

    @Id(ID)
    public String getId() {
        return id;
    }

    @Column(SIGN_ID)
    public Long getSignId() {
        return signId;
    }

    @Column(FILE_PATH)
    public String getFilePath() {
        return filePath;
    }

    @Column(SIGN_TYPE)
    public SignType getSignType() {
        return signType;
    }

    @Column(SIGN_STATUS)
    public SignStatus getSignStatus() {
        return signStatus;
    }

    @Column(PLACE)
    public String getPlace() {
        return place;
    }

    @Column(SIGN_TIME)
    public Date getSignTime() {
        return signTime;
    }

    @Column(REMARK)
    public String getRemark() {
        return remark;
    }

    @Column(X)
    public Integer getX() {
        return x;
    }

    @Column(Y)
    public Integer getY() {
        return y;
    }

    @Column(FILE_ID)
    public String getFileId() {
        return fileId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSignId(Long signId) {
        this.signId = signId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSignType(SignType signType) {
        this.signType = signType;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSignStatus(SignStatus signStatus) {
        this.signStatus = signStatus;
    }

}
