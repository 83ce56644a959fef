/*
 * Lets the user pick contacts and send each one an invitation text message built from the user's
 * own name plus a fixed string. onCreate opens the contact picker right away and sets the layout
 * about a second later on the UI thread. The picker answers through onActivityResult with request
 * code 1001, which replaces mData with clones of the picked contacts and rebuilds the adapter. The
 * send button, the list adapter and setCount all read or change this one mData list, so deleting a
 * row, refilling from the picker and sending all see the same selection.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.functions.crm.crmpersonalcontact.ContactsListActivity;
import com.bradatro.oa.model.MyDialogContact;
import com.eltetec.res.R;
import com.eltetec.utils.SendSmsUtil;

import java.util.ArrayList;

/**
 * 功能描述：推荐给好友
 *
 */
public class ShareFriendsActivity extends BaseActivity {

	/**
	 * Holds copies of the picked contacts. It is passed to the picker as "selectList" so the
	 * picker can preselect them, and it is read in order when sending.
	 */
	private ArrayList<MyDialogContact> mData;//当前选择的联系人列表
	private ShowContactAdapter showContactAdapter;  //显示数据适配器
	private ListView mGridView; //列表对象显示推荐联系人
	private Button buttonSave;
	private EditText editTextSendInfo;
	private ImageView buttonContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before addContact so the picker gets an empty list rather than null.
		mData = new ArrayList<MyDialogContact>();
		addContact();
		// The layout is set one second after the picker is launched, from a daemon thread. Because
		// setContentView and initView sit in finally, they still run even when the sleep is
		// interrupted.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				finally {
					// Views may only be built and touched on the UI thread, hence runOnUiThread.
					ShareFriendsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							setContentView(R.layout.activity_sharefriends);
							initView();
						}
					});
				}
			}
		};
		thread.setDaemon(true);
		thread.start();

	}

	/**
	 * 功能描述：初始化布局视图元素
	 *
	 */
	private void initView() {

		TextView syreniaTopTitle = (TextView) findViewById(R.id.syrenia_topview_title);
		syreniaTopTitle.setText(getResources().getString(R.string.share_friend));
		TextView syreniaTopBtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		syreniaTopBtn.setVisibility(View.GONE);
		ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareFriendsActivity.this.finish();
			}
		});
		
		//初始化短信内容
		editTextSendInfo = (EditText) findViewById(R.id.sharefriends_sendinfo);
		String myName = this.application.getContactService().getMyName();
		String shareinfo = this.getResources().getString(R.string.share_info);
		StringBuffer sb = new StringBuffer();
		// The message is "您好:" followed by the user's name and the share_info text. The user may
		// edit it before sending.
		sb.append("您好:").append(myName).append(shareinfo);
		editTextSendInfo.setText(sb.toString());
		
		//通讯录按钮(添加推荐好友)
		buttonContact = (ImageView) findViewById(R.id.sharefriends_from_contact);
		buttonContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact();//添加联系人	
			}
		});
		
		//发送短信按钮
		buttonSave = (Button) findViewById(R.id.send);
		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is checked before an empty selection, so when both are missing only
				// the empty-content toast shows.
				if(TextUtils.isEmpty(editTextSendInfo.getText().toString())){
					Toast.makeText(ShareFriendsActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
				}else if(mData != null && mData.size() != 0){
					boolean sent = true;
					if(mData != null || mData.size() > 0){
						for (MyDialogContact item : mData) {
							// sent stays true only if every send returns true. One failure
							// switches the final toast to the failure text, but the loop still
							// tries the remaining contacts.
							sent &= SendSmsUtil.sendMsn(ShareFriendsActivity.this, item.getMobileNum(), editTextSendInfo.getText().toString());
						}
					}
					
					Toast.makeText(ShareFriendsActivity.this, sent ? "短信已发送" : "短信发送失败", Toast.LENGTH_LONG).show();
					// The activity closes right after the send loop runs, so the toast reports
					// only that sending was started, or that a text could not be sent.
					finish();
				}else{
					Toast.makeText(ShareFriendsActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mGridView = (ListView) findViewById(R.id.listView);
		mGridView.setSelector(R.color.sharefriend_graid_click);
		buttonContact.setFocusable(true);
		buttonContact.requestFocus();
		// 显示对象适配器
		showContactAdapter = new ShowContactAdapter();
		mGridView.setAdapter(showContactAdapter);
		// The list starts empty, so the label shows zero friends and the cost text stays hidden
		// until contacts arrive.
		setCount(0);
	}

	/**
	 * 功能描述：点击推荐的好友弹出框里面的加好友按钮事件
	 *
	 */
	private void addContact() {
		// 通过requestCode来识别是否同一个返回方法
		try {
			Intent intent = new Intent(this, ContactsListActivity.class);
			Bundle bundle = new Bundle();
			// 传入已选择的联系人
			bundle.putSerializable("selectList", mData);
			intent.putExtras(bundle);
			// 多选好友
			startActivityForResult(intent, 1001);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：点击推荐的好友弹出框里面的加好友按钮返回事件
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the current selection unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1001:
				try {
					@SuppressWarnings("unchecked")
					ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data.getSerializableExtra("selectList");
					// An empty or missing result also keeps the current selection, so the picker
					// never empties the list through this path.
					if (tempList != null && tempList.size() != 0) {
						mData.clear();
						for (MyDialogContact item : tempList) {
							// The checked flag is cleared before cloning, so the stored copies are
							// unchecked and are separate objects from those the picker returned.
							item.setChecked(false);
							mData.add((MyDialogContact) item.clone());
						}

						// A new adapter is set instead of notifying the old one; both read the
						// same mData.
						showContactAdapter = new ShowContactAdapter();
						mGridView.setAdapter(showContactAdapter);
						setCount(mData.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * 功能描述：设置选择好友的个数
	 *
	 */
	private void setCount(int count) {
		TextView text_count = (TextView) findViewById(R.id.sel_count);
		text_count.setText("您选择了 " + String.valueOf(count) + " 位好友");
		
		//判断选择了多少，如果选择了才提醒【说明哪些要花费，管信感谢】
		if(count>0)
		{
			TextView text_expenses = (TextView) findViewById(R.id.expenses);
			text_expenses.setVisibility(View.VISIBLE);
			// The cost is two texts per friend: with 3 friends the label reads "将花费您 6 条短信费用…".
			text_expenses.setText("将花费您 "+String.valueOf(count*2)+" 条短信费用。管信感谢您的推荐。");
		}else
		{
			TextView text_expenses = (TextView) findViewById(R.id.expenses);
			text_expenses.setVisibility(View.GONE);
		}
	}

	/**
	 * 功能描述：显示联系人适配器 继承基本适配器
	 *
	 */
	private class ShowContactAdapter extends BaseAdapter {
		public class ViewHolder {
			TextView name;
			TextView mobile;
			ImageView del;
		}

		private LayoutInflater inflater;

		public ShowContactAdapter() {
			ShareFriendsActivity.this.getLayoutInflater();
			inflater = LayoutInflater.from(ShareFriendsActivity.this);
		}

		@Override
		public int getCount() {
			// Reads the activity's mData directly, so any change to that list must be followed by
			// notifyDataSetChanged or a new adapter.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row layout is inflated only when no recycled view is given; recycled rows reuse
			// the ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sharefriends_graid_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.del = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyDialogContact cu = mData.get(position);
			if (cu != null) {
				try {

					holder.name.setText(cu.getcName());
					holder.mobile.setText(cu.getMobileNum());
					// The listener captures the position of this bind. The size check skips
					// removal if the list has since shrunk below it, and notifyDataSetChanged then
					// rebinds rows so later rows get their new positions.
					holder.del.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							//点击后删除好友列表中的某个好友
							if (mData.size() > position) {
								mData.remove(position);
								ShowContactAdapter.this.notifyDataSetChanged();
								setCount(mData.size());
							}
						}
					});
				} catch (Exception e) {
				}
			}
			return convertView;
		}
	}

}
