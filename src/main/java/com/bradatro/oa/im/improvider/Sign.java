/*
 * Holds one sign record from the Sign table at CONTENT_URI. It has getters and setters for the
 * stored columns and two in-memory links to SignInOut records.
 */
package com.bradatro.oa.im.improvider;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 签到签退实体
 * 
 * */
@Entity(table = "Sign", uriIdentity = 41, fields = { "_id", Sign.SIGNID,
		Sign.NAME, Sign.SIGNDATE, Sign.IMNUMBER, Sign.USERID,
		"userName" })
public class Sign implements Serializable {
	public static final String TABLE_NAME = "Sign";
	public static final String SIGNID = "signId";
	public static final String NAME = "name";
	public static final String SIGNDATE = "signDate";// 签到日期
	public static final String IMNUMBER = "imNumber";
	public static final String USERID = "userId";

	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	// The "userName" column is listed here and in @Entity but has no field in this class.
	public static final String[] PROJECTION = new String[] { "_id", SIGNID, NAME,
			SIGNDATE, IMNUMBER, USERID, "userName" };
	// A Long rather than a long, so an unset id stays null.
	private Long signId;// 签到ID
	private String name;// 姓名
	private Date signDate;// 签到日期
	private String imNumber;// IM号
	private String userId;// 用户ID

	/* 签到签退关联 */
	private SignInOut signIn;
	// signIn and signOut are not among the @Entity columns or PROJECTION. They exist only on the
	// object, and whatever code loads a Sign must fill them.
	private SignInOut signOut;

	public Long getSignId() {
		return signId;
	}

	public void setSignId(Long signId) {
		this.signId = signId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public SignInOut getSignIn() {
		return signIn;
	}

	public void setSignIn(SignInOut signIn) {
		this.signIn = signIn;
	}

	public SignInOut getSignOut() {
		return signOut;
	}

	public void setSignOut(SignInOut signOut) {
		this.signOut = signOut;
	}
}
