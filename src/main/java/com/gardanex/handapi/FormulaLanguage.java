package com.gardanex.handapi;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

public class FormulaLanguage {

	public static String formulaDiscern(String data,String key,String filter){
		String resultData = null;
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("data", data);
			String url = "http://api.gardanex.com/rt/ws/v1/formula/hand/recg?key="+key+"&code="+HWServiceCode.FORMULA+"&whitelist="+filter;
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
			String url = "https://api.gardanex.com/rt/ws/v1/formula/hand/recg?key="+key+"&code="+HWServiceCode.FORMULA+"&whitelist="+filter;
			resultData = HttpClientHelper.postData4Https(url, paramJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
}
