/*
 * Shows the company's staff accounts and is the entry point for adding or editing them. loadUsers
 * fetches every user from the server, sorts the list and binds it to AllUserAdapter, which draws
 * the icon, name, mobile and state of each user. The title button opens a two-item menu: one item
 * starts AddUserActivity to import from contacts, the other starts InputUserActivity for manual
 * entry. Tapping a row opens UpdateUserActivity. When any of these three screens returns
 * RESULT_OK, loadUsers runs again.
 */
package com.eltetec.functions.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.functions.subwork.SyreniaUser;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 账号管理-员工账户
 */

public class AllUsersActivity extends BaseActivity {
	private ListView mListView;
	private ArrayList<SyreniaUser> mData;
	private AllUserAdapter mAdapter;
	/**
	 * Kept in a field so the menu-item callback can dismiss the same dialog.
	 */
	DialogDropList dialogDropListMe;

	private OnClickListener dropListMeImp = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This local list hides the field mData and holds only the two menu entries.
			ArrayList<DropItem> mData = new ArrayList<DropItem>();
			DropItem d1 = new DropItem();
			d1.key = (long) 0;
			d1.value = "从通讯录批量导入员工";
			DropItem d2 = new DropItem();
			d2.key = (long) 1;
			d2.value = "手动输入员工信息";

			mData.add(d1);
			mData.add(d2);

			DialogDropList.OnClickItem clickItem1 = new DialogDropList.OnClickItem() {

				@Override
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListMe.dismiss();

						// Key 0 starts batch import with request code 1002, and key 1 starts
						// manual entry with request code 13. onActivityResult handles both codes.
						if ((Long) dropItem.key == 0) {
							startActivityForResult(new Intent(
									AllUsersActivity.this, AddUserActivity.class), AddUserActivity.ADDUSERACTIVITY);
						} else if ((Long) dropItem.key == 1) {
							Intent intent = new Intent(AllUsersActivity.this,
									InputUserActivity.class);
							startActivityForResult(intent, 13);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

			dialogDropListMe = new DialogDropList(AllUsersActivity.this, mData,
					"创建员工账户", clickItem1);
			dialogDropListMe.showD();
		}
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aciticty_allusers);

		initView();

		loadUsers();
	};

	private void loadUsers() {
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getAllUsers, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {

							if (mData != null) {
								// The old list is emptied before the field is pointed at the new
								// list, and the previous adapter still holds a reference to the
								// old one.
								mData.clear();
							}

							// The field is replaced by the parsed list. The row-click handler
							// reads mData, so it sees the new list.
							mData = JsonUtil.getSyreniaUserList(ret);

							// Rows are shown in SyreniaUser's natural order. Positions passed to the
							// click handler refer to this sorted order.
							Collections.sort(mData);

							mAdapter = new AllUserAdapter(AllUsersActivity.this, mData);

							mListView.setAdapter(mAdapter);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					// If the request fails, the list on screen stays as it was.
					@Override
					public void onFailure(Throwable e) {

					}
				});
	}

	public class AllUserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;
		private ArrayList<SyreniaUser> mData;

		public AllUserAdapter(Activity activity, ArrayList<SyreniaUser> data) {

			mInflater = LayoutInflater.from(activity);
			mData = data;
			this.activity = activity;
		}

		public int getCount() {
			return mData.size();
		}

		public SyreniaUser getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			SyreniaUser item = mData.get(position);
			RecentViewHold hold;
			if (convertView == null) {
				hold = new RecentViewHold();
				convertView = mInflater
						.inflate(R.layout.alluser_listview_item, null);

				hold.name = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_name);

				hold.state = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_state);

				hold.departement = (TextView) convertView
						.findViewById(R.id.adapter_alluser_item_dep);

				hold.icon = (ImageView) convertView
						.findViewById(R.id.adapter_alluser_item_icon);

				convertView.setTag(hold);
			} else {
				hold = (RecentViewHold) convertView.getTag();
			}
			try {
				// Asks the icon loader to fill this row's ImageView for the user's globalId.
				application.getIconService().getIconLoader()
						.requestIcon(item.globalId, hold.icon);

				// Builds the label from name and mobile. For example, name "Li" with mobile "555"
				// gives "Li(555)", an empty name gives "(555)", and both empty give "".
				StringBuffer buffer = new StringBuffer();
				if (!TextUtils.isEmpty(item.name)) {
					buffer.append(item.name);
				}

				if (!TextUtils.isEmpty(item.mobile)) {
					buffer.append("(").append(item.mobile).append(")");
				}
				hold.name.setText(buffer.toString());

				hold.departement.setText(item.organizationName);

				// Text and colours are set in both branches because rows are recycled and would
				// otherwise keep another user's state. Valid users are black with no state text.
				// Invalid users are red with their stateName.
				if (item.valid) {
					hold.state.setText("");
					hold.name.setTextColor(Color.BLACK);
					hold.state.setTextColor(Color.BLACK);
				} else {

					hold.state.setText(item.stateName);
					hold.name.setTextColor(Color.RED);
					hold.state.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	static class RecentViewHold {
		ImageView icon;
		TextView name;
		TextView state;
		TextView departement;
	}

	private void initView() {

		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AllUsersActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("员工账户");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("新增员工");
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setOnClickListener(dropListMeImp);

		mListView = (ListView) findViewById(R.id.activity_allusers_listView);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent intent = new Intent(AllUsersActivity.this,
							UpdateUserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("syreniaUser", mData.get(position));
					intent.putExtras(bundle);
					// Request code 1003 makes onActivityResult reload the list once the edit
					// screen returns RESULT_OK.
					startActivityForResult(intent, 1003);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// The list starts empty until the first loadUsers reply arrives.
		mData = new ArrayList<SyreniaUser>();
		mAdapter = new AllUserAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any of the three request codes with RESULT_OK reloads from the server. Other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 13:
			case AddUserActivity.ADDUSERACTIVITY:
			case 1003:
				loadUsers();

				break;
			}
		}
	};
}
