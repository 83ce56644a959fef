/*
 * Builds the parameter maps for business-information queries and starts one BusManageAsyncTask per
 * query, and separately logs query usage through the app's own command channel. Each query method
 * puts its id or search fields, adds an appkey read from a string resource, and passes a fixed
 * endpoint to httpDataRequest2Bus, which shows a loading dialog; httpDataRequest2Bus2 runs the
 * same task without one. Results reach the caller only through the SuccessCallback on the UI
 * thread, after the task's own toast. logBuInfoQuery does not use these tasks and reports the
 * keyword, result count, a fixed query type and the device id.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工商查询Service类
 */
public class BusManageService {
	/**
	 * Used to build tasks, which need it for dialogs and toasts, and to read the appkey strings
	 * and the telephony service.
	 */
	private Context context;

	public BusManageService(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new instance on every call; instances share nothing but the context passed in.
	 */
	public static BusManageService getInstance(Context context) {
		return new BusManageService(context);
	}

	/**
	 * 
	 * @param url
	 *            请求地址
	 * @param map
	 *            参数
	 * @param successCallback
	 *            请求成功后方法回调
	 */
	public void httpDataRequest2Bus(String url, Map<String, String> map, SuccessCallback<JSONObject> successCallback) {
		// The non-empty wait message makes the task show a progress dialog when the context is an
		// Activity.
		BusManageAsyncTask busManageAsyncTask = new BusManageAsyncTask(context, url, "正在加载", successCallback);
		busManageAsyncTask.execute(map);
	}
	
	public void httpDataRequest2Bus2(String url, Map<String, String> map, SuccessCallback<JSONObject> successCallback) {
		// The empty wait message suppresses the dialog; the request, toast and callback are the
		// same as in httpDataRequest2Bus.
		BusManageAsyncTask busManageAsyncTask = new BusManageAsyncTask(context, url, "", successCallback);
		busManageAsyncTask.execute(map);
	}

	/**
	 * 
	 * @param province
	 *            省区编码
	 * @param keyword
	 *            关键字
	 * @param successCallback
	 *            (success,JSONObject)
	 */
	public void getDetailByNameOnline(String province, String keyword,
			SuccessCallback<JSONObject> successCallback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("province", province);
		map.put("keyword", keyword);
		// Every query carries an appkey from resources, and each endpoint reads its own key
		// resource.
		map.put("appkey", context.getString(R.string.onlineQueryKey));
		BusManageService.getInstance(context).httpDataRequest2Bus(BusUrl.DETAILBYNAMEONLINE, map, successCallback);
	}

	/**
	 * 
	 * @param keyId
	 *            公司id
	 * @param skip
	 *            分页偏移量
	 * @param successCallback
	 *            成功返回结果集
	 */
	public void searchInvestListCompany(String keyId, String skip,
			SuccessCallback<JSONObject> successCallback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", keyId);
		// The offset is sent exactly as the caller gives it; no paging arithmetic happens here.
		map.put("skip", skip);
		map.put("appkey", context.getString(R.string.nativeInvestListKey));
		BusManageService.getInstance(context).httpDataRequest2Bus(BusUrl.INVESTLISTBYID, map, successCallback);
	}

	/**
	 * 
	 * @param keyId
	 *            公司id
	 * @param skip
	 *            分页偏移量
	 * @param successCallback
	 *            成功返回结果集
	 */
	public void searchExceptionListCompany(String keyId, String skip,
			SuccessCallback<JSONObject> successCallback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", keyId);
		map.put("skip", skip);
		map.put("appkey", context.getString(R.string.executionListKey));
		BusManageService.getInstance(context).httpDataRequest2Bus(BusUrl.EXECUTIONLISTBYID, map, successCallback);
	}

	/**
	 * 
	 * @param keyId
	 *            公司id
	 * @param skip
	 *            分页偏移量
	 * @param successCallback
	 *            成功返回结果集
	 */
	public void searchLawsuitListCompany(String keyId, String skip,
			SuccessCallback<JSONObject> successCallback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", keyId);
		map.put("skip", skip);
		map.put("appkey", context.getString(R.string.nativeLawsuitListKey));
		BusManageService.getInstance(context).httpDataRequest2Bus(BusUrl.LAWSUITLISTBYID, map, successCallback);
	}

	/**
	 * 
	 * @param keyId 公司id
	 * @param successCallback 成功返回结果集
	 */
	public void searchLawsuitInfoCompany(String keyId,
			SuccessCallback<JSONObject> successCallback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", keyId);
		// The detail endpoint reuses the lawsuit-list key resource.
		map.put("appkey", context.getString(R.string.nativeLawsuitListKey));
		BusManageService.getInstance(context).httpDataRequest2Bus(BusUrl.GETLAWSUITDETAIL, map, successCallback);
	}
	
	public void logBuInfoQuery(String keyWord,Long resultCount){
	    String queryType="ANDROID";
	    JSONObject param = new JSONObject();
	    // Without phone-state permission getDeviceId throws SecurityException; it is caught below,
	    // so the log call still goes out with keyWord, resultCount and queryType but no
	    // terminalId.
	    try {
            param.put("keyWord", keyWord);
            param.put("resultCount", resultCount);
            param.put("queryType",queryType);
            param.put("terminalId", getDeviceId());
        } catch (JSONException e) {      
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } 
	    // The outcome is only logged: a true success flag and a failure each write a log line, and
	    // nothing reaches the caller.
	    Invoke invoke = new Invoke(context, null);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.logBuInfoQuery, param, new SuccessCallback<JSONObject>(){
            @Override
            public void onResult(JSONObject result) {
               try {
                if(result.getBoolean("success")){
                    Log.e("logInfoQuery", "操作成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        },new FailureCallback(){
            @Override
            public void onFailure(Throwable e) {
                Log.e("logInfoQuery", "操作失败");
            }       
        });
	}
	
	/**
     * 获取设备ＩＤ
     * 缺少android.permission.READ_PHONE_STATE 权限会异常
     */
	
    public String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns what TelephonyManager reports, which is null when the device has no such
        // identifier.
        String id = telephonyManager.getDeviceId();        
        return id;
    }
}
