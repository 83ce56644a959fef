package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.eltetec.utils.Logger;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;

/**
 * Expects a String path of a picture and hands it to another app's share screen, named by its
 * package and activity.
 */
abstract class ImgSendBuilder extends ShareBuilder {

	private final String packageName;
	private final String activityName;

	ImgSendBuilder(String packageName, String activityName) {
		this.packageName = packageName;
		this.activityName = activityName;
	}

	@Override
	protected void handle(Activity activity, Object object) {
		if (object != null) {
			// The object must be a String; any other type throws ClassCastException here, outside
			// the try.
			File file = new File((String) object);
			// A missing file or a null object sends nothing and gives no feedback.
			if (file.exists()) {
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setComponent(new ComponentName(packageName, activityName));
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					share.setType("image/*");
					activity.startActivity(share);
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}
	}
}
