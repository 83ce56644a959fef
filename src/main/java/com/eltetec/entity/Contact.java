/*
 * Maps a contact to the CONTACT table, with IM_NUMBER as the id and @Column on the getter of every
 * other stored field. Besides plain accessors it has two derived values: getGroupName and
 * getShowName choose a label from the workmate flag, department name, remark and nick name. The
 * check flag has no annotated getter, so it is not tied to a column here.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.utils.StringUtils;

import java.io.Serializable;

/**
 * 联系人
 */
@Entity(table = Contact.TABLE_NAME)
public class Contact implements Serializable {

    /**
     * Has only isCheck and setCheck, neither of them annotated.
     */
    private boolean check;

    // IM帐号
    private String imNumber;
    // 姓名
    private String name;
    // 单位名称
    private String departmentName;
    // 个人签名
    private String sign;
    // 单位imNumber
    private String companyImnumber;
    // 移动电话
    private String mobile;
    // 邮箱
    private String email;
    // 备注
    private String remark;
    // 是否有效
    private Boolean valid;
    // 是否单位同事
    private Boolean workmate;
    // 是否是好友
    private Boolean friend;
    // 头像标识码
    private String photoHash;
    // 昵称
    private String nickName;
    // headLetter
    private String headLetter;
    // 公开个人联系方式
    private Boolean visibiliContactInfo;

    /**
     * The IM number is the key column of the CONTACT table.
     */
    @Id(value = IM_NUMBER)
    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    @Column(value = NAME)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(value = DEPT_NAME)
    public String getDepartmentName() {
        return departmentName;
    }

    @Column(value = SIGN)
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Column(value = COMPANY_IMNUMBER)
    public String getCompanyImnumber() {
        return companyImnumber;
    }

    public void setCompanyImnumber(String companyImnumber) {
        this.companyImnumber = companyImnumber;
    }

    @Column(value = MOBILE)
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Column(value = EMAIL)
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Column(value = REMARK)
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Column(value = VALID)
    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    @Column(value = WORKMATE)
    public Boolean getWorkmate() {
        return workmate;
    }

    public void setWorkmate(Boolean workmate) {
        this.workmate = workmate;
    }

    @Column(value = FRIEND)
    public Boolean getFriend() {
        return friend;
    }

    public void setFriend(Boolean friend) {
        this.friend = friend;
    }

    @Column(value = PHOTO_HASH)
    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String photoHash) {
        this.photoHash = photoHash;
    }

    @Column(value = NICK_NAME)
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Column(value = HEAD_LETTER)
    public String getHeadLetter() {
        return headLetter;
    }

    public void setHeadLetter(String headLetter) {
        this.headLetter = headLetter;
    }

    @Column(value = VISIBILI_CONTACT_INFO)
    public Boolean getVisibiliContactInfo() {
        // A stored null reads as false while the field keeps null, so setVisibiliContactInfo(null)
        // followed by this getter gives false, not null.
        return visibiliContactInfo == null ? false : visibiliContactInfo;
    }

    public void setVisibiliContactInfo(Boolean visibiliContactInfo) {
        this.visibiliContactInfo = visibiliContactInfo;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * 取得联系人所属的群组
     * 
     * @return 群组名称
     */
    public String getGroupName() {
        // workmate must be non-null here because it is unboxed. Example: workmate true with
        // departmentName "Sales" gives "Sales"; workmate false gives the fixed label "好友" whatever
        // the department.
        return workmate ? departmentName : "好友";
    }

    /**
     * 名称 同事以name为准，如果不是同事但是是好友，则以备注为准
     * 
     * @return
     */
    public String getShowName() {
        // Same non-null precondition on workmate. A workmate shows name; anyone else shows remark
        // unless StringUtils.isEmpty reports it empty, and then nickName. Example: workmate false,
        // remark null, nickName "nick" gives "nick".
        if (workmate) {
            return name;
        } else {
            return StringUtils.isEmpty(remark) ? nickName : remark;
        }
    }

    /**
     * Column names used by the annotations above; changing a value here changes which column a
     * getter maps to.
     */
    public static final String TABLE_NAME = "CONTACT";
    public static final String IM_NUMBER = "IM_NUMBER";
    public static final String NAME = "NAME";
    public static final String DEPT_NAME = "DEPT_NAME";
    public static final String COMPANY_IMNUMBER = "COMPANY_IMNUMBER";
    public static final String MOBILE = "MOBILE";
    public static final String EMAIL = "EMAIL";
    public static final String REMARK = "REMARK";
    public static final String VALID = "VALID";
    public static final String WORKMATE = "WORKMATE";
    public static final String FRIEND = "FRIEND";
    public static final String PHOTO_HASH = "PHOTO_HASH";
    public static final String NICK_NAME = "NICK_NAME";
    /**
     * The constant is HEAD_LETTER, but the column string it holds has no underscore.
     */
    public static final String HEAD_LETTER = "HEADLETTER";
    public static final String VISIBILI_CONTACT_INFO = "VISIBILI_CONTACT_INFO";
    public static final String SIGN = "SIGN";
}
