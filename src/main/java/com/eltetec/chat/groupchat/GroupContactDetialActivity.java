/*
 * Shows one group member, found by the "groupId" and "memberId" intent extras, and turns on extra
 * actions based on what the database holds. onCreate loads the GroupMemb entity and fills in the
 * name, icon and number. It then looks up the Group and the member's Contact record to decide
 * which actions appear: editing the remark (type P groups only), sending a message (member is a
 * stored Contact), adding a friend (no Contact), and removing the member (current user is the
 * group admin and not that member). Remark updates and removals go through the group service with
 * success and failure callbacks, and command type 1 is read as success. getGroupMember reloads the
 * shared imGroupMember field so the shown name can be refreshed after a remark change.
 */
package com.eltetec.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.GroupMemberId;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.functions.newfriend.AddContactDetialActivity;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.activitys.BaseActivity;

/**
 * 群成员详情
 * 
 */
public class GroupContactDetialActivity extends BaseActivity {
	/**
	 * Top-bar button that becomes the send-message action; it stays hidden unless the member is
	 * found as a Contact.
	 */
	private TextView btnSure;
	private GroupService groupService;
	/**
	 * Loaded by getGroupMember from the two intent extras; onCreate closes the screen while it is
	 * null, and a successful remark update reloads it.
	 */
	private GroupMemb imGroupMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_detail);
		// Both extras form the composite key for every lookup below, so either one missing ends
		// the screen with a failure toast.
		if (!getIntent().hasExtra("groupId") || !getIntent().hasExtra("memberId")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			this.finish();
			return;
		}
		groupService = application.getGroupService();
		getGroupMember();
		// Null here means the member row was not found or the lookup threw and was logged.
		if (null == imGroupMember) {
			this.finish();
			return;
		}
		((ImageView) this.findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.syrenia_topview_title)).setText("群成员");
		btnSure = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		btnSure.setText("发消息");
		// Hidden by default; only the Contact branch further down makes it visible.
		btnSure.setVisibility(View.GONE);

		((TextView) this.findViewById(R.id.name)).setText(groupService.getGroupMemberShowName(imGroupMember.getGroupId(), imGroupMember.getMemberId()));
		application.getIconService().getIconLoader().requestIcon(imGroupMember.getMemberId(), (ImageView) this.findViewById(R.id.icon));
		((TextView) this.findViewById(R.id.imnumber)).setText(getResources().getString(R.string.im_number) + ":" + imGroupMember.getMemberId());
		Group myGroup = null;
		try {
			// On a PersistException the stack trace is printed and myGroup stays null, so the
			// remark option stays hidden.
			myGroup = application.getEntityManager().get(Group.class, getIntent().getStringExtra("groupId"));
		} catch (PersistException e) {
			e.printStackTrace();
		}
		if (null != myGroup) {
			// Remark editing is offered only for groups of type P; other types leave
			// update_remark_rel untouched.
			if (myGroup.getType() == GroupType.P) {
				((RelativeLayout) this.findViewById(R.id.update_remark_rel)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.update_groupmember_remark)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditInputDialog dialogView = new EditInputDialog(GroupContactDetialActivity.this, R.style.Transparent);
						dialogView.setCanceledOnTouchOutside(true);
						dialogView.showD();
						dialogView.setTitle("修改备注");
						// Prefills the current show name, and the next line puts the cursor after
						// its last character.
						dialogView.getEditCount().setText(groupService.getGroupMemberShowName(imGroupMember.getGroupId(), imGroupMember.getMemberId()));
						dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
						dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (dialogView != null && dialogView.isShowing()) {
										// Dismissing first is harmless because the EditText still
										// holds its text when it is read on the next line.
										dialogView.dismiss();
									}
									String newName = dialogView.getEditCount().getText().toString();
									// Empty input, or a name equal to the current show name, sends
									// no request and shows no toast.
									if (!TextUtils.isEmpty(newName)) {
										if (!groupService.getGroupMemberShowName(imGroupMember.getGroupId(), imGroupMember.getMemberId()).equals(newName)) {
											application.getGroupService().updateroupMemberRemark(GroupContactDetialActivity.this, imGroupMember.getGroupId(), imGroupMember.getMemberId(), newName,
													new SuccessCallback<Command>() {
														@Override
														public void onResult(Command ret) {
															// Command type 1 means the update took effect: the
															// member is reloaded and the label re-read, since
															// the show name can come from the new remark.
															if (ret.getCommandType() == 1) {
																getGroupMember();
																((TextView) findViewById(R.id.name)).setText(groupService.getGroupMemberShowName(imGroupMember.getGroupId(),
																		imGroupMember.getMemberId()));

																ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(
																		R.string.success_submit));
															} else {
																ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(
																		R.string.toast_hand_fail));
															}
														}
													}, new FailureCallback() {
														@Override
														public void onFailure(Throwable e) {
															ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(
																	R.string.toast_hand_fail));
														}
													});
										}
									}
								} catch (Exception e) {
									// Any exception thrown while reading the input or starting the
									// request is reported with the generic failure toast.
									ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
								}
							}
						});
					}
				});
			}
		}
		try {
			// The same Contact lookup is repeated at the add-friend step below. When it succeeds,
			// exactly one of "send message" or "add friend" appears; if it throws, neither does.
			Contact friend = application.getEntityManager().get(Contact.class, getIntent().getStringExtra("memberId"));
			if (null != friend) {
				btnSure.setVisibility(View.VISIBLE);
				btnSure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupContactDetialActivity.this, ChatActivity.class);
						Bundle bundle = new Bundle();
						// ChatActivity receives the member id under the "msgOwn" key.
						bundle.putSerializable("msgOwn", getIntent().getStringExtra("memberId"));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		// Removal is offered only to the group admin, and never for the admin's own entry.
		// Example: if my IM number equals memberId, the row stays hidden even though isCreateUser
		// is true.
		if (isCreateUser() && !application.getContactService().getMyImNumber().equals(imGroupMember.getMemberId())) {
			((LinearLayout) this.findViewById(R.id.remove_groupmember_lin)).setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.remove_groupmember)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog dialogView = new CustomDialog(GroupContactDetialActivity.this, R.layout.dialog_view, R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.setTitle("删除提示");
					// Builds the confirmation text around the member's current show name.
					dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(groupService.getGroupMemberShowName(imGroupMember.getGroupId(), imGroupMember.getMemberId()))
							.append(" 移除该群?"));
					dialogView.setCancelable(false);
					dialogView.showD();
					dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
							// Only command type 1 shows the success toast and closes this screen;
							// any other type leaves it open with no message.
							application.getGroupService().removeGroupMember(GroupContactDetialActivity.this, imGroupMember.getGroupId(), imGroupMember.getMemberId(), new SuccessCallback<Command>() {
								@Override
								public void onResult(Command ret) {
									if (ret.getCommandType() == 1) {
										ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(R.string.handler_success));
										GroupContactDetialActivity.this.finish();
									}
								}
							}, new FailureCallback() {
								@Override
								public void onFailure(Throwable e) {
									ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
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
		try {
			Contact friend = application.getEntityManager().get(Contact.class, getIntent().getStringExtra("memberId"));
			// No stored Contact, so the add-friend row is offered instead of the message button.
			if (null == friend) {
				((LinearLayout) this.findViewById(R.id.add_groupmember_lin)).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(R.id.add_groupmember)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getFriend(getIntent().getStringExtra("memberId"));
					}
				});
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the member by the composite key of both extras; on a PersistException it logs and
	 * leaves the field at its previous value, which is null on the first call.
	 */
	private void getGroupMember() {
		try {
			imGroupMember = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("memberId")));
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Returns true only when the group's adminId is non-empty and equals the current user's IM
	 * number; a missing group or any thrown exception results in false.
	 */
	private boolean isCreateUser() {
		try {
			String user = application.getContactService().getMyImNumber();
			Group myGroup = application.getEntityManager().get(Group.class, imGroupMember.getGroupId());
			if (!TextUtils.isEmpty(myGroup.getAdminId())) {
				if (user.equals(myGroup.getAdminId())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks the contact service for the member's details and opens AddContactDetialActivity with
	 * them packed into an ImNewFriend.
	 */
	private void getFriend(String imNumber) {
		application.getContactService().getContactDetials(this, imNumber, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command result) {
				try {
					if (result.getCommandType() == 1) {
						ImNewFriend imNewContact = new ImNewFriend();
						// Attribute indexes 1 to 4 are read as nickname, mobile, IM number and
						// photo bytes, in that order.
						imNewContact.setNickName(result.getStringAttribute(1));
						imNewContact.setMobile(result.getStringAttribute(2));
						imNewContact.setImNumber(result.getStringAttribute(3));
						imNewContact.setPhoto(result.getByteArrayAttribute(4));
						Group group = application.getEntityManager().get(Group.class, getIntent().getStringExtra("groupId"));
						// The remark names the source group. Example: a group named "Sales" gives
						// "Sales 群好友", and a missing group gives just "群好友".
						String remark = "";
						if (null == group) {
							remark = "群好友";
						} else {
							remark = group.getName() + " 群好友";
						}
						imNewContact.setRemark(remark);
						// An empty IM number in the reply is treated as user not found.
						if (TextUtils.isEmpty(imNewContact.getImNumber())) {
							ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(R.string.no_friend));
						} else {
							Intent intent = new Intent(GroupContactDetialActivity.this, AddContactDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("imNewContact", imNewContact);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						ToastUtil.showToast(GroupContactDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					}
				} catch (Exception e) {
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
			}
		});

	}
}
