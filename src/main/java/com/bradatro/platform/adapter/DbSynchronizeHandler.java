/*
 * Reads local rows by query parameters and page window, and receives fetched rows to store.
 */
package com.bradatro.platform.adapter;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DbSynchronizeHandler {

	JSONArray getLocalData(Activity activity,JSONObject params,int start,int limit);
	
	void synchronizeObject(JSONArray data);
}
