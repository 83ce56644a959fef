/*
 * Starts the card scan screen and decodes a card image through HWCloudManager off the main thread.
 * cardDecode shows a progress dialog, then in the background checks the IM connection, runs
 * recognition and parses the reply. Back on the main thread it calls one of hwCloudBack's methods
 * and dismisses the dialog.
 */
package com.eltetec.services.businesscard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eltetec.client.ImException;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.ImProgressDialog;
import com.gardanex.HWCloudManager;

public class HWCloudService {
	private Context context;
	private EltetecApplication application;
	/**
	 * Request code under which the calling activity's onActivityResult gets the scan screen's
	 * result.
	 */
	public static final int SCAN_SUCCESS = 11;

	public HWCloudService(Context context) {
		super();
		this.context = context;
		application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * 显示扫描界面
	 * @param activity
	 */
	public static void showCardScanActivity(Activity activity) {
		Intent intent =new Intent(activity,BusCardScanActivity.class);
		activity.startActivityForResult(intent,SCAN_SUCCESS);


	}
	
	/**
	 * 名片解析
	 * 
	 * @param path 文件路径
	 * @param hwCloudBack
	 */
	public void cardDecode(String path, final HWCloudBack hwCloudBack) {

		// A new manager is built on each call, using the key from string resources.
		final HWCloudManager hwCloudManagerBcard = new HWCloudManager(context, context.getResources().getString(R.string.hwkey));

		final String imgPath = path;
		new AsyncTask<Void, Void, Object>() {
			private Exception exception = null;
			private ImProgressDialog imProgressDialog;
			private HWCloudResultInfo info = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imProgressDialog = new ImProgressDialog(context, context.getResources().getString(R.string.card_decode));
				imProgressDialog.show();
			}
			@Override
			protected Object doInBackground(Void... params) {
				// Any failure is stored in exception instead of being thrown: no connection, a
				// code other than "0", or a throw such as a null parse result. onPostExecute then
				// reports it.
				try {
					boolean connected = application.getImService().isConnected();
					if (!connected) {
						exception = new ImException(context.getResources().getString(R.string.scan_card_fail_notconnect));
					} else {
						// Recognizes the image with the "chns" language setting and gets back a
						// JSON reply.
						String ret = hwCloudManagerBcard.cardLanguage("chns", imgPath);
						Gson gson = new Gson();
						info = gson.fromJson(ret, HWCloudResultInfo.class);
						if (!"0".equals(info.getCode())) {
							if (!TextUtils.isEmpty(info.getResult())) {
								exception = new ImException(context.getResources().getString(R.string.scan_card_fail) + info.getResult());
							} else {
								exception = new ImException(context.getResources().getString(R.string.scan_card_fail));
							}
						}
					}
				} catch (Exception e) {
					exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					if (exception != null) {
						hwCloudBack.fail(exception);
					} else {
						hwCloudBack.success(info);
					}
					if (info == null) {
						exception = new ImException(context.getResources().getString(R.string.scan_card_fail));
					}
				} finally {
					// In finally so the dialog closes even when a callback throws.
					imProgressDialog.dismissD();
				}
			}
		}.execute();
		// 异步操作

	}
}
