/*
 * Runs one form-encoded POST to a business-information endpoint on a worker thread and hands the
 * parsed JSON to a callback on the UI thread. The constructor fixes the context, URL, wait message
 * and callback, and execute is called with one parameter map whose entries become the form fields.
 * onPreExecute may show a progress dialog, doInBackground sends the request and parses the reply,
 * and onPostExecute reads the status fields, shows a toast, passes the data object on and always
 * dismisses the dialog. The dialog field is the only state shared between the UI-thread steps.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImProgressDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 工商查询异步消息
 */
public class BusManageAsyncTask extends AsyncTask<Map<String, String>, Integer, JSONObject> {
	
	private Context context;
	private SuccessCallback<JSONObject> successCallback;
	/**
	 * Set only when onPreExecute shows a dialog and null otherwise, which onPostExecute checks
	 * before dismissing.
	 */
	private ImProgressDialog imProgressDialog;
	private String url;
	/**
	 * Null or empty means no progress dialog; the service passes an empty string for silent
	 * requests.
	 */
	private String waitMsg;

	public BusManageAsyncTask(Context context, String url, String msg, SuccessCallback<JSONObject> successCallback) {
		this.context = context;
		this.url = url;
		this.waitMsg = msg;
		this.successCallback = successCallback;
	}

	@Override
	protected void onPreExecute() {      
		if (!TextUtils.isEmpty(waitMsg)) {
			try {
			    // 排除不是activity的调用
			    if(context instanceof Activity){
    				imProgressDialog = ImProgressDialog.getInstance(context, waitMsg);
    		        imProgressDialog.setCancelable(true);
    		        imProgressDialog.show();  
			    }
            } catch (Exception e) {                
                e.printStackTrace();
            }
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected JSONObject doInBackground(Map<String, String>... params){
		// Stays null on an empty URL, a non-200 status or any exception, so onPostExecute receives
		// null in all those cases.
		JSONObject result = null;
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		HttpPost httpPost;
		HttpClient httpClient = null;
		
        BufferedInputStream instream = null;
        ByteArrayOutputStream content = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(url);

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// Only the first map passed to execute is read; calling execute with no map or a null
			// map throws inside the try and yields null.
			Set<String> keySet = params[0].keySet();
			for (String key : keySet) {
				formparams.add(new BasicNameValuePair(key, params[0].get(key)));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "utf-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);

			// Any other status leaves result null without reading the body.
			if ((response.getStatusLine().getStatusCode()) == 200) {
				// 得到返回数据
				HttpEntity httpEntity = response.getEntity();
                instream = new BufferedInputStream(httpEntity.getContent());
                content = new ByteArrayOutputStream();      
                   
                // The body is copied in 4096-byte chunks until read returns -1, then decoded as a
                // whole with the platform default charset and parsed as a JSON object.
                byte[] tmp = new byte[4096];
                int l;
                while ((l = instream.read(tmp)) != -1) {
                    content.write(tmp, 0, l);
                }
                result = new JSONObject(content.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // Streams and the connection manager are released whether or not the request
		    // succeeded; errors during cleanup are dropped so the result is still returned.
		    try {
		        if(instream != null)
		            instream.close();
                if (content != null)
                    content.close();
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
		}
		return result;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		try {
			JSONObject data = null;
			try {
				// A null result or a missing data, message or status key throws into the inner
				// catch, so the callback is not called in that case.
				if (!TextUtils.isEmpty(result.get("data").toString())) {
					data = result.getJSONObject("data");
				}
					String message = result.getString("message");
					int status = result.getInt("status");
					// For the listed status values the toast shows a fixed not-found text instead
					// of the server message; both branches pass data, which may be null, to the
					// callback.
					if (status == 101 || status == 102 || status == 205 || status == 206 || status == 207 || status == 208
							|| status == 209) {
						ToastUtil.showToast(context, 2, "没有找到该企业");
						successCallback.onResult(data);
					}else {
						successCallback.onResult(data);
						ToastUtil.showToast(context, 2, message);
					}
			} catch (Exception e) {               
				e.printStackTrace();
			}
		} finally {
			// Runs on every path, including the caught exceptions above, so the dialog does not
			// stay open.
			if (imProgressDialog != null && imProgressDialog.isShowing()) {
				imProgressDialog.dismiss();
			}
		}
	}

}
