/*
 * Sends handwritten formula data to the formula recognition endpoint and returns the raw response
 * text. Both methods build the same body and query and differ only in scheme and in which
 * HttpClientHelper call they use.
 */
package com.gardanex.handapi;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.HttpClientHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FormulaLanguage {

	public static String formulaDiscern(String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("data", data);
			// String.valueOf turns a null key or filter into the text "null" before encoding, so
			// URLEncoder never sees null. Any failure is printed and the method returns null.
			String url = "http://api.gardanex.com/rt/ws/v1/formula/hand/recg?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+HWServiceCode.FORMULA+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			resultData = HttpClientHelper.postData(url, paramJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String formulaDiscern4Https(String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("data", data);
			String url = "https://api.gardanex.com/rt/ws/v1/formula/hand/recg?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+HWServiceCode.FORMULA+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			resultData = HttpClientHelper.postData4Https(url, paramJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
}
