/*
 * Starts the camera with an output file as soon as the screen is created. After a successful
 * capture it hands the file's path to ShareService to choose a destination, and it closes if the
 * camera returns anything else. The path is kept across a recreation, so the result can still find
 * the file.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.eltetec.utils.Logger;
import com.eltetec.utils.share.ShareService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo with the camera and then offers where to send it: a chat, the zone, a memo or
 * outside apps. Closes when the camera is cancelled.
 */
public class PhotoSendSelectActivity extends BaseActivity {
	private static final int OPEN_CAMERA = 2001;
	/**
	 * Absolute path of the file the camera writes to. It is set before the camera starts and
	 * restored from saved state.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			picPath = savedInstanceState.getString("picPath");
			// A recreated screen is still waiting for the camera's result, so it only restores the
			// path instead of opening the camera again.
			return;
		}
		try {
			// The file is named from the current time to the second, so each capture gets a new
			// name unless two start within the same second.
			File picFile = application.getFileService().creatImPhotoSendFile(
					new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
			picPath = picFile.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intent, OPEN_CAMERA);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			// Any failure in creating the file or starting the camera shows a short toast and
			// closes the screen.
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_CAMERA) {
			if (resultCode == RESULT_OK) {
				// On success the screen is not finished here.
				ShareService.newShareService(this).shareChatImg(picPath);
			} else {
				finish();
			}
		}
	}
}
