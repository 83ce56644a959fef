/*
 * Sends an existing local file to a chat session through the IWXAPI SDK. The app id is read from a
 * string resource and registered before the request is built. The message carries the file path, a
 * thumbnail made from the small app icon, and a title made of a prefix plus the file name.
 * Exceptions while building or sending are caught and printed.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.share.ShareBuilder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class File2WxBuilder extends ShareBuilder {

	@Override
	protected void handle(Activity activity, Object object) {
		if(object != null){
			String filePath = (String) object;
			File fileInfo = new File(filePath);
			if(fileInfo.exists()){
				IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), activity.getResources().getString(R.string.shareToWXAppid), true);
				api.registerApp(activity.getResources().getString(R.string.shareToWXAppid));
				try{
					WXFileObject localFile = new WXFileObject();
					localFile.setFilePath(filePath);
					WXMediaMessage msg = new WXMediaMessage(localFile);
					Bitmap thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_small);
					msg.thumbData = FileUtils.bmpToByteArray(thumbBmp, true);
					msg.title = "[文件]" + new File(filePath).getName();
					SendMessageToWX.Req request = new SendMessageToWX.Req();
					// The transaction is a prefix plus the current time in milliseconds, so
					// requests sent in different milliseconds get distinct ids.
					request.transaction = "file" + System.currentTimeMillis();
					request.message = msg;
					// WXSceneSession sends the message to a chat session.
					request.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(request);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
