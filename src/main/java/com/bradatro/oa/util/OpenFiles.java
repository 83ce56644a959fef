/*
 * Builds ACTION_VIEW intents that ask another app to open a local file as a chosen MIME type. Each
 * public method only picks the type and delegates to view. view sets a file Uri from Uri.fromFile
 * and adds FLAG_ACTIVITY_NEW_TASK, so the intent can also be started from a non-Activity context.
 */
package com.bradatro.oa.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用其他应用打开文件的 Intent（ACTION_VIEW + 按文件种类的 MIME 类型）
 */
public class OpenFiles {

	private static Intent view(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		return intent;
	}

	public static Intent getHtmlFileIntent(File file) {
		return view(file, "text/html");
	}

	public static Intent getImageFileIntent(File file) {
		return view(file, "image/*");
	}

	public static Intent getPdfFileIntent(File file) {
		return view(file, "application/pdf");
	}

	public static Intent getTextFileIntent(File file) {
		return view(file, "text/plain");
	}

	public static Intent getAudioFileIntent(File file) {
		return view(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return view(file, "video/*");
	}

	public static Intent getWordFileIntent(File file) {
		return view(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return view(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return view(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getApkFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}
}
