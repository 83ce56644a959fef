/*
 * Hands an existing local file to another app by starting ACTION_SEND aimed at one fixed
 * component. The file goes in EXTRA_STREAM and the MIME type is a wildcard. Any exception from
 * starting the activity, such as ActivityNotFoundException when that component is absent, is
 * caught and printed.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.eltetec.utils.share.ShareBuilder;

import java.io.File;

public class File2QqBuilder extends ShareBuilder {

	@Override
	protected void handle(Activity activity, Object object) {
		if (object != null) {
			String filePath = (String) object;
			File fileInfo = new File(filePath);
			if (fileInfo.exists()) {
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					// Naming the component explicitly skips the system chooser and opens that
					// activity directly.
					ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
					share.setComponent(comp);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
					share.setType("*/*");
					activity.startActivity(share);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
