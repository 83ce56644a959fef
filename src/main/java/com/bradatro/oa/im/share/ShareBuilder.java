/*
 * Sends text or a file through ACTION_SEND, either to this app's ShareActivity or to the WeChat or
 * QQ package. Both the payload and the target are chosen from the name of the ShareType constant.
 */
package com.bradatro.oa.im.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradatro.oa.im.imactivity.ShareActivity;

import java.io.File;

/**
 * 以系统分享（ACTION_SEND）发送文字或文件：到本应用时由 ShareActivity 接收，到微信、QQ 时交给其应用
 */
public class ShareBuilder {

	private static final String WX_PACKAGE = "com.tencent.mm";

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * object 为文字（text_*）或文件路径（file_*）
	 */
	public static void share(ShareType type, Activity activity, Object object) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null object becomes the text "null".
		String value = String.valueOf(object);
		// Names that start with text send plain text; all others treat the value as a file path.
		if (type.name().startsWith("text")) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, value);
			intent.putExtra(Intent.EXTRA_TEXT, value);
		} else {
			File file = new File(value);
			intent.setType("*/*");
			// The subject is only the file name, for example report.pdf for /sdcard/report.pdf.
			intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		// Names ending in gx go straight to ShareActivity, names ending in wx go to WeChat, and
		// anything else goes to QQ.
		if (type.name().endsWith("gx")) {
			intent.setClass(activity, ShareActivity.class);
		} else {
			intent.setPackage(type.name().endsWith("wx") ? WX_PACKAGE : QQ_PACKAGE);
		}
		activity.startActivity(intent);
	}
}
