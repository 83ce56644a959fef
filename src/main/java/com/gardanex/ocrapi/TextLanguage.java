/*
 * Sends an image to the text recognition endpoint and returns the raw response. Like the card
 * client, it accepts a file path or a Bitmap and routes through postData or postData4Https, which
 * pick a code via getTextCode. Unlike the card client, it encodes the bitmap as is, without a
 * convertSize step. A null encoding short-circuits to a local JSON error with code 4140, and only
 * JSONException is caught.
 */
package com.gardanex.ocrapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.gardanex.common.HWServiceCode;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TextLanguage {
	
	public static String textDiscern(String language,String path,String key,String filter){
		String resultData = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns no bitmap; it only fills options with
			// the source dimensions used for the sample size.
			Bitmap bitmapData = BitmapFactory.decodeFile(path, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options,960, 640);
			// This is cleared so the second decode produces real pixels, subsampled by the factor
			// just computed.
			options.inJustDecodeBounds = false;
			bitmapData =  BitmapFactory.decodeFile(path, options);
			// The path variant sends the downsampled bitmap straight to the encoder. The Bitmap
			// variant below does no downsampling at all, so its size is whatever the caller
			// passed.
			String data = BitmapUtil.encodeBitmapData(bitmapData);
			if(data != null){
				resultData = postData(language,data,key,filter);
			}else{
				JSONObject json = new JSONObject();
				json.put("code", 4140);
				json.put("result", "picture data excerption");
				resultData = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String textDiscern(String language,Bitmap bitmap,String key,String filter){
		String resultData = null;
		try {
			String data = BitmapUtil.encodeBitmapData(bitmap);
			if(data != null){
				resultData = postData(language,data,key,filter);
			}else{
				JSONObject json = new JSONObject();
				json.put("code", 4140);
				json.put("result", "picture data excerption");
				resultData = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	/**
	 * This method is public, so it can be called with pre-encoded data. It throws JSONException
	 * and performs no error wrapping and no null check on data.
	 */
	public static String postData(String language,String data,String key,String filter) throws JSONException {
		JSONObject paramJson = new JSONObject();
		paramJson.put("uid", "");
		paramJson.put("lang", language);
		paramJson.put("color", "original");
		paramJson.put("image", data);
		String url = "http://api.gardanex.com/rt/ws/v1/ocr/text/recg?key="+Uri.encode(key)+"&code="+getTextCode(language)+"&whitelist="+Uri.encode(filter);
		String result = HttpClientHelper.postData(url, paramJson.toString());
		return result;
	}
	
	public static String textDiscern4Https(String language,String path,String key,String filter){
		String resultData = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmapData = BitmapFactory.decodeFile(path, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options,960, 640);
			options.inJustDecodeBounds = false;
			bitmapData =  BitmapFactory.decodeFile(path, options);
			String data = BitmapUtil.encodeBitmapData(bitmapData);
			if(data != null){
				resultData = postData4Https(language,data,key,filter);
			}else{
				JSONObject json = new JSONObject();
				json.put("code", 4140);
				json.put("result", "picture data excerption");
				resultData = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String textDiscern4Https(String language,Bitmap bitmap,String key,String filter){
		String resultData = null;
		try {
			String data = BitmapUtil.encodeBitmapData(bitmap);
			if(data != null){
				resultData = postData4Https(language,data,key,filter);
			}else{
				JSONObject json = new JSONObject();
				json.put("code", 4140);
				json.put("result", "picture data excerption");
				resultData = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	
	public static String postData4Https(String language,String data,String key,String filter) throws JSONException {
		JSONObject paramJson = new JSONObject();
		paramJson.put("uid", "");
		paramJson.put("lang", language);
		paramJson.put("color", "original");
		paramJson.put("image", data);
		String url = "https://api.gardanex.com/rt/ws/v1/ocr/text/recg?key="+Uri.encode(key)+"&code="+getTextCode(language)+"&whitelist="+Uri.encode(filter);
		String result = HttpClientHelper.postData4Https(url, paramJson.toString());
		return result;
	}


	/**
	 * Every branch here yields the same value because TEXT_CHNS, TEXT_CHNT and TEXT_EN are equal,
	 * so the choice does not change the request's code. The language still reaches the server
	 * through "lang". Null, empty or unknown values fall back to TEXT_CHNS.
	 */
	private static String getTextCode(String language) {
		String serviceCode = HWServiceCode.TEXT_CHNS;
		if(language == null||language.equals("")){
			return serviceCode;
		}else{
			if(language.equals("chns")){
				serviceCode = HWServiceCode.TEXT_CHNS;
			}else if(language.equals("chnt")){
				serviceCode = HWServiceCode.TEXT_CHNT;
			}else if(language.equals("en")){
				serviceCode = HWServiceCode.TEXT_EN;
			}
		}
		return serviceCode;
	}
}
