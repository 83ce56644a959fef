/*
 * Writes a throwable's message and stack trace to the debug log under two tags, and swallows any
 * failure from the logging itself.
 */
package com.bradatro.oa.util;

import android.util.Log;

public class LogUtil {
	
	public static void print(Throwable e) {
		try {
			Log.d("syrenia_log",e.getMessage(), e);
			Log.d("Feng",e.getMessage(), e);
		}catch (Exception e1) {
		}
	}

}
