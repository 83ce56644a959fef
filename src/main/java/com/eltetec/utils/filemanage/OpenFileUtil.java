package com.eltetec.utils.filemanage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eltetec.utils.FileUtils;

import java.io.File;

/**
 * Opens a file in an app that shows its type (any app when the type is unknown).
 */
public class OpenFileUtil {

	public static void openFile(Activity activity, File file) {
		String mimeType = FileUtils.getMimeType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null or empty type from getMimeType becomes the wildcard.
		intent.setDataAndType(Uri.fromFile(file), TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
		activity.startActivity(Intent.createChooser(intent, file.getName()));
	}
}
