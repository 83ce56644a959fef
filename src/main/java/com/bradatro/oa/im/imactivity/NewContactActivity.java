/*
 * Lists pending, incoming, recommended and accepted contact requests read from local storage, and
 * lets the user send or accept them. Each call to loadData re-reads everything, builds a new
 * adapter and restores the last scroll position. Loading happens on creation and again whenever
 * the new-contact broadcast arrives. The inner adapter picks labels and buttons from each item's
 * type code. Its add button sends a friend request through RosterService, and its agree button
 * accepts an incoming one.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.WaitContactInfo;

import java.util.ArrayList;

public class NewContactActivity extends BaseActivity {
	private ListView mListerView;
	private NewContactAdapter mAdapter;
	private ArrayList<ImNewContact> mData;
	/**
	 * Set to the clicked row when an add request succeeds, so the next reload scrolls back to that
	 * row. It starts at the top.
	 */
	private int lastSelection = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contact);
		initView();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bradatro.oa.NEW_CONTACT_BROADCAST");
			// Registered only while the activity lives; onDestroy unregisters it. Clearing the
			// notification with this fixed id removes the alert that led here.
			registerReceiver(receiver, filter);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(-4369);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped in try because unregistering a receiver that was never registered throws,
			// which happens if registration failed in onCreate.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast triggers a full reload from storage rather than a partial
			// update.
			if (intent.getAction().equals("com.bradatro.oa.NEW_CONTACT_BROADCAST")) 
			{
				loadData();
			}
		}
	};
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.new_contact));

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.add_im_contact));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(NewContactActivity.this,AddContactActivity.class);
				startActivity(intent);
			}
		});
		mListerView = (ListView) findViewById(R.id.listView);
		// The first load happens here, before the receiver is registered.
		loadData();
		
	}

	private void loadData() {
		// Replaces both the data and the adapter on every call, so the old adapter is dropped
		// instead of being notified.
		mData = ImNewContact.getAllImNewContact(NewContactActivity.this);
		mAdapter = new NewContactAdapter(NewContactActivity.this, mData);
		mListerView.setAdapter(mAdapter);
		mListerView.setSelection(lastSelection);
	}

	/**
	 * Binds ImNewContact items to rows that use a view holder. Each row's look depends on its type
	 * code: "O", "I", "R" or "F".
	 */
	public class NewContactAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ImNewContact> mData;
		private Activity activity;

		public NewContactAdapter(Activity c, ArrayList<ImNewContact> data) {
			this.mInflater = LayoutInflater.from(c);
			this.mData = data;
			this.activity = c;
			// The default icon is decoded once per adapter and shown under every row's photo.
			mbm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_default);
		}

		public int getCount() {
			return mData.size();
		}

		public ImNewContact getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, since items have no stable key here.
			return position;
		}
		private Bitmap mbm;
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ImNewContact item = mData.get(position);
			RecentViewHold holder;
			// A new row is inflated and its views cached in a holder on the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				holder = new RecentViewHold();
				convertView = mInflater.inflate(R.layout.new_contact_listview_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.coutent = (TextView) convertView.findViewById(R.id.coutent);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.addContact = (Button) convertView.findViewById(R.id.add_new_contact);
				holder.agreContact = (Button) convertView.findViewById(R.id.agre_new_contact);
				convertView.setTag(holder);
			} else 
			{
				holder = (RecentViewHold) convertView.getTag();
			}
			try 
			{
				// With an empty type, no label, button or icon is set, so a recycled row keeps
				// what its last item showed.
				if (!TextUtils.isEmpty(item.getType())) 
				{
					// "O" is a request this user sent: pending state shown, no buttons.
					if (item.getType().equals("O")) 
					{
						holder.name.setText(item.getNickName());
						holder.coutent.setText("添加好友");
						holder.state.setVisibility(View.VISIBLE);
						holder.state.setText("待验证");
						holder.addContact.setVisibility(View.GONE);
						holder.agreContact.setVisibility(View.GONE);
					} 
					else if (item.getType().equals("I")) 
					{
						holder.name.setText(item.getNickName());
						holder.coutent.setText("申请成为你的好友");
						holder.state.setVisibility(View.GONE);
						holder.addContact.setVisibility(View.GONE);
						holder.agreContact.setVisibility(View.VISIBLE);
					} 
					else if (item.getType().equals("R")) 
					{
						holder.name.setText(item.getNickName());
						holder.coutent.setText("来至手机联系人推荐");
						holder.state.setVisibility(View.GONE);
						holder.addContact.setVisibility(View.VISIBLE);
						holder.agreContact.setVisibility(View.GONE);
					} 
					else if (item.getType().equals("F")) 
					{
						holder.name.setText(item.getNickName());
						holder.coutent.setText("已添加为好友");
						holder.state.setVisibility(View.VISIBLE);
						holder.state.setText("已添加");
						holder.addContact.setVisibility(View.GONE);
						holder.agreContact.setVisibility(View.GONE);
					}
				
					// A non-empty remark replaces whatever content text the type set.
					if(!TextUtils.isEmpty(item.getRemark()))
					holder.coutent.setText("备注:"+item.getRemark());
					
				// The default bitmap goes in as the image and the contact photo as the background,
				// so the photo can only show where the image leaves room.
				holder.icon.setImageBitmap(mbm);
				if (item.getPhoto() != null && item.getPhoto().length != 0) 
				{
					// Stored photo bytes come first. If they fail to decode, the fixed default
					// chat photo is used instead.
					Bitmap bitmap = BitmapFactory.decodeByteArray(item.getPhoto(), 0, item.getPhoto().length);
					if (bitmap != null) 
					{
						bitmap = BitmapCache.cutBitMap(bitmap);
						holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} else {
						holder.icon.setBackgroundResource(R.drawable.chat_item_photo_default);
					}
				} 
				else 
				{
					// Without stored bytes, an icon known to RosterService is loaded into the
					// view. Otherwise a download is started, and this row keeps the default image
					// for now.
					ImIcon icon = RosterService.newInstance(activity).getContactIcon(item.getImNumber());
					if (icon != null) 
					{
						IconLoader.getInstace(activity).RequestIcon(activity,item.getImNumber(),holder.icon);
					} else 
					{
						// 如果查询不着头像文件则重新下载
						RosterService.newInstance(activity).downLoadNewContactIcon(item.getImNumber(),false);
					}
				}
				}

				// A listener is set on every bind, even when the button is hidden, so it must
				// check the type again.
				holder.addContact.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						try 
						{
							// Only recommended contacts send a request; other types do nothing.
							if (item.getType().equals("R")) 
							{
								final WaitContactInfo info = new WaitContactInfo();
								// The requester's details come from the current user. The remark
								// defaults to the user's own name.
								info.setRequestUser(RosterService.newInstance(NewContactActivity.this).getMyImNumber());// 请求人IM帐号
								info.setRequestNickName(RosterService.newInstance(NewContactActivity.this).getMyName());// 请求人昵称
								info.setRequestMobilePhone(RosterService.newInstance(NewContactActivity.this).getMyMobilePhone());// 请求人手机号码
								info.setRequestRemark(RosterService.newInstance(NewContactActivity.this).getMyName());// 请求人请求信息备注，默认为请求人昵称
								info.setToUser(item.getImNumber());// 被请求人IM帐号
								info.setToMobilePhone(item.getMobile());// 被请求人手机号码
								info.setToNickName(item.getNickName());// 被请求人昵称
								RosterService.newInstance(activity).addFriendRequest(
                                        NewContactActivity.this, info, new CommandCallback() {
                                            @Override
                                            public void onResult(Command result) {
                                                // Only a result whose command type is 1 records the
                                                // contact locally and shows success; any other type
                                                // is ignored without a message.
                                                if (result.getCommandType() == 1) {
                                                    // Stored so the reload that follows keeps the list
                                                    // on this row.
                                                    lastSelection = position;
                                                    RosterService.newInstance(activity).addNewContact(info);
                                                    ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.handler_success));
                                                }
                                            }
                                        }, new FailureCallback() {
                                            @Override
                                            public void onFailure(Throwable error) {
                                                ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.toast_hand_fail));
                                            }
                                        });
							}
						} catch (Exception e) 
						{
							ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.toast_hand_fail));
						}
					}
				});

				holder.agreContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (item.getType().equals("I")) {
								// Acceptance is handed to RosterService with the whole item.
								// Failures that throw here show the failure toast.
								RosterService.newInstance(activity).acceptFriendRequest(activity, item);
							}
						} catch (Exception e) {
							ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.toast_hand_fail));
						}
					}
				});
			} catch (Exception e) 
			{
				// A failure while binding is only logged; the row is still returned, partly
				// filled.
				Log.d("syrenia_log", e.getMessage(), e);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class RecentViewHold {
		TextView name, coutent,state;
		ImageView icon;
		Button  addContact, agreContact;
	}

}
