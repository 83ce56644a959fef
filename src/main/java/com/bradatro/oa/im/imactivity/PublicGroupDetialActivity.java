/*
 * Shows a public group's detail screen: a member grid, the group name with its member count, and
 * the remark. When the current user's IM number equals the group's admin id, it also offers
 * renaming, remark editing, group removal and member invites. init() rebuilds everything in order:
 * it sets the content view, reloads the group, recomputes the admin flag, inflates a detached
 * panel into the scroll container, refills the shared member list and attaches a new adapter. The
 * broadcast receiver reruns init() when group data changes. Edits and removal go through
 * GroupService callbacks that only show toasts, and invited colleagues come back through
 * onActivityResult.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;

import java.util.ArrayList;

/**
 * @description 公共组详细信息
 */
public class PublicGroupDetialActivity extends BaseActivity {
	private TextView mTextViewTitle;
	private GroupMemberGridView groupMemberGridView;
	/**
	 * Detached panel that initView inflates and init adds to the scroll container; setGroupName
	 * and initBottomView look up their widgets in it, so it must exist before either of them runs.
	 */
	private View view;

	/**
	 * Feeds the member grid from a list it shares with the activity, and sizes each icon to a
	 * quarter of the usable screen width.
	 */
	public class GroupMembersListAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater layoutInflater;
		private ArrayList<ImGroupMember> mGroupMembers;
		/**
		 * Screen width in pixels, read once at construction and reused by every getView call.
		 */
		private int screenWid = 0;

		public GroupMembersListAdapter(Activity hostActivity, ArrayList<ImGroupMember> mGroupMembers) {
			activity = hostActivity;
			layoutInflater = LayoutInflater.from(hostActivity);
			this.mGroupMembers = mGroupMembers;
			screenWid = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
		}

		@Override
		public int getCount() {
			return mGroupMembers.size();
		}

		@Override
		public ImGroupMember getItem(int position) {
			return mGroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Holder pattern: a new row inflates the layout and stores its child views in the tag,
			// while a recycled row gets them back from the tag.
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
				viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
				viewHold.textViewName = (TextView) convertView.findViewById(R.id.groupmenber_adapter_item_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			try {
				ImGroupMember item = mGroupMembers.get(position);
				// Fits four icons per row after 66dp is taken off the screen width; e.g. on a
				// 1080px screen where dip2px returns 198, (1080 - 198) / 4 gives 220px, because
				// integer division drops the .5.
				int wid = (screenWid - PxUtil.dip2px(activity, 66)) / 4;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHold.imageViewIcon.getLayoutParams();
				lp.width = wid;
				lp.height = wid;
				viewHold.imageViewIcon.setLayoutParams(lp);
				if (item != null) {
					// Only the last entry with empty member and group ids gets the add icon; this
					// picks out the blank entry that getGroupMembers appends for admins, and the
					// grid's click listener uses the same test.
					if ((mGroupMembers.size() == position + 1)
							&& TextUtils.isEmpty(mGroupMembers.get(position).getMemberId())
							&& TextUtils.isEmpty(mGroupMembers.get(position).getGroupId())) {
						viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.syrenia_add));
					} else {
						IconLoader.getInstace(activity).RequestIcon(activity, item.getMemberId(),
                            viewHold.imageViewIcon);
					}
				}
				// The label comes from GroupService by group and member id rather than from the
				// item; any exception here or above is printed, and the row is returned as it
				// stands.
				viewHold.textViewName.setText(GroupService.newGroupService(activity).getGroupMemberShowName(
                    item.getGroupId(), item.getMemberId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Cached child views of one grid row, kept in the row's tag.
	 */
	static class ViewHold {
		ImageView imageViewIcon;
		TextView textViewName;
	}

	private ArrayList<ImGroupMember> mGroupMembers;
	private GroupMembersListAdapter membersListAdapter;
	private CustomDialog dialogView;
	private MyGroup myGroup;
	/**
	 * Filled with the current user's IM number by hasPremission.
	 */
	private String user = "";
	/**
	 * True when the current user is the group admin; it decides whether the add entry is appended,
	 * whether the count is adjusted, and whether the edit and delete controls appear.
	 */
	private boolean isCreateUser;
	private String groupId;

	/**
	 * Rebuilds the whole screen on any group-wide broadcast, but on a member broadcast only when
	 * its group id extra equals this screen's; any exception, such as one from a null action, is
	 * printed and ignored.
	 */
	private BroadcastReceiver broadcastReceiverss = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.bradatro.oa.GROUP_BROADCAST")) {
					init();
				}
				if (action.equals("com.bradatro.oa.GROUP_MEMBER_BROADCAST")) {
					if (intent.hasExtra("com.bradatro.oa.GROUP_ID")) {
						String groupId1 = intent.getStringExtra("com.bradatro.oa.GROUP_ID");
						if (groupId1.equals(groupId)) {
							init();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Registered before init so that updates arriving while the screen is open trigger a
			// rebuild; onDestroy unregisters it.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bradatro.oa.GROUP_BROADCAST");
			filter.addAction("com.bradatro.oa.GROUP_MEMBER_BROADCAST");
			registerReceiver(broadcastReceiverss, filter);
			// Without a groupId extra, the screen shows a failure toast and calls finish.
			if (getIntent().hasExtra("groupId")) {

			} else {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() throws Exception {
		// Setting the content view on every call replaces the previous views, so a rerun from the
		// receiver starts from a fresh layout.
		setContentView(R.layout.group_personal_detail_sorral);
		groupId = getIntent().getStringExtra("groupId");
		myGroup = MyGroup.getGroupItemFromId(this, groupId);
		// Must come after myGroup is loaded, because hasPremission reads its admin id.
		isCreateUser = hasPremission();
		// Order matters: the dialog must exist before initBottomView wires the delete button, and
		// initView must inflate view before initBottomView and setGroupName look up widgets in it.
		initDialogView();
		initView();
		initBottomView();
		LinearLayout sorrLin = (LinearLayout) findViewById(R.id.group_detial_sorral_view);
		sorrLin.addView(view);
		// A fresh list on each call; getGroupMembers fills it and builds a new adapter around it,
		// which the next lines attach.
		mGroupMembers = new ArrayList<ImGroupMember>();
		getGroupMembers();
		groupMemberGridView.setAdapter(membersListAdapter);
		// Called again now that the members are loaded, replacing the count written by the earlier
		// call inside initBottomView.
		setGroupName();
	}

	/**
	 * Copies the service's member array into the shared list, and for admins appends one blank
	 * ImGroupMember that the grid shows as the add tile. A new adapter is built on each call, so
	 * callers must set it on the grid afterwards.
	 */
	public void getGroupMembers() throws Exception {
		mGroupMembers.clear();
		ImGroupMember[] members = GroupService.newGroupService(getApplicationContext()).getGroupMember(groupId);
		for (ImGroupMember m : members) {
			mGroupMembers.add(m);
		}
		if (isCreateUser) {// 判断是否具备管理权限
			mGroupMembers.add(new ImGroupMember());// 添加一个特殊的对象显示添加成员状态
		}
		membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);
	}

	/**
	 * Stores the current user's IM number in user, and returns true only when the group's admin id
	 * is non-empty and equal to it.
	 */
	private boolean hasPremission() {
		user = RosterService.newInstance(this).getMyImNumber();
		return !TextUtils.isEmpty(myGroup.getAdminId()) && user.equals(myGroup.getAdminId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Pairs with the registration in onCreate; an exception, for example when the receiver
			// was never registered, is printed.
			unregisterReceiver(broadcastReceiverss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the name with the member count and, if it is non-empty, the remark. The count leaves
	 * out the admin's trailing add entry: 5 members plus the blank entry make 6 items, shown as
	 * (5人).
	 */
	private void setGroupName() throws Exception {
		int size = 0;
		if (mGroupMembers != null) {
			if (mGroupMembers.size() <= 0) {
				size = 0;
			} else {
				size = mGroupMembers.size();
			}

		}
		if (isCreateUser) {
			size = size - 1;
		}
		((TextView) view.findViewById(R.id.group_detial_bottomview_name))
			.setText(myGroup.getName() + "(" + size + "人)");
		if (!TextUtils.isEmpty(myGroup.getRemark())) {
			((TextView) view.findViewById(R.id.group_detial_bottomview_remark)).setText(myGroup.getRemark());

		}
	}

	/**
	 * Sets the name and remark. For the admin only, it then shows the edit markers and the delete
	 * button and wires name editing, remark editing and group removal.
	 */
	private void initBottomView() throws Exception {
		setGroupName();
		if (isCreateUser) {
			((ImageView) view.findViewById(R.id.imageView_name)).setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.imageView_remark)).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.group_detial_bottomview_name)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens a new input dialog on each click, prefilled with the current name and
					// with the cursor at its end.
					final EditInputDialog dialogView = new EditInputDialog(PublicGroupDetialActivity.this,
							R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.showD();
					dialogView.setTitle("修改群名称");
					dialogView.getEditCount().setText(myGroup.getName());
					dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
					dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses the dialog, then reads the text; only a non-empty name
							// that differs from the current one is sent, together with the current
							// remark, type P, a group size of 100 and an empty member array.
							try {
								if (dialogView != null && dialogView.isShowing()) {
									dialogView.dismiss();
								}
								String newName = dialogView.getEditCount().getText().toString();
								if (!TextUtils.isEmpty(newName) && !myGroup.getName().equals(newName)) {
									GroupInfo group = new GroupInfo();
									group.setId(myGroup.getEntityID());
									group.setName(newName);
									group.setRemark(myGroup.getRemark());
									group.setType(GroupType.P);
									group.setGroupSize(100);
									group.setMembers(new GroupMember[] {});
									updateGroup(group);
								}

							} catch (Exception e) {
								ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
										PublicGroupDetialActivity.this.getResources()
												.getString(R.string.toast_hand_fail));
							}
						}
					});
				}
			});
			((TextView) view.findViewById(R.id.group_detial_bottomview_remark))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Same flow as the name editor, but prefilled with the remark, and it
							// sends the current name with the new remark.
							final EditInputDialog dialogView = new EditInputDialog(PublicGroupDetialActivity.this,
									R.style.Transparent);
							dialogView.setCanceledOnTouchOutside(true);
							dialogView.showD();
							dialogView.setTitle("修改群备注");
							dialogView.getEditCount().setText(myGroup.getRemark());
							dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
							dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (dialogView != null && dialogView.isShowing()) {
											dialogView.dismiss();
										}
										String newRemark = dialogView.getEditCount().getText().toString();
										// Only a non-empty remark that differs from the current
										// one is sent; a null current remark counts as different
										// from any non-empty remark.
										if (!TextUtils.isEmpty(newRemark)
                                                && !newRemark.equals(myGroup.getRemark())) {
											GroupInfo group = new GroupInfo();
											group.setId(myGroup.getEntityID());
											group.setName(myGroup.getName());
											group.setRemark(newRemark);
											group.setType(GroupType.P);
											group.setGroupSize(100);
											group.setMembers(new GroupMember[] {});
											updateGroup(group);
										}
									} catch (Exception e) {
										ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
												PublicGroupDetialActivity.this.getResources().getString(
														R.string.toast_hand_fail));
									}
								}
							});
						}
					});
			((Button) view.findViewById(R.id.group_detial_bottomview_delgroup)).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.group_detial_bottomview_delgroup))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Reuses the single CustomDialog from initDialogView; the sure and
							// cancel listeners are set again on each click, replacing the earlier
							// ones, and setCancelable(false) stops the back key from closing it.
							dialogView.getTextTitle().setText(new StringBuffer().append("是否移除该群？"));
							dialogView.setCancelable(false);
							dialogView.showD();
							dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialogView != null && dialogView.isShowing()) {
										dialogView.dismiss();
									}
									GroupService.newGroupService(PublicGroupDetialActivity.this).removeGroup(
											groupId, new CommandCallback() {
										@Override
										public void onResult(Command result) {
											// Only command type 1 counts as success: it shows a
											// toast and closes the screen, while other result
											// types give no feedback.
											if (result.getCommandType() == 1) {
												ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
														PublicGroupDetialActivity.this.getResources().getString(
																R.string.group_remove_success));
												finish();
											}
										}

									}, new FailureCallback() {
										@Override
										public void onFailure(Throwable e) {
											ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
													PublicGroupDetialActivity.this.getResources().getString(
															R.string.group_remove_fail));
										}
									});
								}
							});
							dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
						}
					});
		}
	}

	/**
	 * Sends the changed GroupInfo; command type 1 shows a submit-success toast, and any other type
	 * or a failure callback shows the generic failure toast.
	 */
	private void updateGroup(GroupInfo group) throws Exception {
		GroupService.newGroupService(this).updateGroup(group, new CommandCallback() {

			@Override
			public void onResult(Command result) {
				if (result.getCommandType() == 1) {
					ToastUtil.showToast(PublicGroupDetialActivity.this, 0, PublicGroupDetialActivity.this
							.getResources().getString(R.string.success_submit));
				} else {
					ToastUtil.showToast(PublicGroupDetialActivity.this, 0, PublicGroupDetialActivity.this
							.getResources().getString(R.string.toast_hand_fail));
				}
			}

		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(PublicGroupDetialActivity.this, 0, PublicGroupDetialActivity.this.getResources()
						.getString(R.string.toast_hand_fail));
			}
		});
	}

	private void initView() {
		// Inflated without a parent, and added to the scroll container later by init; the title
		// bar views below are instead looked up on the activity's own content view, which init
		// set.
		view = LayoutInflater.from(PublicGroupDetialActivity.this).inflate(
				R.layout.activity_public_group_create_members, null);
		mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		mTextViewTitle.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);// 添加群详细信息标题栏
		((TextView) findViewById(R.id.chat_titlebar_mark)).setText(PublicGroupDetialActivity.this.getResources()
				.getString(R.string.personal_group));// 添加群信息标识
		mTextViewTitle.setText(myGroup.getName());
		((ImageView) findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		groupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.activity_group_member_listView1);
		// The blank trailing entry opens the invite flow, and any other entry opens the member
		// detail screen with its group and member ids.
		groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (mGroupMembers != null && mGroupMembers.get(position) != null) {
					if ((mGroupMembers.size() == position + 1)
							&& TextUtils.isEmpty(mGroupMembers.get(position).getMemberId())
							&& TextUtils.isEmpty(mGroupMembers.get(position).getGroupId())) {// 判断是点击添加成员
						addMember();
					} else {
						Intent intent = new Intent(PublicGroupDetialActivity.this, GroupContactDetialActivity.class);
						intent.putExtra("groupId", mGroupMembers.get(position).getGroupId());
						intent.putExtra("memberId", mGroupMembers.get(position).getMemberId());
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Collects the ids of the current members, skipping null items and the blank add entry, and
	 * passes them as currentIds to ImAddMemberActivity; onActivityResult matches request code 100.
	 */
	private void addMember() {
		try {
			ArrayList<String> currentIds = new ArrayList<String>();
			if (null != mGroupMembers) {
				for (ImGroupMember item : mGroupMembers) {
					if (null != item && !TextUtils.isEmpty(item.getMemberId())) {
						currentIds.add(item.getMemberId());
					}
				}
			}
			Intent intent = new Intent(this, ImAddMemberActivity.class);
			intent.putExtra("all_roster", true);
			intent.putStringArrayListExtra("currentIds", currentIds);
			this.startActivityForResult(intent, 100);// 请求码
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only RESULT_OK for request 100, and a null or empty list does nothing. Any
		// exception, such as a null data intent or an extra of another type, shows the
		// invite-failure toast.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100:
					try {
						ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data
								.getSerializableExtra("list");
						if (null == list || list.size() == 0) {
						} else {
							addFriend(list);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
								PublicGroupDetialActivity.this.getResources().getString(R.string.group_invite_fail));
					}
					break;
			}
		}
	}

	/**
	 * Invites the chosen colleagues. Command type 1 shows a success toast and other types show
	 * nothing; a failure callback, or an exception thrown by the call itself, shows the generic
	 * failure toast.
	 */
	public void addFriend(ArrayList<ImUnifyColleague> list) {
		try {
			GroupService.newGroupService(this).addFriend(groupId, list, new CommandCallback() {
				@Override
				public void onResult(Command result) {
					if (result.getCommandType() == 1) {
						ToastUtil.showToast(PublicGroupDetialActivity.this, 0, PublicGroupDetialActivity.this
								.getResources().getString(R.string.handler_success));
					}
				}
			}, new FailureCallback() {

				@Override
				public void onFailure(Throwable e) {
					ToastUtil.showToast(PublicGroupDetialActivity.this, 0, PublicGroupDetialActivity.this
							.getResources().getString(R.string.toast_hand_fail));
				}
			});
		} catch (Exception e) {
			ToastUtil.showToast(PublicGroupDetialActivity.this, 0,
					PublicGroupDetialActivity.this.getResources().getString(R.string.toast_hand_fail));
		}
	}

	/**
	 * Builds the delete-confirmation dialog once per init, and the delete button's handler reuses
	 * it.
	 */
	public void initDialogView() {
		dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("删除提示");
	}

}
