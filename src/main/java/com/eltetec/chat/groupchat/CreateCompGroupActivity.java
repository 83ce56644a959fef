/*
 * Creates a new group. The user enters a name, picks members through ImAddMemberActivity, and
 * submits through the group service. mGroupMembers starts as the local user followed by an empty
 * placeholder that acts as the "add member" cell. Additions are inserted before the placeholder
 * and long-press removes other members. After each change, notiFView rebuilds the grid adapter.
 * When creation returns command type 1, the new group's chat opens if the reply carries an id, and
 * this screen closes.
 */
package com.eltetec.chat.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.GridMember;
import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ImAddMemberActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;

/**
 * 创建群
 */
@SuppressWarnings("unchecked")
public class CreateCompGroupActivity extends BaseActivity {

	private EditText inputGroupName;
	private GroupMemberGridView groupMemberGridView;
	private GroupMembersListAdapter membersListAdapter;
	/**
	 * Index 0 holds the local user and the last entry is the placeholder with empty id and name.
	 * Picker launch, result handling and create all rely on this layout.
	 */
	private ArrayList<GridMember> mGroupMembers;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_detail_sorral);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		view = LayoutInflater.from(this).inflate(R.layout.activity_creategroup,
				null);
		((TextView) this.findViewById(R.id.syrenia_topview_title))
				.setText(getResources().getString(R.string.create_group));
		((ImageView) this.findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		this.inputGroupName = (EditText) view
				.findViewById(R.id.activity_creategroup_name);
		groupMemberGridView = (GroupMemberGridView) view
				.findViewById(R.id.activity_create_group_gridview);
		mGroupMembers = new ArrayList<GridMember>();
		// The local user is the first member and is never offered for removal.
		mGroupMembers.add(new GridMember(application.getContactService()
				.getMyImNumber(), application.getContactService()
				.getMyName()));
		mGroupMembers.add(new GridMember("", ""));
		notiFView();
		groupMemberGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						if (mGroupMembers != null
								&& mGroupMembers.get(position) != null) {
							// Only the trailing placeholder reacts to a tap; tapping a real member
							// does nothing.
							if (mGroupMembers.size() == position + 1
									&& TextUtils.isEmpty(mGroupMembers.get(
											position).getId())
									&& TextUtils.isEmpty(mGroupMembers.get(
											position).getName())) {
								try {
									ArrayList<String> l = new ArrayList<String>();
									// The loop stops before the last entry so the placeholder is
									// left out. For example, [me, B, placeholder] gives the ids
									// [me, B].
									for (int i = 0; i < mGroupMembers.size() - 1; i++) {
										l.add(mGroupMembers.get(i).getId());
									}
									Intent intent = new Intent(
											CreateCompGroupActivity.this,
											ImAddMemberActivity.class);
									intent.putStringArrayListExtra(
											"currentIds", l);
									startActivityForResult(intent, 100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		groupMemberGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, final int position, long id) {
						// 删除成员
						if (mGroupMembers != null
								&& mGroupMembers.get(position) != null) {
							// 为自己,初始化群是不能删自己的
							String user = CreateCompGroupActivity.this.application
									.getContactService().getMyImNumber();// 自己ID
							String UUid = mGroupMembers.get(position).getId();
							// Blocks removal of the local user and of the placeholder, whose id is
							// empty.
							if (!TextUtils.isEmpty(UUid) && !user.equals(UUid)) {
								new PopDialog(CreateCompGroupActivity.this,
										new StringBuffer().append("是否将 ")
												.append(mGroupMembers.get(
														position).getName())
												.append(" 移除?").toString(),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Removes by the position captured at long-press
												// time, then rebuilds the grid.
												mGroupMembers.remove(position);
												notiFView();
											}
										}).showD();
							}
						}
						return true;
					}
				});
		((TextView) this.findViewById(R.id.syrenia_topview_btnOk))
				.setText(getResources().getString(R.string.finish));
		((TextView) this.findViewById(R.id.syrenia_topview_btnOk))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						create();
					}
				});
		LinearLayout sorrLin = (LinearLayout) this
				.findViewById(R.id.group_detial_sorral_view);
		sorrLin.addView(view);
	}

	private void create() {
		if (TextUtils.isEmpty(inputGroupName.getText().toString())) {
			ToastUtil.showToast(CreateCompGroupActivity.this, 0, getResources()
					.getString(R.string.group_name_notnull));
		} else {
			// The array is one shorter than the list so the placeholder is excluded, and each
			// member keeps its list index. For example, [me, B, placeholder] fills a two-slot
			// array with me and B.
			GroupMember groupMembers[] = new GroupMember[mGroupMembers.size() - 1];
			for (int i = 0; i < mGroupMembers.size(); i++) {
				if (!TextUtils.isEmpty(mGroupMembers.get(i).getId())) {
					GroupMember temp = new GroupMember();
					temp.setNickName((mGroupMembers.get(i).getName()));
					temp.setId(mGroupMembers.get(i).getId());
					groupMembers[i] = temp;
				}
			}
			GroupInfo groupInfo = new GroupInfo();
			// The name is trimmed only here, after the emptiness check above.
			groupInfo.setName(inputGroupName.getText().toString().trim());
			groupInfo.setType(com.syrenia.im.protocol.packet.GroupType.E);
			groupInfo.setGroupSize(100);
			groupInfo.setMembers(groupMembers);
			application.getGroupService().createGroup(this, groupInfo,
					// 下面是成功和失败的回调
					new SuccessCallback<Command>() {
						@Override
						public void onResult(Command data) {
							// Only command type 1 shows the success toast and closes the screen.
							// Any other type leaves the screen open with no message.
							if (data.getCommandType() == 1) {
								ToastUtil.showToast(
										CreateCompGroupActivity.this, 0,
										getResources().getString(
												R.string.group_create_success));
								// String attribute 1 of the reply is used as the new group's id
								// and is passed as "msgOwn" to the group chat.
								if (!TextUtils.isEmpty(data
										.getStringAttribute(1))) {
									Intent intent = new Intent(
											CreateCompGroupActivity.this,
											GroupChatActivity.class);
									intent.putExtra("msgOwn",
											data.getStringAttribute(1));
									startActivity(intent);
								}
								CreateCompGroupActivity.this.finish();
							}
						}
					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable error) {
							ToastUtil.showToast(CreateCompGroupActivity.this, 0, getResources()
									.getString(R.string.group_create_fail));
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				try {
					ArrayList<Contact> list = (ArrayList<Contact>) data
							.getSerializableExtra("list");
					if (list != null && list.size() != 0) {
						ArrayList<GridMember> tempList = new ArrayList<GridMember>();
						for (Contact temp : list) {
							if (temp != null
									&& !TextUtils.isEmpty(temp.getImNumber())) {
								tempList.add(new GridMember(temp.getImNumber(),
										temp.getName()));
							}
						}
						// Drops the placeholder, appends the picked contacts and puts the
						// placeholder back at the end. For example, [me, placeholder] plus B and C
						// gives [me, B, C, placeholder].
						mGroupMembers.remove(mGroupMembers.size() - 1);
						mGroupMembers.addAll(tempList);
						mGroupMembers.add(new GridMember("", ""));
						notiFView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(CreateCompGroupActivity.this, 0, getResources()
							.getString(R.string.group_invite_fail));
				}
				break;
			}
		}
	}

	/**
	 * A new adapter is built over the same list on every change, and failures are only logged.
	 */
	private void notiFView() {
		try {
			membersListAdapter = new GroupMembersListAdapter(this,
					mGroupMembers);
			groupMemberGridView.setAdapter(membersListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
