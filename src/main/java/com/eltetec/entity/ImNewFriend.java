/*
 * Holds one IM_NEW_FRIEND row keyed by IM number: a NewFriendState, nickname, remark, photo bytes,
 * mobile number, unread flag and NewFriendIncomingType. Each getter carries its column constant
 * and setters only assign, so the bean only carries values between the data layer and callers.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.newfriend.NewFriendIncomingType;
import com.eltetec.functions.newfriend.NewFriendState;

import java.io.Serializable;

@Entity(table = ImNewFriend.TABLE_NAME)
public class ImNewFriend implements Serializable {

	public static final String TABLE_NAME = "IM_NEW_FRIEND";
	public static final String IM_NUMBER = "IM_NUMBER";
	public static final String STATE = "STATE";
	public static final String NICK_NAME = "NICK_NAME";
	public static final String REMARK = "REMARK";
	public static final String PHOTO = "PHOTO";
	public static final String MOBILE = "MOBILE";
	/**
	 * The column constant is UN_READ while the field and accessors are named unread; the
	 * annotation on the getter decides the column.
	 */
	public static final String UN_READ = "UN_READ";
	public static final String INCOMING_TYPE = "INCOMING_TYPE";

	private String imNumber;// IMnumber
	private NewFriendState state;// 状态
	private String nickName;
	private String remark;
	/**
	 * The array is stored and returned by reference, not copied, so a caller that changes the
	 * bytes after setPhoto or getPhoto changes this entity's photo as well.
	 */
	private byte[] photo;
	private String mobile;// 手机号
	/**
	 * Boxed, so the unread flag can be null as well as true or false.
	 */
	private Boolean unread;// 未读状态
	private NewFriendIncomingType incomingType;// 来源类别

	@Id(IM_NUMBER)
	public String getImNumber() {
		return imNumber;
	}

	@Column(STATE)
	public NewFriendState getState() {
		return state;
	}

	@Column(NICK_NAME)
	public String getNickName() {
		return nickName;
	}

	@Column(REMARK)
	public String getRemark() {
		return remark;
	}

	@Column(PHOTO)
	public byte[] getPhoto() {
		return photo;
	}

	@Column(MOBILE)
	public String getMobile() {
		return mobile;
	}

	@Column(UN_READ)
	public Boolean getUnread() {
		return unread;
	}

	@Column(INCOMING_TYPE)
	public NewFriendIncomingType getIncomingType() {
		return incomingType;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public void setState(NewFriendState state) {
		this.state = state;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUnread(Boolean unread) {
		this.unread = unread;
	}

	public void setIncomingType(NewFriendIncomingType incomingType) {
		this.incomingType = incomingType;
	}

}
