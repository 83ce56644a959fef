/*
 * Shares a link to QQ through the Tencent SDK. After checking that the LinkShareInfo has a URL and
 * a subject, it picks a local thumbnail path. It then fills a Bundle with title, summary, target
 * URL, image path and app name and calls shareToQQ. The listener ignores every outcome, and any
 * exception is logged.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class Link2QqBuilder extends ShareBuilder {
    @Override
    protected void handle(final Activity activity, Object bodyObj) {
        if(bodyObj == null || !(bodyObj instanceof LinkShareInfo)){
            return;
        }

        LinkShareInfo linkShareInfo = (LinkShareInfo)bodyObj;
        if(linkShareInfo.getUrl() == null || linkShareInfo.getSubject() == null){
            return;
        }

        String thumbLocImgPath = linkShareInfo.getImgLocalUrl();
        final EltetecApplication application = ((EltetecApplication)activity.getApplication());
        try {
        	// Fallback order: first the share's own local image; then the app_icon_small.jpg file
        	// from the file service, if it exists and is non-empty; otherwise the drawable is
        	// decoded, turned into bytes and saved, and the path returned by saveIconBitmap is
        	// used.
        	if(TextUtils.isEmpty(thumbLocImgPath)){
        		File file = application.getFileService().creatImPhotoIcon("app_icon_small.jpg");
				if(file.exists() && file.length()>0){
					thumbLocImgPath = file.getAbsolutePath();
				}else{
	        		Bitmap appIconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_small);
	        		byte[] appIconByte = FileUtils.bmpToByteArray(appIconBitmap, true);
	        		thumbLocImgPath = BitmapUtil.saveIconBitmap(application, "app_icon_small", appIconByte);
				}
        	}

            // A Tencent instance is created for each share from the QQ app id string resource.
            Tencent mTencent = Tencent.createInstance(activity.getResources().getString(R.string.shareToQQAppid),
                    activity.getApplicationContext());
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", linkShareInfo.getSubject());
            // A null or empty description is replaced by the subject, so the summary falls back to
            // the title text.
            params.putString("summary", TextUtils.isEmpty(linkShareInfo.getContent())? linkShareInfo.getSubject():linkShareInfo.getContent());
            params.putString("targetUrl", linkShareInfo.getUrl());
            params.putString("imageLocalUrl", thumbLocImgPath);
            params.putString("appName", activity.getResources().getString(R.string.app_name));
            // All three callbacks are empty, so success, cancel and error look the same, and
            // nothing reports back to the caller.
            mTencent.shareToQQ(activity, params, new IUiListener() {
				@Override
				public void onError(UiError uiError) {
				}
				@Override
				public void onComplete(Object response) {
				}
				@Override
				public void onCancel() {
				}
			});
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
