/*
 * Lets the user pick mobile numbers from the device's phone contacts and SIM card, and returns the
 * checked ones to the caller. onCreate() reads any earlier selection from the "selectList" extra.
 * LoadConatctAsy then fills mContacts in the background, re-checks earlier picks by id, sorts the
 * list and hands it to MyContactAdapter. Each edit of the search box cancels the previous
 * SearchConatctAsy and starts a new one, which marks rows hidden or shown. The save button returns
 * clones of all checked contacts under "selectList" with RESULT_OK.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.MyDialogContact;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的电话通讯录联系人列表
 * 
 * 
 */
public class ContactsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher {

	public static final int CONTACTSLISTACTIVITY = 1001;
	private ListView mListView = null;
	private MyContactAdapter myContactAdapter;
	private SearchConatctAsy searchConatctAsy;
	private EditText mEditText;
	private Button buttonSave;
	private ArrayList<MyDialogContact> mContacts;
	/**
	 * Replaced in onCreate() by the caller's extra, so it may be null; only its ids are used, to
	 * pre-check matching contacts.
	 */
	private ArrayList<MyDialogContact> selectList = new ArrayList<MyDialogContact>();

	/**********************************************
	 * 下面是用于获取系统通讯录的变量
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_mycontacts);

		selectList = (ArrayList<MyDialogContact>) getIntent()
				.getSerializableExtra("selectList");
		initView();
		// Created before the load task starts. The adapter later receives this same list object,
		// so sorting it reorders the rows the adapter shows.
		mContacts = new ArrayList<MyDialogContact>();
		new LoadConatctAsy().execute();
	}

	/**
	 * 页面控件设置
	 */
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择通讯录联系人");
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		this.mListView = ((ListView) findViewById(R.id.dialog_mycontact__list));
		this.mListView.setOnItemClickListener(this);
		this.mEditText = ((EditText) findViewById(R.id.dialog_mycontact_search));
		this.mEditText.addTextChangedListener(this);
		this.buttonSave = ((Button) findViewById(R.id.dialog_mycontact_save));

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked contacts are collected from the whole list, including rows the current
				// search hides.
				ArrayList<MyDialogContact> tempList = new ArrayList<MyDialogContact>();
				for (MyDialogContact item : mContacts) {
					if (item.isChecked()) {
						tempList.add((MyDialogContact) item.clone());
					}
				}
				// The launching intent is reused as the result, so its other extras travel back
				// with the new "selectList".
				Intent mIntent = getIntent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("selectList", tempList);
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_CANCELED);
	}

	/**
	 * 列表点击事件——选中或者取消选中
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MyContactAdapter) mListView.getAdapter()).selectBox(position);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each keystroke starts a new search. The previous task is cancelled both through
		// AsyncTask and through its own flag, and the flag stops its onPostExecute from applying
		// stale hide values.
		String newText = s.toString();
		if (this.searchConatctAsy != null) {
			this.searchConatctAsy.cancel(true);
			this.searchConatctAsy.cancel();
		}
		this.searchConatctAsy = new SearchConatctAsy(newText);
		this.searchConatctAsy.execute(new Void[0]);
	}

	public interface OnFinish {
		public void finish(ArrayList<MyDialogContact> selectList);
	}

	/**
	 * 
	 * 查询联系人异步操作
	 * 
	 */
	private class LoadConatctAsy extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and not cancellable, so the list cannot be used until
			// loading finishes.
			pd = ProgressDialog.show(ContactsListActivity.this, null, "请稍候……",
					true, false);
		}

		/**
		 * Phone contacts load first, then SIM ones. Ids are handed out in load order, so an
		 * earlier pick is re-checked only when its id matches the contact loaded at that same id.
		 * Any exception ends the pass silently, and the contacts loaded so far are still shown.
		 */
		protected Void doInBackground(Void... params) {
			try {
				getPhoneContacts();
				getSIMContacts();
				if (selectList != null && selectList.size() > 0) {
					for (MyDialogContact fromItem : selectList) {
						for (MyDialogContact item : mContacts) {
							if (fromItem.getId() == item.getId()) {
								item.setChecked(true);
								break;
							}
						}
					}
				}

			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (this.pd != null && this.pd.isShowing())
				this.pd.dismiss();
			// Sorting happens after ids are assigned, so from here on a contact's id and its
			// position in the list differ.
			Collections.sort(mContacts);
			myContactAdapter = new MyContactAdapter(mContacts,
					ContactsListActivity.this);
			mListView.setAdapter(myContactAdapter);
		}

	}

	/**
	 * 查询联系人异步操作
	 * 
	 * 
	 */
	private class SearchConatctAsy extends AsyncTask<Void, Void, Void> {
		private String info;
		private boolean mIsCanceled;
		// Taken on the UI thread; the background pass reads this copy and leaves the shared list
		// and its contacts to onPostExecute.
		private ArrayList<MyDialogContact> items;
		/**
		 * One entry per snapshot item: 0 shows the row, 1 hides it.
		 */
		private int[] hides;

		public SearchConatctAsy(String info) {
			this.info = info;
			this.items = new ArrayList<MyDialogContact>(mContacts);
		}

		@Override
		protected Void doInBackground(Void... params) {
			hides = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				MyDialogContact item = items.get(i);
				// Case-sensitive substring match on name or number, and an empty query matches
				// everything; e.g. "138" keeps a contact numbered "13812345678".
				if (item.getcName().contains(this.info)
						|| item.getMobileNum().contains(this.info)) {
					hides[i] = 0;
				} else {
					hides[i] = 1;
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!this.mIsCanceled) {
				for (int i = 0; i < items.size(); i++) {
					// Hide values are applied by snapshot index. The snapshot holds the same
					// contact objects as mContacts, so this still works even though mContacts is
					// re-sorted below.
					items.get(i).setHide(hides[i]);
				}
				// This sorts the same list the adapter shows, on the UI thread.
				Collections.sort(mContacts);
				myContactAdapter.notifyDataSetChanged();
			}

		}

		public void cancel() {
			this.mIsCanceled = true;
		}

	}

	/**
	 * 联系人列表适配器
	 * 
	 * 
	 */
	private class MyContactAdapter extends BaseAdapter {

		/**
		 * Used inside the click listeners, where this refers to the listener.
		 */
		private MyContactAdapter oThis = this;

		private LayoutInflater inflater;
		/**
		 * Shares the activity's list, so checks and hide flags set elsewhere appear after
		 * notifyDataSetChanged().
		 */
		private ArrayList<MyDialogContact> mContacts;

		public class ViewHolder {
			TextView textView;
			CheckBox checkBox;
		}

		public MyContactAdapter(ArrayList<MyDialogContact> mContacts,
				Activity ac) {
			this.mContacts = mContacts;
			getLayoutInflater();
			this.inflater = LayoutInflater.from(ac);
		}

		@Override
		public int getCount() {
			return this.mContacts.size();
		}

		@Override
		public MyDialogContact getItem(int position) {
			return this.mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not contact ids.
			return position;
		}

		public void selectBox(int position) {
			try {
				// Toggles the contact at the list position; a bad position is printed and ignored.
				boolean isCheck = mContacts.get(position).isChecked();
				mContacts.get(position).setChecked(!isCheck);
				oThis.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.dialog_mycontacts_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.dialog_mycontacts_item_box);
				// The listener is set once per inflated row. It reads the contact from the tag
				// that each bind sets, so a recycled row always toggles the contact it currently
				// shows.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialogContact item = (MyDialogContact) v.getTag();
						item.setChecked(((CheckBox) v).isChecked());
						oThis.notifyDataSetChanged();
					}
				});
				holder.textView = ((TextView) convertView
						.findViewById(R.id.dialog_mycontacts_item_name));
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();
			MyDialogContact item = this.mContacts.get(position);
			if (item != null) {
				try {
					holder.checkBox.setTag(item);
					holder.checkBox.setChecked(item.isChecked());
					holder.textView.setText(item.getcName() + " "
							+ item.getMobileNum());
					// Hidden contacts still count in getCount(); their row view is just set to
					// GONE.
					if (item.getHide() == 0) {
						convertView.setVisibility(View.VISIBLE);
					} else {
						convertView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
			return convertView;
		}

	}

	/** 得到手机通讯录联系人信息 **/
	private void getPhoneContacts() {
		try {
			ContentResolver resolver = getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					phoneNumber = phoneNumber.replace("+86", "").replace("_", "")
							.replace("|", "").replace("-", "")
							.replace("——", "").replace(" ", "").replace(" ", "");
					 
					if(phoneNumber.startsWith("1")){
						// 得到联系人名称
						String contactName = phoneCursor
								.getString(PHONES_DISPLAY_NAME_INDEX);

						MyDialogContact employee = new MyDialogContact();
						// The id is the list size before adding, so ids run 0, 1, 2 and on without
						// gaps across phone and SIM contacts.
						employee.setId(mContacts.size());
						employee.setcName(contactName);
						employee.setMobileNum(phoneNumber);
						employee.setHide(0);
						if (employee != null)
							if (!TextUtils.isEmpty(contactName)) {
								mContacts.add(employee);
							}
					}

				}

				if (phoneCursor != null && !phoneCursor.isClosed()) {
					phoneCursor.close();
				}
			}
		} catch (Exception e) {

		}
	}

	/** 得到手机SIM卡联系人人信息 **/
	private void getSIMContacts() {
		try {
			ContentResolver resolver = getContentResolver();
			// 获取Sims卡联系人
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;
					// Unlike the phone pass, this one keeps spaces. A number that was only "+86"
					// ends up empty and is skipped below.
					phoneNumber = phoneNumber.replace("+86", "").replace("_", "")
							 .replace("|", "").replace("-", "")
							 .replace("——", "");
					
					if(TextUtils.isEmpty(phoneNumber))
						continue;
					
					if (!phoneNumber.startsWith("1"))
						continue;
					
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					MyDialogContact employee = new MyDialogContact();
					employee.setId(mContacts.size());
					employee.setcName(contactName);
					employee.setMobileNum(phoneNumber);
					employee.setHide(0);
					if (employee != null)
						if (!TextUtils.isEmpty(contactName)) {
							mContacts.add(employee);
						}
				}

				if (phoneCursor != null && !phoneCursor.isClosed()) {
					phoneCursor.close();
				}
			}
		} catch (Exception e) {
 
		}
	}
	
	
}
