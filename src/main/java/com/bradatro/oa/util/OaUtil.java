/*
 * Holds a Context so it can show a dialog that sends the user to the system wireless settings, and
 * it also offers a static check for an active, usable network. Typical use is to call
 * isNetworkAvailable and, when it returns false, call showWebSettingDialog on an instance.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.bradatro.oa.R;

/** 
 * 描述：特定的oa共用方法.
 * <p>
 * 
 */
public class OaUtil {
	
	/**
	 * ctx
	 */
	private Context mContext = null;

	/**
	 * 构造函数
	 * @param ctx 上下文
	 * @param token 未使用
	 */
	public OaUtil(Context ctx, String token) {
		this.mContext = ctx;
	}

    /**
     * 是否有网络
     * @param activity 上下文
     * @return 有可用网络时为 true
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or the active one reports it is not
        // available, and true otherwise.
        return !(networkinfo == null || !networkinfo.isAvailable());
    }
    
    //弹窗让用户设置网络
    public void showWebSettingDialog() {
		// mContext must be able to host a dialog, in practice an Activity. The positive button
		// opens the wireless settings, and the negative button only dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("手机没有设置网络，请开启网络")
				.setPositiveButton("设置网络",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mContext.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int sumthin) {
							}
						}).create().show();
	}
    


}
