/*
 * Scales a bitmap so that its larger side matches 960 and its smaller side 640, using one uniform
 * factor that keeps the aspect ratio. Portrait and landscape inputs are handled separately, and
 * images below both lower thresholds yield null. When scaling happens, the source bitmap is
 * recycled, so callers must use only the returned bitmap afterwards.
 */
package com.gardanex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;

public class PicConvert {

	private static final String TAG = "PicConvert";

	/**
	 * Target size, with width as the long side; portrait input swaps the roles.
	 */
	private static int baseWidth = 960;
	private static int baseHeight = 640;

	/**
	 * Lower thresholds: below both of them, no scaling is done.
	 */
	private static int miniWidth = 854;
	private static int miniHeight = 480;

	private static int ratio = 60;

	public static Bitmap convertSize(Bitmap bmp) throws IOException {
		Bitmap resultBmp = null;
		float m = 1;
		float srcExW = 0, srcExH = 0;
		float srcWidth = bmp.getWidth();
		float srcHeight = bmp.getHeight();

		Log.i(TAG, "the source size:" + srcWidth + "*" + srcHeight);
		if (srcHeight > srcWidth) {
			if (srcWidth >= baseHeight && srcHeight >= baseWidth) {

				srcExW = baseHeight / srcWidth;
				srcExH = baseWidth / srcHeight;

				// Taking the larger factor makes both sides reach at least the target, e.g.
				// 1280x2560 gives max(0.5, 0.375) = 0.5 and a 640x1280 result.
				if (srcExW > srcExH) {
					m = srcExW;
				} else {
					m = srcExH;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(m, m);
				resultBmp = Bitmap.createBitmap(bmp, 0, 0, (int) srcWidth,
						(int) srcHeight, matrix, true);
			} else if (srcWidth >= miniHeight || srcHeight >= miniWidth) {
				// Here the factor can exceed 1, e.g. 500x900 gives max(1.28, 1.067) = 1.28 and is
				// scaled up to 640x1152.
				srcExW = baseHeight / srcWidth;
				srcExH = baseWidth / srcHeight;

				if (srcExW > srcExH) {
					m = srcExW;
				} else {
					m = srcExH;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(m, m);
				resultBmp = Bitmap.createBitmap(bmp, 0, 0, (int) srcWidth,
						(int) srcHeight, matrix, true);
			} else {
				// too small to convert: leave the source bitmap untouched
				return resultBmp;
			}
		} else {
			// Square images take this branch, e.g. 1920x1280 gives max(0.5, 0.5) and a 960x640
			// result.
			if (srcWidth >= baseWidth && srcHeight >= baseHeight) {

				srcExW = baseWidth / srcWidth;
				srcExH = baseHeight / srcHeight;

				if (srcExW > srcExH) {
					m = srcExW;
				} else {
					m = srcExH;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(m, m);
				resultBmp = Bitmap.createBitmap(bmp, 0, 0, (int) srcWidth,
						(int) srcHeight, matrix, true);
			} else if (srcWidth >= miniWidth || srcHeight >= miniHeight) {
				srcExW = baseWidth / srcWidth;
				srcExH = baseHeight / srcHeight;

				if (srcExW > srcExH) {
					m = srcExW;
				} else {
					m = srcExH;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(m, m);
				resultBmp = Bitmap.createBitmap(bmp, 0, 0, (int) srcWidth,
						(int) srcHeight, matrix, true);
			} else {
				// too small to convert: leave the source bitmap untouched
				return resultBmp;
			}
		}

		// If createBitmap returns the source itself, it must not be recycled, since it is the
		// result.
		if (resultBmp != bmp && !bmp.isRecycled()) {
			bmp.recycle();
		}
		return resultBmp;
	}
}
