/*
 * Posts a text string to the WeChat timeline. handle casts the data to String and registers the
 * app id from resources. It then wraps the text in a WXTextObject inside a WXMediaMessage and
 * sends one request with scene WXSceneTimeline. Null data returns before any SDK call.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;

import com.eltetec.res.R;
import com.eltetec.utils.share.ShareBuilder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Text2WxFriendsBuilder extends ShareBuilder {

	/**
	 * Replaced on every handle call and read nowhere else, so it holds no state between shares.
	 */
	private IWXAPI api;

	@Override
	protected void handle(Activity activity, Object data) {
		if (data == null) {
			return;
		}
		String sendTxt = (String) data;
		api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), activity.getResources().getString(R.string.shareToWXAppid), true);
		api.registerApp(activity.getResources().getString(R.string.shareToWXAppid));

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = sendTxt;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = sendTxt;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// The timeline scene is the only difference from Text2wxBuilder, which sends the same
		// message to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		api.sendReq(req);

	}

}
