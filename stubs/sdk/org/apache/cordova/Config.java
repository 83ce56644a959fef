// Stand-in for Apache Cordova's Config: reads the app's Cordova settings; there are no plugins or
// settings here, so there is nothing to read.
package org.apache.cordova;

import android.app.Activity;

public class Config {
	/**
	 * Empty here; Cordova's Config.init parses the app's config.xml.
	 */
	public static void init(Activity activity) {
	}
}
