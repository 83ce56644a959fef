/*
 * Reads text assets and pulls optional fields out of JSON objects. When a key is absent, these
 * methods return fixed defaults instead of failing.
 */
package com.bradatro.oa.util;

import android.content.Context;

import com.bradatro.oa.http.BasicClientHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static String getJson(String aFile, Context aContext) {
		String responseJSON = "";
		try {
			InputStream in = aContext.getAssets().open(aFile);
			// BasicClientHelper converts the stream to text, and on IOException the empty string
			// set above is returned.
			responseJSON = BasicClientHelper.toString(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseJSON;
	}

	public static String saveGetString(JSONObject json, String param)
			throws JSONException {
		String temp = null;
		// An absent key gives null, while a present key is read through getString.
		if (json.has(param)) {
			temp = json.getString(param);
		}
		return temp;
	}

	public static int saveGetInt(JSONObject json, String param)
			throws JSONException {
		// The value -99 marks an absent key, and callers cannot tell it apart from a real -99. A
		// present but non-numeric value makes getInt throw JSONException.
		int temp = -99;
		if (json.has(param)) {
			temp = json.getInt(param);
		}
		return temp;
	}

}
