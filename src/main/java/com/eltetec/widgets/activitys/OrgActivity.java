/*
 * Browses the organisation tree one department at a time, listing sub-departments and then people.
 * The top-level screen (started without a "title" extra) fetches all departments and users from
 * the server in getOrgTree, finds the root department and lists its children with refresh. Tapping
 * a department starts another OrgActivity with "title", "desc" and "pid" extras; that screen reads
 * the lists from the "gx_org" preferences in getData2Xml instead of the network and has
 * pull-to-refresh disabled. Tapping a person opens their details, and a group-chat button appears
 * for the company or for a department the current user belongs to.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltetec.chat.groupchat.GroupChatActivity;
import com.eltetec.chat.noticechat.AllContactItem;
import com.eltetec.chat.noticechat.AllContactType;
import com.eltetec.chat.noticechat.OrgItem;
import com.eltetec.chat.noticechat.UserItem;
import com.eltetec.entity.Group;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.viewadapter.OrgMemberAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private TextView btnOk;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private String title;
	private TextView titleTv;
	private String desc;
	private TextView descTv;
	/**
	 * Stays -1 on the top-level screen until getOrgTree replaces it with the root department's id;
	 * refresh lists the items whose parent is this id.
	 */
	private long pid = -1;// 当前部门id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_layout);
		title = "部门";
		desc = "";
		initView();
		initData();
	}

	private void initTopViewOrg(String title, String desc) {
		titleTv.setText(title);
		descTv.setText(desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_titlebar_backimg:
			finish();
			break;

		default:
			break;
		}
	}

	private List<OrgItem> orgList;// 部门列表原始
	private List<UserItem> userList;// 人员列表原始
	/**
	 * The adapter holds this same list, so refresh clears and refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<AllContactItem> curContactItems;// 当前显示联系人列表
	private OrgMemberAdapter orgMemberAdapter;

	private void initData() {
		curContactItems = new ArrayList<AllContactItem>();
		orgMemberAdapter = new OrgMemberAdapter(this, curContactItems);
		listView.setAdapter(orgMemberAdapter);
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");// 部门名称
			desc = getIntent().getStringExtra("desc");// 部门人数
			// Falls back to 0 when the extra is missing.
			pid = getIntent().getLongExtra("pid", 0);
			getData2Xml();
			refresh(pid);
			// Child screens have no server fetch behind pull-to-refresh, so it is turned off.
			swipeRefreshLayout.setEnabled(false);
		}
		// Only the top-level screen still has -1 here; it uses the company name as the description
		// and as the group name to open.
		if (pid == -1) {
			desc = application.getUserPreference().getUserInfo().getCompanyName();
			openGroupChat(desc);
		}
		initTopViewOrg(title, desc);
		// 顶级页面才从后台获取组织树
		if (!getIntent().hasExtra("title"))
			getOrgTree();

	}

	/**
	 * 打开群聊
	 */
	private void openGroupChat(final String title) {
		// The click looks up a valid department group by this name and opens GroupChatActivity
		// with its id under "msgOwn"; if no group or no id is found, the click does nothing.
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Group group = application.getGroupService()
						.findValidDeptGroupByName(title);
				if (group != null && !TextUtils.isEmpty(group.getId())) {
					Intent intent = new Intent(OrgActivity.this,
							GroupChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgOwn", group.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		btnOk.setText("进入群聊");
	}

	/**
	 * 获取保存的部门数据
	 */
	private void getData2Xml() {
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(this,
				"gx_org");
		String users = preferencesUtil.getString("users", "");
		String orgs = preferencesUtil.getString("orgs", "");
		Gson gson = new Gson();
		this.orgList = gson.fromJson(orgs, new TypeToken<List<OrgItem>>() {
		}.getType());
		this.userList = gson.fromJson(users, new TypeToken<List<UserItem>>() {
		}.getType());
	}

	private void initView() {
		findViewById(R.id.chat_titlebar_backimg).setOnClickListener(this);
		btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		descTv = (TextView) findViewById(R.id.chat_titlebar_mark);
		titleTv.setVisibility(View.VISIBLE);
		descTv.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setColorSchemeResources(com.eltetec.res.R.color.syrenia_static_color_normal);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long l) {
				// 如果是部门打开下级部门,如果是人员跳转到人员详情
				AllContactItem contactItem = curContactItems.get(position);
				// Any type other than U is treated as a department.
				if (!contactItem.getType().equals(AllContactType.U)) {
					// Called before starting the child screen, which then reads the "gx_org"
					// preferences in getData2Xml.
					orgMemberAdapter.saveData2Xml();
					Intent intent = new Intent(OrgActivity.this,
							OrgActivity.class);
					intent.putExtra("title", contactItem.getName());
					// For a department counting 5 people this becomes "5人".
					intent.putExtra("desc", contactItem.getCount() + "人");
					intent.putExtra("pid", contactItem.getId());
					startActivity(intent);
				} else {
					String imNumber = curContactItems.get(position)
							.getGlobalId();
					if (imNumber != null && !TextUtils.isEmpty(imNumber)) {
						Intent intent = null;
						// The current user's own entry opens PersonalInfoActivity with no extras;
						// anyone else goes to ContactDetailsActivity with their id.
						if (imNumber.equals(application.getUserPreference()
								.getUserId()))
							intent = new Intent(OrgActivity.this,
									PersonalInfoActivity.class);
						else {
							intent = new Intent(OrgActivity.this,
									ContactDetailsActivity.class);
							intent.putExtra("imNumber", imNumber);
						}
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		getOrgTree();
	}

	/**
	 * 获取企业组织树
	 */
	private void getOrgTree() {
		// Fresh lists on each call, so a pull-to-refresh does not append to the previous result.
		orgList = new ArrayList<OrgItem>();
		userList = new ArrayList<UserItem>();
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getOrgTree, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						if (null != swipeRefreshLayout)
							swipeRefreshLayout.setRefreshing(false);
						try {
							if (result != null) {
								// Expects
								// {"success":true,"messages":{"orgs":[...],"users":[...]}}; any
								// other shape throws and lands in the catch, which only stops the
								// spinner.
								if (result.getBoolean("success")) {
									JSONArray orgs = result.getJSONObject(
											"messages")
											.getJSONArray("orgs");
									JSONArray users = result.getJSONObject(
											"messages")
											.getJSONArray("users");
									OrgItem org = null;
									UserItem user = null;
									for (int i = 0; i < orgs.length(); i++) {
										org = JsonUtil.json2Entity(orgs
												.getString(i), OrgItem.class);
										// The department with parent -1 is the root; if several
										// have it, the last one read wins.
										if (org.getP() == -1)
											pid = org.getId();
										orgList.add(org);
									}
									for (int i = 0; i < users.length(); i++) {
										user = JsonUtil.json2Entity(users
												.getString(i), UserItem.class);
										// Name and organisation name are replaced from the contact
										// service, keyed by the user's id.
										user.setName(application
												.getContactService()
												.getContactShowName(user.getU()));
										user.setOrgName(application
												.getContactService()
												.getContactOrgName(user.getU()));
										// Marked checked so getUserCount counts every fetched
										// user.
										user.setCheck(true);
										userList.add(user);
									}
									orgMemberAdapter.setData(orgList, userList);
									orgMemberAdapter.saveData2Xml();
									// Shows the root's direct children.
									refresh(pid);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (null != swipeRefreshLayout)
								swipeRefreshLayout.setRefreshing(false);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable throwable) {
						if (null != swipeRefreshLayout)
							swipeRefreshLayout.setRefreshing(false);
						ToastUtil.showToast(OrgActivity.this, "操作失败");
					}
				});
	}

	/**
	 * Builds the visible list for one department: sub-departments whose parent is pid first, then
	 * users whose oid is pid, so departments always sort above people.
	 */
	private void refresh(long pid) {
		orgMemberAdapter.setData(orgList, userList);
		curContactItems.clear();
		boolean openchat = false;
		try {
			for (OrgItem o : orgList) {
				if (o.getP() == pid) {
					AllContactItem contactItem = new AllContactItem();
					contactItem.setPid(o.getP());
					contactItem.setId(o.getId());
					contactItem.setType(AllContactType.O);
					contactItem.setName(o.getN());
					// Counts people in the whole subtree, not just direct members.
					contactItem.setCount(getUserCount(o.getId()));
					contactItem.setCheck(o.isCheck());
					curContactItems.add(contactItem);
				}
			}

			for (UserItem u : userList) {
				if (u.getOid() == pid) {
					AllContactItem contactItem = new AllContactItem();
					contactItem.setPid(u.getOid());
					contactItem.setType(AllContactType.U);
					contactItem.setName(u.getName());
					contactItem.setOrgName(u.getOrgName());
					contactItem.setGlobalId(u.getU());
					contactItem.setCheck(u.isCheck());
					// If the current user is directly in this department, the group-chat button is
					// offered for it.
					if (u.getU().equals(
							application.getContactService().getMyImNumber())) {
						openchat = true;
					}
					curContactItems.add(contactItem);
				}
			}
			orgMemberAdapter.notifyDataSetChanged();
			if (openchat) {
				// A child screen names the group by its department title; the top level uses the
				// company name held in desc.
				openGroupChat(getIntent().hasExtra("title") ? title : desc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recursively sums checked users in department pid and every department below it. Example:
	 * department A has 2 checked users and sub-department B has 3, so A counts 5. Parent links
	 * must form a tree, since a cycle would recurse without end.
	 */
	private long getUserCount(long pid) {
		long count = 0;
		for (OrgItem o : orgList) {
			if (o.getP() == pid) {
				count = count + this.getUserCount(o.getId());
			}
		}
		for (UserItem u : userList) {
			if ((u.getOid() == pid) && u.isCheck()) {
				count++;
			}
		}
		return count;
	}
}
