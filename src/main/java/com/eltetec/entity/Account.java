/*
 * Maps a public account to the ACCOUNT_INFO table through annotations on its getters: @Id on
 * getAccountId and @Column on every other getter, each naming a column through the String
 * constants at the end of the class. The setters are plain assignments. Every mapped field is a
 * nullable reference type except hasFocus, a public primitive that is also mapped, to the
 * HAS_FOCUS column, and starts as false.
 */
package com.eltetec.entity;

import com.eltetec.chat.publicaccount.PublicAccountCompanyType;
import com.eltetec.chat.publicaccount.PublicAccountState;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * The table name comes from TABLE_NAME, declared near the end of the class; a constant may be
 * referenced in an annotation before its declaration.
 */
@Entity(table = Account.TABLE_NAME)
public class Account implements Serializable {

    /**
     * Column name for the hasFocus flag; it is the only column constant declared at the top rather
     * than with the others.
     */
    public static final String HAS_FOCUS = "HAS_FOCUS";

    private String accountId;
    private String englishId;// 英文ID
    private String name;// 公众号名称
    private String intro;// 介绍
    private String phone;// 公司电话
    private String belongId;// 集团id
    private String belongName;// 集团名字
    private PublicAccountCompanyType type; // 公司类型
    private Date createDate; // 创建时间
    private String createUserId; // 创建人ID
    private String createUsername;// 创建人名字
    private PublicAccountState state; // 状态
    /**
     * Boolean wrappers, so an unknown value stays null instead of reading as false.
     */
    private Boolean autoFocus; // 是否默认自动关注true|false
    private Boolean canCancel; // 是否可以取消关注true|false
    private String logo;// logo

    /**
     * Public and primitive, so it can be changed directly as well as through setHasFocus, and it
     * never holds null.
     */
    public boolean hasFocus;

    @Id(value = ACCOUNT_ID)
    public String getAccountId() {
        return accountId;
    }

    @Column(value = ENGLISH_ID)
    public String getEnglishId() {
        return englishId;
    }

    @Column(value = NAME)
    public String getName() {
        return name;
    }

    @Column(value = INTRO)
    public String getIntro() {
        return intro;
    }

    @Column(value = PHONE)
    public String getPhone() {
        return phone;
    }

    @Column(value = BELONG_ID)
    public String getBelongId() {
        return belongId;
    }

    @Column(value = BELONG_NAME)
    public String getBelongName() {
        return belongName;
    }

    @Column(value = TYPE)
    public PublicAccountCompanyType getType() {
        return type;
    }

    @Column(value = CREATE_DATE)
    public Date getCreateDate() {
        return createDate;
    }

    @Column(value = CREATE_USERID)
    public String getCreateUserId() {
        return createUserId;
    }

    @Column(value = CREATE_USERNAME)
    public String getCreateUsername() {
        return createUsername;
    }

    @Column(value = STATE)
    public PublicAccountState getState() {
        return state;
    }

    @Column(value = AUTO_FOCUS)
    public Boolean getAutoFocus() {
        return autoFocus;
    }

    @Column(value = CAN_CANCEL)
    public Boolean getCanCancel() {
        return canCancel;
    }

    @Column(value = LOGO)
    public String getLogo() {
        return logo;
    }

    @Column(value = HAS_FOCUS)
    public boolean getHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEnglishId(String englishId) {
        this.englishId = englishId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public void setBelongName(String belongName) {
        this.belongName = belongName;
    }

    public void setType(PublicAccountCompanyType type) {
        this.type = type;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }

    public void setState(PublicAccountState state) {
        this.state = state;
    }

    public void setAutoFocus(Boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setCanCancel(Boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Column names used by the annotations above; changing a value here changes which database
     * column the matching getter maps to.
     */
    public static final String TABLE_NAME = "ACCOUNT_INFO";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final String ENGLISH_ID = "ENGLISH_ID";
    public static final String NAME = "NAME";
    public static final String INTRO = "INTRO";
    public static final String PHONE = "PHONE";
    public static final String BELONG_ID = "BELONG_ID";
    public static final String BELONG_NAME = "BELONG_NAME";
    public static final String TYPE = "TYPE";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String CREATE_USERID = "CREATE_USERID";
    public static final String CREATE_USERNAME = "CREATE_USERNAME";
    public static final String STATE = "STATE";
    public static final String AUTO_FOCUS = "AUTO_FOCUS";
    public static final String CAN_CANCEL = "CAN_CANCEL";
    public static final String LOGO = "LOGO";
}
