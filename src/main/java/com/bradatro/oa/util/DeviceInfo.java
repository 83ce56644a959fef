/*
 * Captures the device model, the OS release, the build increment and the app's version name once,
 * at construction, and keeps them as plain public fields.
 */
package com.bradatro.oa.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	public String deviceName;
	public String deviceOsVersion;
	public String clientVersionCode;
	public String systemVersion;

	public static DeviceInfo newDeviceInfo(Context ctx) {
		return new DeviceInfo(ctx);
	}

	public DeviceInfo(Context ctx) {
		// ConfigUtil supplies the version name, and String.valueOf turns it into text.
		clientVersionCode = String.valueOf(ConfigUtil.getVerName(ctx));
		deviceName = android.os.Build.MODEL;
		deviceOsVersion = "android " + android.os.Build.VERSION.RELEASE;
		systemVersion  = android.os.Build.VERSION.INCREMENTAL;
	}
}
