// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is not installed here: the API it makes
// records each share request in sentRequests and answers false (not sent), as when the app is
// missing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sentRequests =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			// Always false, appId ignored; the WeChat SDK registers this id with WeChat.
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sentRequests.add(req);
				return false;
			}
		};
	}
}
