/*
 * Lets the user pick phone contacts and opens an account for each of them on the server. initView
 * builds the list and buttons, and onCreate then opens ContactsListActivity at once.
 * onActivityResult copies the returned contacts into mData and shows them in the list. Pressing
 * the OK button calls addUser(), which sends one add-user request per contact. Each reply goes to
 * addUser(boolean), which counts successes and failures and, after the last reply, shows a summary
 * dialog that sets RESULT_OK and closes the screen.
 */
package com.eltetec.functions.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.crmpersonalcontact.ContactsListActivity;
import com.bradatro.oa.model.MyDialogContact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddUserActivity extends BaseActivity {
	/**
	 * Request code that AllUsersActivity uses to start this screen. On RESULT_OK under this code
	 * it reloads its user list.
	 */
	public static final int ADDUSERACTIVITY = 1002;
	private ListView mListView;
	/**
	 * Contacts chosen in the picker. After initView, the adapter holds this same list object, so
	 * onActivityResult refills it with clear/add instead of assigning a new list.
	 */
	private ArrayList<MyDialogContact> mData;
	private AddUserAdapter mAdapter;
	private ProgressDialog pd;
	/**
	 * Reset by addUser() and raised by addUser(boolean). Their sum is compared with mData.size()
	 * to find the last reply.
	 */
	private int userAddSuccCount;
	private int userAddFailCount;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_addusers);

		// initView must run first, because it creates mData, which the picker intent carries under
		// "selectList".
		initView();

		try {
			Intent intent = new Intent(this, ContactsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectList", mData);
			intent.putExtras(bundle);
			// 1001 is the request code that onActivityResult matches to read the picked contacts.
			startActivityForResult(intent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	private void initView() {

		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AddUserActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择员工");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("完成");
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// With no contacts, no request would be sent and no callback would dismiss
						// the progress dialog, so nothing is done.
						if (mData == null || mData.size() == 0) {

							return;
						}

						addUser();
					}
				});
		((Button) findViewById(R.id.activity_addusers_add))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(AddUserActivity.this,
									ContactsListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("selectList", mData);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1001);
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
		// The progress dialog cannot be cancelled by the user. It is dismissed by addUser(boolean)
		// after the last reply, or by the catch below.
		pd = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading), true, false);
		userAddSuccCount = 0;
		userAddFailCount = 0;
		boolean dismissFlag = false;
		try {

			// Every request is sent without waiting for the one before, so replies may arrive in
			// any order. Only the counters in addUser(boolean) track how many have come back.
			for (MyDialogContact item : mData) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", item.getcName());
				jsonObject.put("sex", SexEnum.Male.toString());
				jsonObject.put("mobile", item.getMobileNum());
				// Every new account gets this same fixed password, and the success message reports
				// it.
				jsonObject.put("password", "123456");

				new Invoke(this).getEntCommandCall().jsonInvoke(
						CmdUrl.addUser, jsonObject,
						new SuccessCallback<JSONObject>() {

							@Override
							public void onResult(JSONObject ret) {
								try {

									// A reply counts as success only if the "success" key is
									// present and true. A missing key counts as a failure.
									if (ret.has("success")
											&& ret.getBoolean("success")) {

										addUser(true);

									} else {
										addUser(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new FailureCallback() {

							@Override
							public void onFailure(Throwable e) {
								addUser(false);
								Log.d("Error", e.toString());
								ToastUtil.showToast(
										AddUserActivity.this,
										1,
										e.getMessage());
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
			// If building a request throws, the loop stops early and the counters may never reach
			// the total, so the dialog is dismissed here.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} finally {
			if (dismissFlag && pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Counts one reply and acts once every contact has answered. Example: 3 contacts, 2 succeed
	 * and 1 fails; the third reply makes the sum 3, the progress dialog closes, and the message
	 * reads "1个员工帐号新增失败".
	 */
	private void addUser(boolean success) {
		try {
			if (success) {
				userAddSuccCount++;
			} else {
				userAddFailCount++;
			}

			if ((userAddSuccCount + userAddFailCount) == mData.size()) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (userAddFailCount == 0) {
					initDialogView("成功开通" + userAddSuccCount + "个账号，初始密码为：123456");
				} else {
					initDialogView(userAddFailCount + "个员工帐号新增失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the outcome message. Its OK button closes the dialog, sets RESULT_OK and finishes,
	 * which makes the caller reload its list. The cancel button is hidden.
	 */
	public void initDialogView(String msg) {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("账户新增提示");
		dialogView.getTextTitle().setText(msg);
		dialogView.setCancelable(false);
		dialogView.showD();

		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();

					AddUserActivity.this.setResult(Activity.RESULT_OK,
							AddUserActivity.this.getIntent());
					AddUserActivity.this.finish();
				}
			}
		});

		dialogView.getBtnCancel().setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		setResult(Activity.RESULT_CANCELED, getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				try {
					// The picker returns its full selection under the same key it was given.
					@SuppressWarnings("unchecked")
					ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data
							.getSerializableExtra("selectList");

					if (tempList != null) {
						mData.clear();
						for (MyDialogContact item : tempList) {
							// Each contact is cloned, so mData does not share objects with the
							// returned list.
							mData.add((MyDialogContact) item.clone());
						}

						mAdapter = new AddUserAdapter(this, mData);
						mListView.setAdapter(mAdapter);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	public class AddUserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;
		private ArrayList<MyDialogContact> mData;

		public AddUserAdapter(Activity activity,
				ArrayList<MyDialogContact> data) {

			mInflater = LayoutInflater.from(activity);
			mData = data;
			this.activity = activity;
		}

		public int getCount() {
			return mData.size();
		}

		public MyDialogContact getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			MyDialogContact item = mData.get(position);
			RecentViewHold hold;
			if (convertView == null) {
				hold = new RecentViewHold();
				convertView = mInflater
						.inflate(R.layout.alluser_listview_item, null);

				hold.name = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_name);

				hold.departement = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_dep);

				convertView.setTag(hold);
			} else {
				hold = (RecentViewHold) convertView.getTag();
			}
			try {

				// The second text view shows the contact's mobile number.
				hold.name.setText(item.getcName());
				hold.departement.setText(item.getMobileNum());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	static class RecentViewHold {
		TextView name;
		TextView departement;
	}

}
