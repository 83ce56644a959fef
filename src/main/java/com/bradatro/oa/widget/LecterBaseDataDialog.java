/*
 * Confirmation dialog that refreshes lecturer reference data stored on the device. Pressing OK
 * runs DelDbData, which clears the source, status and type tables off the UI thread. Its
 * onPostExecute then requests each of the three codes through loadBaseData and closes the dialog.
 * Each successful response is parsed by JsonAnalysis according to its code and saved row by row
 * through the activity; a failure shows a short toast. Cancel just closes the dialog.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.LecterBaseSource;
import com.bradatro.oa.provider.LecterBaseStatus;
import com.bradatro.oa.provider.LecterBaseType;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 更新讲师基础数据
 */
public class LecterBaseDataDialog extends Dialog implements IOaInterface {

	/**
	 * Host used for resources, the content resolver, saving rows and toasts. The constructor casts
	 * its context to Activity, so passing any other Context throws ClassCastException.
	 */
	private Activity activity;
	private ConnectionService mService;

	public LecterBaseDataDialog(Context cont) {
		super(cont);
		mService = mService;
		activity = (Activity) cont;
		if (this == null) {
		} else {
			// Touches outside the dialog do not close it, but the back key still can, since the
			// dialog stays cancelable.
			this.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogloadbasedata);
		Button btnOk = (Button) findViewById(R.id.dialogLoadBaseData_buttonok);
		Button btnCancel = (Button) findViewById(R.id.dialogLoadBaseData_buttoncacel);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new DelDbData().execute();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (LecterBaseDataDialog.this == null) {
				} else {
					LecterBaseDataDialog.this.dismiss();
				}
			}
		});
	}

	/**
	 * Fetches one base-data category from crmGetTrainBaseData, sending {"type": code} with the
	 * loading string as the progress text. The code picks the parser and row class in onSuccess;
	 * any code other than the three handled gets a response, but nothing is saved.
	 */
	public void loadBaseData(final String code) {
		JSONObject parms = JsonHelper.toJsonObject("type", code);
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(activity, "crmGetTrainBaseData", parms, activity.getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.d("follow", jsonObject.toString());
				// A parse or save error is printed and ends the loop, so rows already saved stay
				// in the table.
				try {
					if (code.equals("CRM_TRAIN_TEACHER_TYPE")) {
						ArrayList<LecterBaseType> listType = JsonAnalysis.getLecturerType(jsonObject);
						for (LecterBaseType item : listType) {
							item.save(activity);
						}

					} else if (code.equals("CRM_TRAIN_COOPERATION_STATUS")) {
						ArrayList<LecterBaseStatus> listStatus = JsonAnalysis.getLecturerStatus(jsonObject);
						for (LecterBaseStatus item : listStatus) {
							item.save(activity);
						}
					} else if (code.equals("CRM_TRAIN_TEACHER_SOURCE")) {
						ArrayList<LecterBaseSource> listSource = JsonAnalysis.getLecturerSource(jsonObject);
						for (LecterBaseSource item : listSource) {
							item.save(activity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				Toast.makeText(activity, "数据更新失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public class DelDbData extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs before any loadBaseData call so the tables are empty when the new rows arrive.
		 * Delete errors are printed and the loads still start.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				ContentResolver contentResolver = activity.getContentResolver();
				contentResolver.delete(LecterBaseSource.CONTENT_URI, null, null);
				contentResolver.delete(LecterBaseStatus.CONTENT_URI, null, null);
				contentResolver.delete(LecterBaseType.CONTENT_URI, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// These start only after the deletes finish. The dialog is dismissed right after the
			// three requests are issued; the callbacks use activity rather than the dialog's
			// views.
			loadBaseData("CRM_TRAIN_TEACHER_TYPE");
			loadBaseData("CRM_TRAIN_TEACHER_SOURCE");
			loadBaseData("CRM_TRAIN_COOPERATION_STATUS");
			if (LecterBaseDataDialog.this == null) {
			} else {
				LecterBaseDataDialog.this.dismiss();
			}
		};

	}
}
