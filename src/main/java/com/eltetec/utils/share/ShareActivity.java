/*
 * Turns an ACTION_SEND intent from another app into an in-app share. Plain text becomes a
 * LinkShareInfo that is passed to ShareService.shareExteneralLink2Gx. An image stream is resolved
 * to a file path and passed to shareExteneralImg2Gx. The incoming intent is stored in a field
 * during onCreate, so the getter helpers can read its extras afterwards. Any resolved path that
 * canonicalises into the app's own data directory is not shared.
 */
package com.eltetec.utils.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.io.IOException;

public class ShareActivity extends BaseActivity {
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		if (intent == null)
			this.finish();

		String action = intent.getAction();
		String type = intent.getType();
		if (TextUtils.isEmpty(type) || !Intent.ACTION_SEND.equals(action)) {
			Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else if ("text/plain".equals(type)) {
			handleSendText();
		} else if (type.startsWith("image/")) {
			handleSendImage();
		}
	}

	public void handleSendImage() {
		// The image is shared only when the URI resolves to a non-empty path outside the app data
		// directory and that file exists.
		Uri imageUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String imgPath = ImUtils.uri2FilePath(this, imageUri);
			if (!TextUtils.isEmpty(imgPath) && !isPrivateAppFile(imgPath)) {
				File imageFile = new File(imgPath);
				if (imageFile.exists()) {
					ShareService.newShareService(this).shareExteneralImg2Gx(
							imgPath);
				}
			}

		}
	}

	public void handleSendText() {
		LinkShareInfo info = new LinkShareInfo();
		info.setUrl(getHttpUrl());
		info.setSubject(getSubject());
		info.setContent(getCount());
		info.setImgLocalUrl(getPhotoUrl());
		// The subject and URL are both required. The content and the local image may be null.
		if (TextUtils.isEmpty(info.getSubject())
				|| TextUtils.isEmpty(info.getUrl())) {
			this.finish();
		} else {
			ShareService.newShareService(this).shareExteneralLink2Gx(info);
		}
	}

	private String getPhotoUrl() {
		if (intent.hasExtra(Intent.EXTRA_STREAM)
				&& intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null && !TextUtils.isEmpty(ImUtils.uri2FilePath(this, imageUri))){
				String photoPath = ImUtils.uri2FilePath(this, imageUri);
				if (!isPrivateAppFile(photoPath)) {
					return photoPath;
				}
			}
		}
		
		return null;
	}

	private boolean isPrivateAppFile(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so a path such as
			// "/sdcard/../data/data/pkg/x" is compared by the place it really points to. Appending
			// the separator stops a sibling such as "/data/data/pkg2" from matching
			// "/data/data/pkg".
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDir)
					|| filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as private, so it is never shared.
			return true;
		}
	}

	private String getCount() {
		if (intent.hasExtra(Intent.EXTRA_TEXT)
				&& !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
			return intent.getStringExtra(Intent.EXTRA_TEXT);
		}
		return null;
	}

	/**
	 * The subject is looked up in order: EXTRA_TITLE, then EXTRA_SUBJECT, then "sms_body". The
	 * first non-empty value wins, and the result is null when none is set.
	 */
	private String getSubject() {
		String res = null;
		if (intent.hasExtra(Intent.EXTRA_TITLE)
				&& !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TITLE))) {
			res = intent.getStringExtra(Intent.EXTRA_TITLE);
		} else if (intent.hasExtra(Intent.EXTRA_SUBJECT)
				&& !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_SUBJECT))) {
			res = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		} else if (intent.hasExtra("sms_body")
				&& !TextUtils.isEmpty(intent.getStringExtra("sms_body"))) {
			res = intent.getStringExtra("sms_body");
		}
		return res;
	}

	/**
	 * An explicit "url" extra takes precedence. Otherwise the URL is cut out of EXTRA_TEXT, from
	 * the earlier of "http:" and "https:" to the end of the text.
	 */
	private String getHttpUrl() {
		if (intent.hasExtra("url")
				&& !TextUtils.isEmpty(intent.getStringExtra("url"))) {
			return intent.getStringExtra("url");
		}

		if (intent.hasExtra(Intent.EXTRA_TEXT)
				&& !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
			String coutent = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (!TextUtils.isEmpty(coutent)) {
				int start = coutent.indexOf("http:");
				int secureStart = coutent.indexOf("https:");
				if (start < 0 || (secureStart >= 0 && secureStart < start)) {
					start = secureStart;
				}
				if (start >= 0) {
					return coutent.substring(start, coutent.length());
				}
			}
		}
		return null;
	}
}
