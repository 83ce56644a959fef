/*
 * Shares a link to a WeChat chat session. It creates and registers an IWXAPI with the WeChat app
 * id, then checks that the LinkShareInfo has a URL and a subject. It builds a webpage message with
 * title, description and thumbnail bytes, and sends it as a SendMessageToWX request with scene
 * WXSceneSession.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Link2WxBuilder extends ShareBuilder {
    @Override
    protected void handle(final Activity activity, Object bodyObj) {
        // The API is created and registered before the body is checked, so registration happens
        // even when the share is then dropped.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
                activity.getResources().getString(R.string.shareToWXAppid), true);
        api.registerApp(activity.getResources().getString(R.string.shareToWXAppid));

        if(bodyObj == null || !(bodyObj instanceof LinkShareInfo)){
            return;
        }

        LinkShareInfo linkShareInfo = (LinkShareInfo)bodyObj;
        if(linkShareInfo.getUrl() == null || linkShareInfo.getSubject() == null){
            return;
        }

        try {
        	byte[] thumbBitmapData = null;
        	if(TextUtils.isEmpty(linkShareInfo.getImgLocalUrl())){// 如果缩略图为空, 默认使用应用图标
        		Bitmap appIconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_small);
        		thumbBitmapData = FileUtils.bmpToByteArray(appIconBitmap, true);
        	}else{
        		// A given local image is passed through BitmapUtil.compressFileToByte with
        		// argument 31 rather than read raw, and the returned bytes become the thumbnail.
        		thumbBitmapData = BitmapUtil.compressFileToByte(linkShareInfo.getImgLocalUrl(), 31);
        	}
            
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = linkShareInfo.getSubject();
            // The description falls back to the subject when the content is null or empty.
            msg.description = TextUtils.isEmpty(linkShareInfo.getContent())? linkShareInfo.getSubject():linkShareInfo.getContent();
            msg.thumbData = thumbBitmapData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The tag is "webpage" plus the current milliseconds, so requests get distinct tags
            // unless two are made within the same millisecond.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } catch (Exception e) {
            // Errors while building or sending the request are only logged.
            Logger.e(e.getMessage(), e);
        }
    }
}
