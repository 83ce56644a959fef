/*
 * Stores one person's sign record for a date in the SIGN table, with name, IM number and user id.
 * Only the five getters that carry @Id or @Column are mapped. The sign-in and sign-out entries,
 * their states and their error times live only on the object. A SignInOut row refers back to this
 * record through its own SIGN_ID column, which has the same name and Long type as this key.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

@Entity(table = Sign.TABLE_NAME)
public class Sign implements Serializable {

    public static final String TABLE_NAME = "SIGN";

    public static final String SIGN_ID = "SIGN_ID";
    public static final String NAME = "NAME";
    public static final String SIGN_DATE = "SIGN_DATE";
    public static final String IM_NUMBER = "IM_NUMBER";
    public static final String USER_ID = "USER_ID";

    private Long signId;
    private String name; // 姓名
    private Date signDate; // 签到日期
    private String imNumber; // 签到人的IM号

    private String userId; // 签到人的用户信息

    /**
     * Sign-in and sign-out are separate SignInOut objects, each with its own time, place and
     * status; either stays null until it is set.
     */
    private SignInOut signIn;

    private SignInOut signOut;

    private PersonSignState signInState;
    /**
     * Error times are Long wrappers, so null means no value was set, which is different from zero.
     */
    private Long signInErrorTime;

    private PersonSignState signOutState;
    private Long signOutErrorTime;

    @Id(SIGN_ID)
    public Long getSignId() {
        return signId;
    }

    @Column(NAME)
    public String getName() {
        return name;
    }

    @Column(SIGN_DATE)
    public Date getSignDate() {
        return signDate;
    }

    @Column(IM_NUMBER)
    public String getImNumber() {
        return imNumber;
    }

    @Column(USER_ID)
    public String getUserId() {
        return userId;
    }

    /**
     * These getters carry no column annotation, so the links sit outside the SIGN mapping and hold
     * only what a caller sets.
     */
    public SignInOut getSignIn() {
        return signIn;
    }

    public SignInOut getSignOut() {
        return signOut;
    }

    public void setSignId(Long signId) {
        this.signId = signId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSignIn(SignInOut signIn) {
        this.signIn = signIn;
    }

    public void setSignOut(SignInOut signOut) {
        this.signOut = signOut;
    }

    public PersonSignState getSignInState() {
        return signInState;
    }

    public void setSignInState(PersonSignState signInState) {
        this.signInState = signInState;
    }

    public PersonSignState getSignOutState() {
        return signOutState;
    }

    public void setSignOutState(PersonSignState signOutState) {
        this.signOutState = signOutState;
    }

    public Long getSignInErrorTime() {
        return signInErrorTime;
    }

    public void setSignInErrorTime(Long signInErrorTime) {
        this.signInErrorTime = signInErrorTime;
    }

    public Long getSignOutErrorTime() {
        return signOutErrorTime;
    }

    public void setSignOutErrorTime(Long signOutErrorTime) {
        this.signOutErrorTime = signOutErrorTime;
    }

}
