/*
 * Sends handwritten line data to the line recognition endpoint and returns the decoded answer.
 * Each call builds a JSON body with an empty uid, the language and the data, then picks a service
 * code from the language through getHandLineCode. It posts the request and Base64-decodes the
 * response into UTF-8 text. The two public methods differ only in HTTP versus HTTPS.
 */
package com.gardanex.handapi;

import android.util.Base64;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.HttpClientHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class HandLineLanguage {

	public static String lineDiscern(String language,String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("lang", language);
			paramJson.put("data", data);
			
			String url = "http://api.gardanex.com/rt/ws/v1/hand/line?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+getHandLineCode(language)+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			String result = HttpClientHelper.postData(url, paramJson.toString());
			// Flag 0 is Base64.DEFAULT. If the post yields nothing decodable, the exception lands
			// in the catch below and the method returns null.
			resultData = new String(Base64.decode(result,0), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String lineDiscern4Https(String language,String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("lang", language);
			paramJson.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/hand/line?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+getHandLineCode(language)+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			String result = HttpClientHelper.postData4Https(url, paramJson.toString());
			resultData = new String(Base64.decode(result,0), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	/**
	 * Falls back to the simplified Chinese code for null, empty or unknown values, and matches
	 * case-sensitively. For example, "chnt" gives HANDLINE_CHNT, while "EN" or "fr" give
	 * HANDLINE_CHNS.
	 */
	private static String getHandLineCode(String lang) {
		String serviceCode = HWServiceCode.HANDLINE_CHNS;
		if(lang == null || lang.equals("")){
			return serviceCode;
		}else{
			if(lang.equals("chns")){
				serviceCode = HWServiceCode.HANDLINE_CHNS;
			}else if(lang.equals("chnt")){
				serviceCode = HWServiceCode.HANDLINE_CHNT;
			}else if(lang.equals("en")){
				serviceCode = HWServiceCode.HANDLINE_EN;
			}
		}
		return serviceCode;
	}
	
	
}
