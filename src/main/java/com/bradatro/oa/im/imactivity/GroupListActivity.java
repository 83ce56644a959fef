/*
 * Shows the user's group chats in a list and opens a group's chat when its row is tapped. onCreate
 * registers a receiver for the group broadcast, builds the views, then loads groups through
 * GroupService; each broadcast repeats the view setup and the load. The shown groups live in
 * groupList, which getUserChatGroup replaces and notifAdapter rebinds by building a fresh adapter
 * on it. The create button opens a two-choice popup when company accounts are enabled, otherwise
 * goes straight to the personal group screen.
 */
package com.bradatro.oa.im.imactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

	/**
	 * Replaced wholesale on each load, so the item click listener always reads the list the
	 * current adapter was built from.
	 */
	private List<MyGroup> groupList = null;// 群聊会话列表

	private ListView mListView;
	private MultiRoomListAdapter groupListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bradatro.oa.GROUP_BROADCAST");
			// Unregistered in onDestroy; a failed registration is only logged so the screen still
			// loads.
			this.registerReceiver(broadcastReceiverss, filter);// 注册群组广播
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		getUserChatGroup();
	}

	private void initView() {

		TextView creatGroupBtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		creatGroupBtn.setText("创建群");
		creatGroupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OaApplication application = (OaApplication) getApplication();
				if (application.getCompanyAccountMgr()
						.isEnableCompanyAccount()) {
					// The popup is anchored on this button.
					createPopWindow(creatGroupBtn);
				} else {
					Intent intent = new Intent(GroupListActivity.this,
							CreatePersonGroupActivity.class);
					startActivity(intent);
				}

			}
		});

		TextView tv_title = (TextView) findViewById(R.id.syrenia_topview_title);
		tv_title.setText(getResources().getString(R.string.my_group));
		ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mListView = (ListView) findViewById(R.id.activity_roster_toplistView1);
		// Starts empty, so the list shows no rows until getUserChatGroup supplies groups.
		groupList = new ArrayList<MyGroup>();// 群聊会话列表
		groupListAdapter = new MultiRoomListAdapter(GroupListActivity.this,
				groupList);
		mListView.setAdapter(groupListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Position indexes groupList, the same list behind the current adapter, so the
					// tapped row and group match.
					MyGroup group = groupList.get(position);
					Intent intent = new Intent(GroupListActivity.this,
							MultiChatActivity.class);
					Bundle bundle = new Bundle();
					// A group with no entity ID is skipped and nothing opens.
					if (group != null
							&& !TextUtils.isEmpty(group.getEntityID())) {
						// MultiChatActivity receives the group's entity ID under the key "msgOwn".
						bundle.putSerializable("msgOwn", group.getEntityID());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void createPopWindow(TextView view) {
		SyreniaPopWindow.PopItem createCompanyGroup = new SyreniaPopWindow.PopItem(
				getResources().getString(R.string.create_company_group),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupListActivity.this,
								CreateGroupActivity.class);
						startActivity(intent);
					}
				});
		// 显示创建个人群聊按钮
		SyreniaPopWindow.PopItem createPersonGroup = new SyreniaPopWindow.PopItem(
				getResources().getString(R.string.create_personal_group),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupListActivity.this,
								CreatePersonGroupActivity.class);
						startActivity(intent);
					}
				});
		SyreniaPopWindow.PopItem[] popItems = { createCompanyGroup,
				createPersonGroup };
		// The popup lists the company group choice first, then the personal one.
		new SyreniaPopWindow(this, popItems).show(view);
	}

	private BroadcastReceiver broadcastReceiverss = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Log.d("Error", "GroupListActivity");
				// On a matching broadcast initView runs again, setting a new empty list and
				// adapter, before groups are reloaded.
				if (action.equals("com.bradatro.oa.GROUP_BROADCAST")) {
					initView();
					getUserChatGroup();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("syrenia_log", "GroupListActivity onDestroy");
		try {
			// Wrapped because unregistering a receiver that never registered throws.
			unregisterReceiver(broadcastReceiverss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserChatGroup() {
		GroupService service = GroupService.newGroupService(this
				.getApplicationContext());
		// The service's list replaces groupList, so the adapter must be rebuilt since the old one
		// still points at the previous list.
		groupList = service.getAvailableGroups();
		notifAdapter();
	}

	public void notifAdapter() {
		try {
			// A new adapter is made instead of notifying the old one, because the old adapter
			// holds the replaced list.
			groupListAdapter = new MultiRoomListAdapter(GroupListActivity.this,
					groupList);
			mListView.setAdapter(groupListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a row's child views in its tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHold {
		TextView textViewContex;// 群聊种类
		TextView textViewName;
		ImageView imageViewIcon;
	}

	public class MultiRoomListAdapter extends BaseAdapter {

		private List<MyGroup> roominfos;
		private Context context;
		private LayoutInflater layoutInflater;

		/**
		 * The context argument is used only for the inflater; the context field is never set.
		 */
		public MultiRoomListAdapter(Context context, List<MyGroup> roominfos) {
			layoutInflater = LayoutInflater.from(context);
			this.roominfos = roominfos;
		}

		public int getCount() {
			return roominfos.size();
		}

		public Object getItem(int position) {
			return roominfos.get(position);
		}

		/**
		 * The row id is simply its position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			final ViewHold ht;
			final MyGroup roomInfo;
			// A row is inflated and tagged only when there is none to recycle; otherwise its
			// holder comes back from the tag.
			if (convertView == null) {
				ht = new ViewHold();
				convertView = layoutInflater
						.inflate(R.layout.mygroup_listview_item, null);
				ht.imageViewIcon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				ht.textViewName = (TextView) convertView.findViewById(R.id.item_name);
				ht.textViewContex = (TextView) convertView
						.findViewById(R.id.item_count);
				convertView.setTag(ht);
			} else {
				ht = (ViewHold) convertView.getTag();
			}
			roomInfo = roominfos.get(position);

			ht.textViewName.setText(roomInfo.getName());
			try {
				// The type string is matched against the enum names D, G and P to pick icon and
				// label; any other type, or a null one whose exception is caught below, leaves the
				// icon and label a recycled row last showed.
				if (roomInfo.getType().equals(GroupChatEnum.D.toString())) {
					ht.imageViewIcon
							.setBackgroundResource(R.drawable.group_department);
					ht.textViewContex.setText(getResources().getString(
							R.string.depart_group));
				} else if (roomInfo.getType()
						.equals(GroupChatEnum.G.toString())) {
					ht.imageViewIcon
							.setBackgroundResource(R.drawable.recentchat_group);
					ht.textViewContex.setText(getResources().getString(
							R.string.company_group));
				} else if (roomInfo.getType().equals(GroupChatEnum.P.toString())) {
					ht.imageViewIcon
							.setBackgroundResource(R.drawable.personal_group);
					ht.textViewContex.setText(getResources().getString(
							R.string.personal_group));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returned whether new or recycled, now bound to this position's group.
			return convertView;
		}

	}
}
