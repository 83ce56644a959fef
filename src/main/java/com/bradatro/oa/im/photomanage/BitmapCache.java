/*
 * displayBmp checks a path-keyed map of soft references and calls back at once on a hit. On a
 * miss, it decodes on a new thread, then stores the result and calls back on the main thread
 * through the handler. Writes to the map therefore happen only on the main thread.
 */
package com.bradatro.oa.im.photomanage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.eltetec.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 缩略图的生成与内存缓存（软引用，内存紧张时可回收）
 */
public class BitmapCache {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void imageLoad(View view, Bitmap bm, String sourceUrl);
	}

	public BitmapCache(Context context) {
	}

	/**
	 * 在后台生成缩略图后在主线程回调；已缓存的直接回调
	 */
	public void displayBmp(final View view, final String sourcePath, final int maxNumOfPixels, final boolean cut,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// The cache is keyed by path alone, so the same path requested with another maxNumOfPixels
		// or cut value returns the first cached bitmap. A cleared soft reference counts as a miss
		// and starts a new decode.
		SoftReference<Bitmap> reference = imageCache.get(sourcePath);
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(view, cached, sourcePath);
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap thumb = createImageThumbnail(sourcePath, maxNumOfPixels, cut);
				// A failed decode produces no callback at all.
				if (thumb == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(sourcePath, new SoftReference<Bitmap>(thumb));
						if (callback != null) {
							callback.imageLoad(view, thumb, sourcePath);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 像素数不超过 maxNumOfPixels 的缩略图，cut 为 true 时取中间的正方形
	 */
	public static Bitmap createImageThumbnail(String path, int maxNumOfPixels, boolean cut) {
		return BitmapUtil.createImageThumbnail(path, maxNumOfPixels, cut);
	}

	/**
	 * 取中间的正方形
	 */
	public static Bitmap cutBitMap(Bitmap bm) {
		return BitmapUtil.cutBitMap(bm);
	}

	/**
	 * 取顶部的正方形
	 */
	public static Bitmap cutTopBitMap(Bitmap bm) {
		int side = Math.min(bm.getWidth(), bm.getHeight());
		// For a 300x500 bitmap, side is 300 and the crop starts at x 0, y 0; for a 500x300 bitmap,
		// x is 100. Only wide images are centred horizontally.
		return Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, 0, side, side);
	}
}
