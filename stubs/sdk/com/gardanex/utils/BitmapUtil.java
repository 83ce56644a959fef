// Stand-in for the OCR cloud SDK's BitmapUtil: prepares images for the recognition requests.
package com.gardanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** The image as Base64 of its JPEG bytes, or null when there is no image. */
	public static String encodeBitmapData(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
