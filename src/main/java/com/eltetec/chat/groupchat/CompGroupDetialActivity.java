/*
 * Shows one group's details and members, with the group id taken from the "groupId" intent extra.
 * The group admin can rename or delete the group and add or remove members; other users only get a
 * button to leave. init loads the Group, decides admin status, inflates the member layout into the
 * scroll container and fills the member grid from stored GroupMemb rows. Server changes go through
 * the group service, whose success and failure callbacks only show toasts or update the name
 * label. The activity registers as a group listener in onCreate and unregisters in onDestroy, and
 * onGroupsChanged reruns init.
 */
package com.eltetec.chat.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.GridMember;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.GroupMemberId;
import com.eltetec.res.R;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ImAddMemberActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompGroupDetialActivity extends BaseActivity implements
		GroupListener {

	/**
	 * Grid data: the admin first, then the other available members. For admins only, an entry with
	 * empty id and empty name follows at the end and serves as the "add member" cell.
	 */
	private ArrayList<GridMember> mGroupMembers;
	private GroupMembersListAdapter membersListAdapter;
	private GroupMemberGridView groupMemberGridView;
	private Group myGroup;
	/**
	 * Group id read from the intent in init and used for the member-query id, the creator lookup
	 * and every service call.
	 */
	private String grouoId;
	/**
	 * True when the local IM number equals the group's admin id. It is set in init before initView
	 * runs, because initView attaches the long-click removal listener only when it is true.
	 */
	private boolean isCreateUser;
	private View view;
	/**
	 * Local IM number, filled by hasPremission. The long-click handler compares against it so the
	 * admin cannot remove themselves.
	 */
	private String user = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without a group id there is nothing to load, so the user gets a failure toast and
			// the activity is finished.
			if (!getIntent().hasExtra("groupId")) {
				ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
						.getString(R.string.toast_hand_fail));
				this.finish();
			}
			init();
			// Registered only after init so group change events rebuild a screen that already
			// exists; onDestroy removes the same listener.
			application.getGroupService().addContactListener(this);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getGroupService().removeContactListener(this);
	}

	private void init() throws Exception {
		this.setContentView(R.layout.group_detail_sorral);
		grouoId = getIntent().getStringExtra("groupId");
		// 获取群组信息
		myGroup = application.getEntityManager().get(Group.class, grouoId);
		// Must run before initView and the branch below, since both depend on admin status.
		isCreateUser = hasPremission();
		initView();
		// Admins see the delete button and the hand_lin section and get rename and delete
		// handlers. Everyone else gets only the exit button.
		if (isCreateUser) {
			view.findViewById(R.id.group_detial_bottomview_delgroup)
					.setVisibility(View.VISIBLE);
			((LinearLayout) view.findViewById(R.id.hand_lin))
					.setVisibility(View.VISIBLE);
			initBottomView();
		} else {
			Button exitGroup = (Button) view
					.findViewById(R.id.exit_group);
			exitGroup.setVisibility(View.VISIBLE);
			exitGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves with the local user id. No callback is passed here, so any result
					// reaches this screen only through the group service.
					application.getGroupService().exitGroup(CompGroupDetialActivity.this,
							grouoId, application.getUserPreference().getUserId());
				}
			});
			view.findViewById(R.id.group_detial_bottomview_delgroup)
					.setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.hand_lin))
					.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.group_id)).setText(grouoId);
		// The creator's display name is looked up by the composite key (group id, admin id).
		// Errors are only logged, so the rest of the screen still builds.
		try {
			GroupMemb createMemb = application.getEntityManager().get(
					GroupMemb.class,
					new GroupMemberId(grouoId, myGroup.getAdminId()));
			((TextView) view.findViewById(R.id.group_creater)).setText(application.getGroupService()
					.getGroupMemberShowName(createMemb));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The inflated member view has no parent until it is added here to the scroll container
		// from group_detail_sorral.
		LinearLayout sorrLin = (LinearLayout) this
				.findViewById(R.id.group_detial_sorral_view);
		sorrLin.addView(view);
		mGroupMembers = new ArrayList<GridMember>();
		// getGroupMembers creates membersListAdapter, so it must run before the adapter is set on
		// the grid.
		getGroupMembers();
		groupMemberGridView.setAdapter(membersListAdapter);
	}

	/**
	 * 获取群成员
	 * 
	 * @throws Exception
	 */
	public void getGroupMembers() throws Exception {
		// Starts from an empty list, so each rebuild replaces the members instead of appending to
		// them.
		mGroupMembers.clear();
		// Selects rows with GROUP_ID equal to the intent's group id and AVAILABLE equal to 1. The
		// two values bind in the same order as the two column names.
		List<GroupMemb> groupMembs = application.getEntityManager()
				.query(GroupMemb.class,
						QueryWhereUtil.toWhereClause("GROUP_ID", "AVAILABLE"),
						new Object[] { getIntent().getStringExtra("groupId"),
								1 }, null);
		if (groupMembs != null) {
			ArrayList<GridMember> list = new ArrayList<GridMember>();
			for (GroupMemb temp : groupMembs) {
				if (temp != null) {
					String Name = application.getGroupService().getGroupMemberShowName(temp);
					// Moves the admin to the front. For example, rows B, A (admin), C become A, B,
					// C.
					if (myGroup != null && myGroup.getAdminId() != null
							&& myGroup.getAdminId().equals(temp.getMemberId())) {
						list.add(0, new GridMember(temp.getMemberId(), Name));
					} else {
						list.add(new GridMember(temp.getMemberId(), Name));
					}
				}
			}
			mGroupMembers.addAll(list);
			// The placeholder is added only for admins. The click handlers recognise it as the
			// last item with both id and name empty.
			if (isCreateUser) {
				mGroupMembers.add(new GridMember("", ""));
			}
			membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);
		}

	}

	/**
	 * 是否是群主，是否有权限进行操作
	 * 
	 * @return true：有权限 ； false：无权限
	 */
	private boolean hasPremission() {
		user = application.getContactService().getMyImNumber();// 自己ID
		// An empty admin id means nobody counts as the owner.
		if (!TextUtils.isEmpty(myGroup.getAdminId())
				&& user.equals(myGroup.getAdminId())) {
			// 为群主
			return true;
		}
		return false;
	}

	private void initBottomView() {
		// 修改群名称
		((TextView) view.findViewById(R.id.group_detial_bottomview_updategroup))
				.setText(myGroup.getName());
		((TextView) view.findViewById(R.id.group_detial_bottomview_updategroup))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The rename dialog is prefilled with the current name, with the cursor
						// placed after the last character.
						final EditInputDialog dialogView = new EditInputDialog(
								CompGroupDetialActivity.this, R.style.Transparent);
						dialogView.setCanceledOnTouchOutside(true);
						dialogView.showD();
						dialogView.setTitle("修改群名称");
						dialogView.getEditCount()
								.setText(myGroup.getName());
						dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
						dialogView.getBtnSure().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Dismissing the dialog first does not clear the edit
										// text, so the typed name is still read afterwards.
										if (dialogView != null
												&& dialogView.isShowing()) {
											dialogView.dismiss();
										}
										String newName = dialogView
												.getEditCount().getText()
												.toString();
										// A request is sent only for a non-empty name that differs
										// from the current one. Submitting the unchanged name does
										// nothing.
										if (!TextUtils.isEmpty(newName)
												&& !newName
														.equals(myGroup
																.getName())) {
											// The update packet carries the existing id and
											// remark, the new name, type E, size 100 and an empty
											// members array.
											GroupInfo group = new GroupInfo();
											group.setId(myGroup.getId());
											group.setName(newName);
											group.setRemark(myGroup.getRemark());
											group.setType(com.syrenia.im.protocol.packet.GroupType.E);
											group.setGroupSize(100);
											group.setMembers(new GroupMember[0]);
											updateGroupName(group);
										}
									}
								});
					}
				});
		// 删除该群
		((Button) view.findViewById(R.id.group_detial_bottomview_delgroup))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion runs only after the user confirms in the dialog.
						new PopDialog(CompGroupDetialActivity.this, "是否移除该群？",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										removeGroup();
									}
								}).showD();

					}
				});

	}

	/**
	 * 删除群
	 */
	private void removeGroup() {
		// On success the screen closes after a toast. On failure it stays open with an error
		// toast.
		application.getGroupService().removeGroup(this, myGroup.getId(),
				new SuccessCallback<Command>() {

					@Override
					public void onResult(Command data) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.group_remove_success));
						CompGroupDetialActivity.this.finish();
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable error) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.group_remove_fail));
					}
				});
	}

	private void initView() {
		// Inflated without a parent; init attaches it to the scroll container.
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_company_group_members, null);
		initTopView(myGroup.getName());
		groupMemberGridView = (GroupMemberGridView) view
				.findViewById(R.id.activity_group_member_listView1);
		groupMemberGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// The last entry with empty id and name is the add cell and opens the
						// contact picker. Any other entry opens a one-to-one chat with that
						// member.
						if (mGroupMembers != null
								&& mGroupMembers.get(position) != null) {
							// 添加成员
							if (mGroupMembers.size() == position + 1
									&& TextUtils.isEmpty(mGroupMembers.get(
											position).getId())
									&& TextUtils.isEmpty(mGroupMembers.get(
											position).getName())) {
								addMember();
							} else {
								Contact conatct = new Contact();
								conatct.setImNumber(mGroupMembers.get(position)
										.getId());
								conatct.setName(mGroupMembers.get(position)
										.getName());
								// A chat opens only when both the id and the name are present. The
								// IM number is passed as the serializable "msgOwn" extra.
								if (!TextUtils.isEmpty(conatct.getImNumber())
										&& !TextUtils.isEmpty(conatct.getName())) {
									Intent intent = new Intent(
											CompGroupDetialActivity.this,
											ChatActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("msgOwn",
											conatct.getImNumber());
									intent.putExtras(bundle);
									startActivity(intent);
								}

							}
						}
					}
				});
		// Long-press removal is offered only to the admin.
		if (isCreateUser) {
			groupMemberGridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View itemView, final int position, long id) {
							if (mGroupMembers != null
									&& mGroupMembers.get(position) != null) {
								if (mGroupMembers.size() == position + 1
										&& TextUtils.isEmpty(mGroupMembers.get(
												position).getId())
										&& TextUtils.isEmpty(mGroupMembers
												.get(position).getName())) {
									// 添加成员按钮，长按不处理
								} else {
									final String memberId = mGroupMembers
											.get(position).getId();
									// Entries with an empty id and the local user are never
									// offered for removal.
									if (!TextUtils.isEmpty(memberId)
											&& !user.equals(memberId)) {
										new PopDialog(
												CompGroupDetialActivity.this,
												new StringBuffer()
														.append("是否将 ")
														.append(mGroupMembers
																.get(position)
																.getName())
														.append(" 移除该群?")
														.toString(),
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														removeFriend(memberId);
													}
												}).showD();
									}
								}
							}
							// Returning true consumes the long press for every item, including the
							// add cell.
							return true;
						}
					});
		}
	}

	private void addMember() {
		try {
			// Collects the ids already in the group, skipping the placeholder's empty id, so the
			// picker can be told who is present. Request code 100 is matched in onActivityResult.
			ArrayList<String> currentIds = new ArrayList<String>();
			if (mGroupMembers != null) {
				for (GridMember temp : mGroupMembers) {
					if (temp != null && !TextUtils.isEmpty(temp.getId()))
						currentIds.add(temp.getId());
				}
			}
			Intent intent = new Intent(this, ImAddMemberActivity.class);
			intent.putStringArrayListExtra("currentIds", currentIds);
			startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				try {
					// The picker's "list" extra is cast to ArrayList<Contact> without a check. Any
					// exception here is caught and shown as an invite-failure toast.
					ArrayList<Contact> list = (ArrayList<Contact>) data
							.getSerializableExtra("list");
					// A missing or empty selection sends nothing.
					if (list != null && list.size() != 0) {
						inviteFriend(list);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
							.getString(R.string.group_invite_fail));
				}
				break;
			}
		}
	}

	/**
	 * 邀请好友
	 * 
	 * @param list
	 */
	public void inviteFriend(ArrayList<Contact> list) {
		// The callbacks only show toasts; this method does not change the member grid.
		application.getGroupService().addMember(this, grouoId, list,
		// 下面是成功和失败的回调
				new SuccessCallback<Command>() {

					@Override
					public void onResult(Command data) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.handler_success));
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.toast_hand_fail));
					}
				});
	}

	/**
	 * 删除成员
	 * 
	 * @param memberId
	 */
	public void removeFriend(String memberId) {
		// Same callback pattern as inviteFriend; the grid is not changed here.
		application.getGroupService().removeGroupMember(this, grouoId,
				memberId,
				// 下面是成功和失败的回调
				new SuccessCallback<Command>() {

					@Override
					public void onResult(Command data) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.handler_success));
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.toast_hand_fail));
					}
				});
	}

	/**
	 * 修改群名称
	 * 
	 * @param groupInfo
	 */
	private void updateGroupName(final GroupInfo groupInfo) {
		application.getGroupService().updateGroup(this, groupInfo,
		// 下面是成功和失败的回调
				new SuccessCallback<Command>() {
					@Override
					public void onResult(Command data) {
						// Command type 1 is treated as success, so the name label shows the new
						// name. Any other type shows the failure toast.
						if (data.getCommandType() == 1) {
							((TextView) view
									.findViewById(R.id.group_detial_bottomview_updategroup))
									.setText(groupInfo.getName());
							ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
									.getString(R.string.success_submit));
						} else {
							ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
									.getString(R.string.toast_hand_fail));
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						ToastUtil.showToast(CompGroupDetialActivity.this, 0, getResources()
								.getString(R.string.toast_hand_fail));
					}
				});
	}

	@Override
	public void onGroupsChanged() {
		// Handler() with no argument uses the calling thread's looper, so init runs in a later
		// message on that thread. The message value 1 is not read.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.sendEmptyMessage(1);
	}
}
