/*
 * Creates employee accounts for contacts the user picks. onCreate opens ContactsListActivity at
 * once, and the add button opens it again. Each time, the current selection is passed as
 * "selectList", and the returned list replaces mData and is shown in the list. The confirm button
 * sends one "addUser" call per contact through ServiceInvokers while a progress dialog is shown.
 * The callbacks count results in userAddSuccCount and userAddFailCount. When the two counts
 * together reach mData.size(), the dialog is closed. The activity then either finishes with
 * RESULT_OK or shows how many accounts failed.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.model.MyDialogContact;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddUserActivity extends BaseActivity {

	public static final int ADDUSERACTIVITY = 1002;

	private AddUserAdapter mAdapter;

	private ArrayList<MyDialogContact> mData;

	private ListView mListView;

	/**
	 * These counters are shared by all the asynchronous callbacks of one confirm press, and
	 * addUser resets them at the start.
	 */
	private int userAddSuccCount, userAddFailCount;

	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_addusers);
		initView();
		try {
			Intent intent = new Intent(this, ContactsListActivity.class);
			Bundle bundle = new Bundle();
			// initView has already run, so mData is an empty list here rather than null.
			bundle.putSerializable("selectList", mData);
			intent.putExtras(bundle);
			startActivityForResult(intent, ContactsListActivity.CONTACTSLISTACTIVITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择员工");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("完成");
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // With no contacts selected, the confirm button does nothing.
						 if(mData!=null&&mData.size()!=0){
							 addUser();
						 }
					}
				});

		((Button) findViewById(R.id.activity_addusers_add))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(AddUserActivity.this,
									ContactsListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("selectList", mData);
							intent.putExtras(bundle);
							startActivityForResult(intent, ContactsListActivity.CONTACTSLISTACTIVITY);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		mListView = (ListView) findViewById(R.id.activity_addusers_listView);
		mData = new ArrayList<MyDialogContact>();
		mAdapter = new AddUserAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}

	private void addUser() {
		// The last argument makes the dialog non-cancelable, so it stays up until addUser(boolean)
		// or the catch below dismisses it.
		pd = ProgressDialog.show(AddUserActivity.this, null, getResources()
				.getString(R.string.loading), true, false);
		userAddSuccCount = userAddFailCount = 0;
		try {
			// The requests are all started without waiting, and their callbacks can arrive in any
			// order.
			for (MyDialogContact item : mData) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", item.getcName());
				// Every account is created with SexEnum.Male, whatever the contact is.
				jsonObject.put("sex", SexEnum.Male.toString());
				jsonObject.put("mobile", item.getMobileNum());
				
				ServiceInvokers serviceInvokers=new ServiceInvokers();
				serviceInvokers.invoke(this, "addUser", jsonObject, null, new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						 try{
		                 	 // Only a response whose "success" is true is counted as a success.
		                 	 if(ret.has("success") && ret.getBoolean("success")){
		                 		addUser(true);
		                 	 }
		                 } catch(Exception e) {
		                 	e.printStackTrace();
		                 }
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// A failed request counts toward the total in the same way as a success,
						// so a mixed batch still finishes.
						addUser(false);
						Log.d("Error", e.toString());
                    	ToastUtil.showToast(AddUserActivity.this, 1, e.getMessage());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Otherwise the dialog is closed once every request has reported back
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private void addUser(boolean success) {
		try {
			if (success) {
				userAddSuccCount++;
			} else {
				userAddFailCount++;
			}
			// For example, with 3 contacts, 2 successes and 1 failure, the sum 3 equals the size,
			// so the dialog closes and the failure count 1 is reported.
			if (userAddSuccCount + userAddFailCount == mData.size()) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Only a batch with no failures finishes directly with RESULT_OK.
				if (userAddFailCount == 0) {
					ToastUtil.showToast(AddUserActivity.this, 1,
							getResources().getString(R.string.add_user_success));
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					initDialogView(userAddFailCount + "个员工帐号新增失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable notice containing msg. Confirming it also finishes with RESULT_OK, so
	 * the caller is told the batch finished even when some accounts failed.
	 */
	public void initDialogView(String msg) {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView
						.setTitle("账户新增提示");
		dialogView.getTextTitle().setText(msg);
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
		// Only the confirm button is offered, so the dialog can be left only through the handler
		// above.
		dialogView.getBtnCancel().setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_CANCELED, getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ContactsListActivity.CONTACTSLISTACTIVITY:
				try {
					ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data
							.getSerializableExtra("selectList");
					if (tempList != null) {
						// The new selection replaces the old one instead of being merged with it.
						mData.clear();
						for (MyDialogContact item : tempList) {
							// Each returned item is added through its clone().
							mData.add((MyDialogContact) item.clone());
						}
						// A new adapter is bound over the same mData list so the view redraws with
						// the new selection.
						mAdapter = new AddUserAdapter(this, mData);
						mListView.setAdapter(mAdapter);
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Despite its name, the departement field shows the contact's mobile number.
	 */
	static class RecentViewHold {
		TextView name;
		TextView departement;
	}

	/**
	 * Shares its mData list with the activity, so it always shows the current selection.
	 */
	public class AddUserAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater mInflater;
		private ArrayList<MyDialogContact> mData;

		public AddUserAdapter(Activity activity,
				ArrayList<MyDialogContact> mData) {
			mInflater = LayoutInflater.from(activity);
			this.mData = mData;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public MyDialogContact getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyDialogContact item = mData.get(position);
			RecentViewHold hold;
			// The holder stored in the tag of a recycled row avoids repeating the findViewById
			// lookups.
			if (convertView == null) {
				hold = new RecentViewHold();
				convertView = mInflater.inflate(R.layout.alluser_listview_item,
						null);

				hold.name = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_name);
				hold.departement = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_dep);
				convertView.setTag(hold);
			} else {
				hold = (RecentViewHold) convertView.getTag();
			}
			try {
				hold.name.setText(item.getcName());
				hold.departement.setText(item.getMobileNum());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
