package com.eltetec.services.businesscard;

/**
 * Callback for a business card recognition result, run on the UI thread.
 */
public interface HWCloudBack {

	/**
	 * 识别成功
	 * @param hwCloudResultInfo 信息数据
	 */
	void success(HWCloudResultInfo hwCloudResultInfo);

	/**
	 *识别失败
	 * @param t
	 */
	void fail(Throwable t);
}
