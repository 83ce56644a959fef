/*
 * Runs one login as an AsyncTask: a progress dialog on the UI thread, then the network login on a
 * worker thread, then the outcome back on the UI thread. The background step stores any exception
 * in ex, and onPostExecute reads it to choose a branch. On failure the exception goes to
 * failureCallback. On success the credentials are saved to the "savepass" preferences and
 * DbHandler.handDb runs. A toast is shown and any open mainActivity is finished before success is
 * called. The dialog is always dismissed at the end.
 */
package com.bradatro.platform.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.DbHandler;
import com.bradatro.oa.util.ExceptionDialog;
import com.eltetec.utils.Md5Encode;
import com.bradatro.oa.widget.ImProgressDialog;

import org.json.JSONObject;

public class InvokeLoginTask extends AsyncTask<Void, Void, Void> implements IOaInterface {
    private Activity activity;
    private SharedPreferences check_prefeser;
    private String mUname;
    private String pwd;
    /**
     * Written only on the worker thread and read only in onPostExecute; AsyncTask makes the write
     * visible to the UI thread.
     */
    private Exception ex = null;
	private SuccessCallback<JSONObject> success;
	private FailureCallback failureCallback;
	private OaApplication mApp;
	
	/**
	 * 构造函数
	 * @param activity 调用Activity
	 * @param uname 用户名
	 * @param pwd	密码
	 * @param success 成功时处理函数
	 * @param failureCallback 失败时处理函数
	 */
	public InvokeLoginTask(Activity activity, String uname, String pwd, SuccessCallback<JSONObject> success, FailureCallback failureCallback){
        this.activity = activity;
        this.success = success;
        this.failureCallback = failureCallback;

        mApp = (OaApplication) this.activity.getApplication();
        check_prefeser = this.activity.getSharedPreferences("savepass", Activity.MODE_PRIVATE);
        
        mUname = uname;
        this.pwd = pwd;
	}
	
	private ImProgressDialog imProgressDialog;
	@Override
	protected void onPreExecute() {
        imProgressDialog = new ImProgressDialog(activity, "正在登陆");
        imProgressDialog.setCancelable(false);
        // Consuming the back key, together with setCancelable(false), keeps the user from
        // dismissing the dialog while the login runs.
        imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        imProgressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        try {
        	// The password is sent as an MD5 hash, while the plain value is what gets saved to
        	// preferences after success.
        	ServiceUtils.login(activity, "im.example", 8900, mUname, Md5Encode.encode(pwd));
        } catch (Exception e) {
            ex = e;
        }
        
        return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
        try {
            if (ex != null) {
                failureCallback.onFailure(ex);
            } else {
                // Credentials are stored only after a login with no exception, so a failed attempt
                // leaves earlier saved values unchanged.
                SharedPreferences.Editor editor = check_prefeser.edit();
                editor.putString("loginnname", mUname);
                editor.putString("pwd", pwd);
                editor.putString("PKL_ID", "Y");
                editor.commit();

                DbHandler.handDb(this.activity);
                ExceptionDialog.showToast(this.activity, "登录成功", "");
                try {
                    if (mApp.mainActivity != null) {
                        mApp.mainActivity.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The callback always gets null, not a JSONObject.
                success.onSuccess(null);
            }
        } catch (Exception e) {
        	e.printStackTrace();
		} finally {
	        try {
	        	// Checking isShowing avoids dismissing a dialog that is already gone; any error
	        	// from dismiss is printed and ignored.
	        	if( imProgressDialog != null && imProgressDialog.isShowing()){
	        		imProgressDialog.dismiss(); 
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
