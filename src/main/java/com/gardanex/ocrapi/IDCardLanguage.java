/*
 * Posts an already encoded ID card image to the ID card recognition endpoint with the fixed IDCARD
 * code and returns the raw response. The HTTP method also sends empty lang and color fields, while
 * the HTTPS method sends only uid and image.
 */
package com.gardanex.ocrapi;

import android.net.Uri;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardLanguage {

	public static String idCardDiscern(String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("lang", "");
			paramJson.put("color", "");
			paramJson.put("image", data);
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/idcard/recg?key="+Uri.encode(key)+"&code="+HWServiceCode.IDCARD+"&whitelist="+Uri.encode(filter);
			resultData = HttpClientHelper.postData(url, paramJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String idCardDiscern4Https(String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("image", data);
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/idcard/recg?key="+Uri.encode(key)+"&code="+HWServiceCode.IDCARD+"&whitelist="+Uri.encode(filter);
			resultData = HttpClientHelper.postData4Https(url, paramJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	
}
