/*
 * Each request tags the view with its path and clears its image, then decodes a thumbnail on the
 * fixed pool. The result is set on the UI thread only if the tag still matches, so a view reused
 * for another path never shows an older request's image.
 */
package com.bradatro.oa.im.imutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.eltetec.utils.BitmapUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程池中加载本地图片缩略图并显示到 ImageView（视图已另作他用时不显示）
 */
public class SDCardImgLoader {

	/** 缩略图像素上限 */
	private static final int MAX_PIXELS = 128 * 128;

	private final Activity activity;

	private final ExecutorService pool;

	public SDCardImgLoader(Activity activity, int threads) {
		this.activity = activity;
		this.pool = Executors.newFixedThreadPool(threads);
	}

	public void RequestImg(final String path, final ImageView imageView) {
		imageView.setTag(path);
		imageView.setImageBitmap(null);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtil.createImageThumbnail(path, MAX_PIXELS, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null bitmap from a failed decode is still set, which leaves the view
						// empty.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
