/*
 * Runs one caller-supplied blocking call off the main thread and hands its string result or its
 * exception to a callback on the main thread. onPreExecute may show a progress dialog that cannot
 * be cancelled. doInBackground stores the outcome in successRet or exception. onPostExecute reads
 * those fields to pick a callback and then closes the dialog.
 */
package com.eltetec.utils.invoke.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eltetec.widgets.ImProgressDialog;

public class DefaultHttpInvoke extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String waitMsg;
	private Exception exception = null;
	private String successRet;
	private HttpFailureCallback failureCallback;
	private HttpSuccessCallback successCallback;
	private DoInBackground doInBackground;
	private ImProgressDialog imProgressDialog;

	public DefaultHttpInvoke(Context context, String waitMsg, DoInBackground doInBackground,
			HttpSuccessCallback successCallback, HttpFailureCallback failureCallback) {
		this.context = context;
		this.waitMsg = waitMsg;
		this.failureCallback = failureCallback;
		this.successCallback = successCallback;
		this.doInBackground = doInBackground;
	}

	@Override
	protected void onPreExecute() {
		// The dialog appears only for a non-empty wait message and an Activity context; with any
		// other context the task runs without one.
		if (!TextUtils.isEmpty(this.waitMsg)) {
			try {
				if (context instanceof Activity) {
					imProgressDialog = new ImProgressDialog(context, waitMsg);
					imProgressDialog.setCancelable(false);
					imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
					imProgressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// Without a failure callback, the success branch runs even after an exception, with
			// successRet still null.
			if (exception != null && failureCallback != null) {
				failureCallback.onFailure(exception);
			} else {
				successCallback.onSuccess(successRet);
			}
		} finally {
			// This sits in finally, so the dialog closes even when a callback throws.
			if (imProgressDialog != null && imProgressDialog.isShowing()) {
				imProgressDialog.dismiss();
			}
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			successRet = doInBackground.doInvoke();
		} catch (Exception e) {
			exception = e;
		}
		return null;
	}

}
