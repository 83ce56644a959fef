/*
 * Holds one sign-in or sign-out record from the SignInOut table: a type, a place, a time, a
 * remark, x/y coordinates, an image path and a photo id. It has only getters and setters. Its
 * signId column has the same name and Long type as Sign's signId, and the column constants name
 * the same columns as @Entity and PROJECTION.
 */
package com.bradatro.oa.im.improvider;

import android.net.Uri;

import com.bradatro.oa.im.imenum.SignType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * 
 * 签到签退记录实体
 * 
 * */

@Entity(table = "SignInOut", uriIdentity = 42, fields = { "_id",
		SignInOut.SIGNINOUTID, SignInOut.SIGNID, SignInOut.SIGNTYPE,
		SignInOut.PLACE, SignInOut.SIGNTIME, SignInOut.REMARK, SignInOut.X,
		SignInOut.Y, SignInOut.FILEPATH, SignInOut.PHOTOID,
		"userName" })
public class SignInOut implements Serializable {
	public static final String TABLE_NAME = "SignInOut";
	public static final String SIGNINOUTID = "signInOutId";
	public static final String SIGNID = "signId";
	public static final String SIGNTYPE = "signType";
	public static final String PLACE = "place";
	public static final String SIGNTIME = "signTime";
	public static final String REMARK = "remark";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String FILEPATH = "filePath";
	public static final String PHOTOID = "photoId";

	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);

	// The order matches the @Entity field list; "userName" has no matching field here.
	public static final String[] PROJECTION = new String[] { "_id", SIGNINOUTID,
			SIGNID, SIGNTYPE, PLACE, SIGNTIME, REMARK, X, Y, FILEPATH, PHOTOID,
			"userName" };
	// This class has no conversion from the UUID ids or the SignType enum to column values, so
	// code that writes or reads rows must convert them itself.
	private UUID signInOutId;// 签到|签退ID
	private Long signId;// 签到ID
	private SignType signType;// 类型
	private String place;// 地点
	private Date signTime;// 时间
	private String remark;// 备注
	// Plain ints that default to 0 when never set, so an unset position cannot be told apart from
	// 0,0.
	private int x;// 坐标
	private int y;
	private String filePath;// 图片路径
	private UUID photoId;// 用户照片ID

	public UUID getSignInOutId() {
		return signInOutId;
	}

	public void setSignInOutId(UUID signInOutId) {
		this.signInOutId = signInOutId;
	}

	public Long getSignId() {
		return signId;
	}

	public void setSignId(Long signId) {
		this.signId = signId;
	}

	public SignType getSignType() {
		return signType;
	}

	public void setSignType(SignType signType) {
		this.signType = signType;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public Date getSignTime() {
		return signTime;
	}

	public void setSignTime(Date signTime) {
		this.signTime = signTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public UUID getPhotoId() {
		return photoId;
	}

	public void setPhotoId(UUID photoId) {
		this.photoId = photoId;
	}
}
