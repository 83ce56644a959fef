/*
 * Converts between dp and pixels using the display density. dip2px rounds to the nearest pixel, so
 * 3 dp at density 1.5 gives 5 rather than 4.
 */
package com.bradatro.oa.util;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class PxUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static float px2dip(Context context, int pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().density;
	}
}
