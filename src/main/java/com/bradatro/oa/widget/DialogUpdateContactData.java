/*
 * A dialog that does not close on an outside touch. When its OK button is pressed, it fetches the
 * company contacts from the server and replaces the local copies. reqData calls GET_USERCONTACTS
 * through ServiceInvokers while showing the loading text. On success, JsonAnalysis.GetSyncContact
 * turns the reply into a map that handData saves. On failure, only a toast is shown and the dialog
 * stays open.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks whether to load the company contacts (departments and employees) from the server, and on
 * OK replaces the local ones with them.
 */
public class DialogUpdateContactData extends Dialog implements IOaInterface {
	private Activity activity;
	private OnContactLoadFinish onContactLoadFinish;

	public DialogUpdateContactData(Context context, OnContactLoadFinish onContactLoadFinish) {
		super(context);
		// The context must be an Activity or this cast throws; it is reused for the request, the
		// toasts and every save.
		activity = (Activity) context;
		this.onContactLoadFinish = onContactLoadFinish;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogupdatecontactdata);
		Button btnOk = (Button) findViewById(R.id.dialogupdatecontact_buttonok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqData();
			}
		});
	}

	private void reqData() {
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// GET_USERCONTACTS comes from IOaInterface, which the dialog implements for that constant;
		// the request body is null.
		serviceInvokers.invoke(activity, GET_USERCONTACTS, (JSONObject) null,
				activity.getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						handData(JsonAnalysis.GetSyncContact(ret, activity));
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable ex) {
						Log.d("Error", ex.toString());
						Toast.makeText(activity, "数据更新失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The map holds the departments under "dep" and the employees under "emp"; without both
	 * nothing is replaced.
	 */
	private void handData(HashMap<String, Object> map) {
		ArrayList<Department> depList = (ArrayList<Department>) map.get("dep");
		ArrayList<Employee> empList = (ArrayList<Employee>) map.get("emp");
		if (depList == null || empList == null) {
			Toast.makeText(activity, "数据更新失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Deleting before saving means the store then holds only what the server sent, with no old
		// rows merged in.
		ContactUtil.deleteAllContactData(activity);
		for (Department department : depList) {
			department.save(activity);
		}
		for (Employee employee : empList) {
			employee.save(activity);
		}
		// Runs only after every department and employee has been saved.
		ContactUtil.refreshDepartmentFromDb(activity);
		Toast.makeText(activity, "数据更新完成", Toast.LENGTH_LONG).show();
		// The dialog is dismissed before the listener runs; onContactLoadFinish must be non-null
		// or this call throws.
		dismiss();
		onContactLoadFinish.finish();
	}

	public interface OnContactLoadFinish {
		void finish();
	}
}
