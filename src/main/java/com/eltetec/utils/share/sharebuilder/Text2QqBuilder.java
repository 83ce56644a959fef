/*
 * Shares a plain text string to QQ: handle casts the data to String, puts it in a share Bundle as
 * the title along with a fixed target link, and passes the Bundle to the QQ SDK with a listener
 * whose callbacks are empty, so the outcome is never reported back.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.os.Bundle;

import com.eltetec.res.R;
import com.eltetec.utils.share.ShareBuilder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class Text2QqBuilder extends ShareBuilder {

	@Override
	protected void handle(Activity activity, Object data) {
		if (data == null) {
			return;
		}
		String sendTxt = (String) data;
		// A new SDK instance is created on every call, keyed by the app id string resource.
		Tencent mTencent = Tencent.createInstance(activity.getResources().getString(R.string.shareToQQAppid), activity.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", sendTxt);
		params.putString("targetUrl", "http://m.appsite.example");
		mTencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				//发送成功
			}

			@Override
			public void onError(UiError e) {
				//发送失败
			}

			@Override
			public void onCancel() {
				//取消发送
			}

	});
	}

}
