/*
 * Sends handwritten single or continuous character data to the single-character endpoint and
 * returns the Base64-decoded UTF-8 response. Unlike the line client, the body carries a "type" and
 * no language, and the language only chooses the service code through getHandSingleCode. The HTTP
 * and HTTPS methods are otherwise identical.
 */
package com.gardanex.handapi;

import android.util.Base64;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.HttpClientHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class HandSingleLanguage {

	public static String singleDiscern(String type,String language,String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("type", type);
			paramJson.put("data", data);
			
			String url = "http://api.gardanex.com/rt/ws/v1/hand/single?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+getHandSingleCode(language)+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			String result = HttpClientHelper.postData(url, paramJson.toString());
			// Any failure from URL encoding, posting or Base64 decoding is printed and yields
			// null, so callers must treat null as no result.
			resultData = new String(Base64.decode(result,0), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}

	public static String singleDiscern4Https(String type,String language,String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("uid", "");
			paramJson.put("type", type);
			paramJson.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/hand/single?key="+URLEncoder.encode(String.valueOf(key), "UTF-8")+"&code="+getHandSingleCode(language)+"&whitelist="+URLEncoder.encode(String.valueOf(filter), "UTF-8");
			String result = HttpClientHelper.postData4Https(url, paramJson.toString());
			resultData = new String(Base64.decode(result,0), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	/**
	 * Uses the same fallback as the line lookup. Null, empty, or any string other than exactly
	 * "chnt" or "en" selects HANDSINGLE_CHNS, for example "CHNT" or "jp".
	 */
	private static String getHandSingleCode(String lang) {
		String serviceCode = HWServiceCode.HANDSINGLE_CHNS;
		if(lang == null || lang.equals("")){
			return serviceCode;
		}else{
			if(lang.equals("chns")){
				serviceCode = HWServiceCode.HANDSINGLE_CHNS;
			}else if(lang.equals("chnt")){
				serviceCode = HWServiceCode.HANDSINGLE_CHNT;
			}else if(lang.equals("en")){
				serviceCode = HWServiceCode.HANDSINGLE_EN;
			}
		}
		return serviceCode;
	}
	
	
}
