/*
 * Plain holder for a user id, a password and a random code, built empty or all at once. The
 * accessors keep the m prefix, as in getmUid, so bean tools see properties named mUid, mPwd and
 * mRndCode.
 */
package com.bradatro.oa.model;

public class UserLogin {
	
	private String mUid;
	private String mPwd;
	private String mRndCode;
	
	public UserLogin(){
		
	}
	
	
	public UserLogin(String mUid, String mPwd, String mRndCode) {
        this.mUid = mUid;
        this.mPwd = mPwd;
        this.mRndCode = mRndCode;
	}


	public String getmUid() {
		return mUid;
	}
	public void setmUid(String mUid) {
		this.mUid = mUid;
	}
	public String getmPwd() {
		return mPwd;
	}
	public void setmPwd(String mPwd) {
		this.mPwd = mPwd;
	}
	public String getmRndCode() {
		return mRndCode;
	}
	public void setmRndCode(String mRndCode) {
		this.mRndCode = mRndCode;
	}
	@Override
	public String toString() {
		return "UserLogin [mUid=" + mUid + ", mPwd=" + mPwd + ", mRndCode="
				+ mRndCode + "]";
	}
}
