/*
 * Callbacks for a sign upload: record created with its id, then success or failure.
 */
package com.eltetec.functions.inoutsign;

public interface UploadSignInOutListener {
	/** 创建一个签到记录，返回签到id信息 */
	public void onSignCreate(String signId);
	/** 签到发送成功 */
	public void finish(String description);
	/** 签到发送失败 */
	public void fial(String description);
}
