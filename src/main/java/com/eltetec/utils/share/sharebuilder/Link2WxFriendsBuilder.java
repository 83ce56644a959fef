/*
 * Shares a link to the WeChat timeline. The steps match the chat-session builder, except that the
 * request's scene is WXSceneTimeline.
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

public class Link2WxFriendsBuilder extends ShareBuilder {
    @Override
    protected void handle(final Activity activity, Object bodyObj) {
        // Registration happens before the body is checked, so it runs even when the share is then
        // dropped.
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
        		// argument 31 rather than read raw; with no image, the app icon bytes are used
        		// instead.
        		thumbBitmapData = BitmapUtil.compressFileToByte(linkShareInfo.getImgLocalUrl(), 31);
        	}

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = linkShareInfo.getSubject();
            // A null or empty content falls back to the subject, so the description is never left
            // blank while the subject has text.
            msg.description =  TextUtils.isEmpty(linkShareInfo.getContent())? linkShareInfo.getSubject():linkShareInfo.getContent();
            msg.thumbData = thumbBitmapData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The tag is "webpage" plus the current milliseconds, so it is distinct for each
            // request made in a different millisecond.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // This scene is the only difference from the chat-session builder and sends the link
            // to the timeline instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (Exception e) {
            // Any failure is only logged, and the user gets no feedback.
            Logger.e(e.getMessage(), e);
        }
    }
}
