/*
 * Reads this app's version name and code from the package manager, using the fixed package name.
 */
package com.bradatro.oa.util;

import android.content.Context;

public class ConfigUtil {

	/**
	 * 包名
	 */
	private static final String PACKAGE_NAME = "com.bradatro.oa";

	/**
	 * 获取配置文件中的APP版本名称
	 */
	public static String getVerName(Context context) {
		// Returned unchanged when the lookup throws; getVerCode falls back to -1 in the same way.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(PACKAGE_NAME,
					0).versionName;
		} catch (Exception e) {
		}
		return verName;
	}


	/**
	 * 获取配置文件中的APP版本Code
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(PACKAGE_NAME,
					0).versionCode;
		} catch (Exception e) {
		}
		return verCode;
	}
	
	
}
