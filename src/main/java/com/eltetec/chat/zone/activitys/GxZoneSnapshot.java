/*
 * Gives an ImageView a reduced bitmap for a GxZoneFileManage, trying the thumbnail path first and
 * then the full file path. When neither decodes, the view gets the default zone picture. If the
 * server knows the file but it has no local path yet, a local file is created and
 * ZoneService.downloadFile is started on it.
 */
package com.eltetec.chat.zone.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.eltetec.chat.zone.ZoneService;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;

import java.io.File;
import java.util.UUID;

/**
 * Shows a small picture of a zone image: its thumbnail or the image itself when stored locally,
 * else the default picture while the image is fetched.
 */
public class GxZoneSnapshot {
	/**
	 * Both sides of the decoded bitmap are kept at or above this many pixels, as far as the source
	 * allows.
	 */
	private static final int SNAPSHOT_SIZE = 200;

	private Activity activity;
	private EltetecApplication application;

	private GxZoneSnapshot(Activity activity) {
		this.activity = activity;
		this.application = (EltetecApplication) activity.getApplicationContext();
	}

	public static GxZoneSnapshot newInstance(Activity activity) {
		return new GxZoneSnapshot(activity);
	}

	public void getSnapshot(ImageView imageView, GxZoneFileManage file) {
		Bitmap bitmap = null;
		if (file != null) {
			bitmap = decode(file.getThumbnailPath());
			if (bitmap == null) {
				bitmap = decode(file.getFilePath());
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.zone_default);
		// filePath is set before the download starts, so a later call for the same object skips
		// this branch. Each object therefore starts at most one download here, and until it lands
		// the default picture shows.
		if (file != null && file.getId() != null && file.getFileId() != null && file.getFilePath() == null) {
			try {
				File target = application.getFileService().creatZoneFile(file.getFileId());
				file.setFilePath(target.getAbsolutePath());
				ZoneService.getInstance(activity).downloadFile(file.getId(), file.getFileId(), file.getFilePath(),
						UUID.randomUUID());
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}
	}

	private Bitmap decode(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 200. A 1600x1200 image stops at
		// 4 and decodes at 400x300; a 300x300 image stays at 1.
		while (options.outWidth / (sample * 2) >= SNAPSHOT_SIZE && options.outHeight / (sample * 2) >= SNAPSHOT_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
