/*
 * Shares web pages, text and files to WeChat, QQ and an in-app target. The constructor registers
 * this app with the WeChat SDK using the app id from resources, and that `api` is later used by
 * shareUrl2WX. shareUrl2QQ builds a fresh Tencent instance on each call. The text and file methods
 * do not share anything directly: they open an ImSimpleDialog whose items each call
 * ShareBuilder.share with a ShareType for the chosen target.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imwedgit.ImSimpleDialog;
import com.bradatro.oa.im.share.ShareBuilder;
import com.bradatro.oa.im.share.ShareType;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareService {
    /**
     * Created and registered once per ShareService, so every WeChat request from this instance
     * goes through the same registration.
     */
    private IWXAPI api;
    private Activity activity;

    /**
     * The only way to obtain an instance, since the constructor is private.
     */
    public static ShareService newShareService(Activity activity) {
        return new ShareService(activity);
    }

    private ShareService(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), activity.getResources().getString(R.string.shareToWXAppid), true);
        // Registration must happen before sendReq; it is done here so that any later shareUrl2WX
        // call can send straight away.
        api.registerApp(activity.getResources().getString(R.string.shareToWXAppid));
    }

    /**
     * 分享网页到qq
     */
    public void shareUrl2QQ(final String url, String title, String summary, String thumbLocImgPath) throws Exception {
        Tencent mTencent = Tencent.createInstance(activity.getResources().getString(R.string.shareToQQAppid), activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        // Takes a local file path for the thumbnail, whereas the WeChat variant takes the image
        // bytes directly.
        params.putString("imageLocalUrl", thumbLocImgPath);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        mTencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 分享网页到微信
     */
    public void shareUrl2WX(String url, String title, String summary, byte[] thumbLocImgByte) throws Exception {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        msg.thumbData = thumbLocImgByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix keeps the transaction id distinct for each request from this
        // device.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a single chat rather than to a public timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享文本
     */
    public void shareTxt(List<ImSimpleDialog.Item> items, final String body) {
        // A null list shows no dialog. Otherwise the caller's list is changed in place, with the
        // three default targets appended after the caller's own items.
        if (items != null) {
            items.addAll(getDefaultTextShareItems(body));
            // The shared text itself is used as the dialog title.
            new ImSimpleDialog(activity, body).createItems(items).showD();
        }
    }

    /**
     * 显示默认分享列表
     */
    public void shareTxt(final String body) {
        // Does nothing for a null activity or empty text, so no empty dialog is ever opened.
        if (activity == null || TextUtils.isEmpty(body)) return;
        new ImSimpleDialog(activity, body).createItems(getDefaultTextShareItems(body)).showD();
    }

    /**
     * Builds the in-app, WeChat and QQ entries in that order. Each click passes the captured text
     * to ShareBuilder with the matching text ShareType.
     */
    private List<ImSimpleDialog.Item> getDefaultTextShareItems(final String body) {
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_gx), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.text_2_gx, activity, body);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_wx), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.text_2_wx, activity, body);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_qq), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.text_2_qq, activity, body);
            }
        }));
        return items;
    }

    /**
     * 通过文件路径分享
     */
    public void shareFile(final String filePath) {
        // The file must exist when the dialog opens. Each item captures the path, so a file
        // removed later is only noticed by ShareBuilder.
        if (activity == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) return;
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_gx), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.file_2_gx, activity, filePath);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_wx), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.file_2_wx, activity, filePath);
            }
        }));
        items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_to_qq), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBuilder.share(ShareType.file_2_qq, activity, filePath);
            }
        }));
        new ImSimpleDialog(activity, activity.getResources().getString(R.string.share_to)).createItems(items).showD();
    }
}
