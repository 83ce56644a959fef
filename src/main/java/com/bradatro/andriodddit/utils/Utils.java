package com.bradatro.andriodddit.utils;

import android.content.Context;

public class Utils {
	/**
	 * Converts dip to pixels at the screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
