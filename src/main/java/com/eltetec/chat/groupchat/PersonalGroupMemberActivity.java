/*
 * Shows one member of a group, identified by the groupId and memberId intent extras, and offers
 * actions that depend on who is viewing and on the local contact table. onCreate registers the
 * activity as a group listener and calls init. init loads the GroupMemb row, fills the header,
 * name, icon and number, then reveals the remark editor, the send-message button, the remove row
 * or the add-friend row when each one's conditions hold. Each action goes through the
 * application's group or contact service with success and failure callbacks. onGroupsChanged
 * reruns init so the screen follows group updates, and onDestroy unregisters the listener.
 */
package com.eltetec.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class PersonalGroupMemberActivity extends BaseActivity implements GroupListener {
	/**
	 * Loaded by init from the composite key. Every later step reads its group and member ids, so
	 * init stops before any view work when it is null.
	 */
	private GroupMemb imGroupMember;
	/**
	 * Header button that init hides first and shows only when the member is a valid contact.
	 */
	private TextView btnSure;// 发消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_detail);

		// Both extras are required because init builds the composite key from them; without
		// either, the activity shows the failure toast and closes.
		if (getIntent().hasExtra("groupId") && getIntent().hasExtra("memberId")) {
			// Registered only on the success path; onDestroy removes it.
			application.getGroupService().addContactListener(this);
			init();
		} else {
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getGroupService().removeContactListener(this);
	}

	/**
	 * Runs from onCreate and again from onGroupsChanged, so it sets visibility and listeners from
	 * the current stored data each time.
	 */
	private void init() {
		try {
			// A PersistException is only printed and the field keeps its previous value; the null
			// check below closes the screen if nothing was ever loaded.
			this.imGroupMember = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(getIntent()
					.getStringExtra("groupId"), getIntent().getStringExtra("memberId")));
		} catch (PersistException e) {
			e.printStackTrace();
		}

		if (this.imGroupMember == null) {
			finish();
			return;
		}
		// 返回
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalGroupMemberActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.syrenia_topview_title)).setText("群成员"); //$NON-NLS-1$

		// 发消息按钮
		this.btnSure = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
		// Hidden by default; the contact check further down decides whether it appears.
		this.btnSure.setVisibility(View.GONE);
		this.btnSure.setText("发消息");

		// 用户昵称
		((TextView) findViewById(R.id.name)).setText(this.application.getGroupService().getGroupMemberShowName(
				this.imGroupMember.getGroupId(), this.imGroupMember.getMemberId()));

		// 用户头像
		this.application.getIconService().getIconLoader()
				.requestIcon(this.imGroupMember.getMemberId(), (ImageView) findViewById(R.id.icon));

		// IM号
		((TextView) findViewById(R.id.imnumber)).setText(getResources().getString(R.string.im_number) + ":"
				+ this.imGroupMember.getMemberId());

		Group myGroup = null;
		try {
			myGroup = this.application.getEntityManager().get(Group.class, getIntent().getStringExtra("groupId"));
		} catch (PersistException e1) {
			e1.printStackTrace();
		}
		// Remark editing needs a stored group of type GroupType.P, and the viewer must be this
		// member or the group's admin. Example: the viewer's number equals memberId and the group
		// type is P, so the row shows even when the viewer is not the admin.
		if (myGroup != null
				&& myGroup.getType() == GroupType.P
				&& (application.getContactService().getMyImNumber().equals(this.imGroupMember.getMemberId()) || isCreateUser())) {
			((RelativeLayout) findViewById(R.id.update_remark_rel)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.update_groupmember_remark)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					final EditInputDialog dialogView = new EditInputDialog(PersonalGroupMemberActivity.this,
							R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.showD();

					dialogView.setTitle("修改备注");
					// Prefills the current display name and puts the cursor after its last
					// character.
					dialogView.getEditCount().setText(
							application.getGroupService().getGroupMemberShowName(imGroupMember.getGroupId(),
									imGroupMember.getMemberId()));
					dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
					dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								if (dialogView != null && dialogView.isShowing()) {
									dialogView.dismiss();
								}
								// The text is read after the dialog is dismissed.
								String newName = dialogView.getEditCount().getText().toString();
								// An empty entry sends nothing and shows no toast.
								if (!TextUtils.isEmpty(newName)) {
									application.getGroupService().updateroupMemberRemark(
											PersonalGroupMemberActivity.this, imGroupMember.getGroupId(),
											imGroupMember.getMemberId(), newName, new SuccessCallback<Command>() {
												@Override
												public void onResult(Command result) {
													// A success toast appears only when the reply's
													// command type is 1; other types show nothing.
													if (result.getCommandType() == 1) {
														ToastUtil.showToast(
																PersonalGroupMemberActivity.this,
																0,
																getResources().getString(R.string.success_submit));
													}
												}
											}, new FailureCallback() {
												@Override
												public void onFailure(Throwable e) {
													ToastUtil.showToast(PersonalGroupMemberActivity.this,
															0,
															getResources().getString(R.string.toast_hand_fail));
												}
											});

								}
							} catch (Exception e) {
								// Any exception thrown while starting the request falls back to
								// the failure toast.
								ToastUtil.showToast(PersonalGroupMemberActivity.this, 0,
										getResources().getString(R.string.toast_hand_fail));
							}

						}
					});
				}
			});

		}
		// 判断好友表有记录发消息按钮出来

		try {
			Contact contact = this.application.getEntityManager().get(Contact.class,
					getIntent().getStringExtra("memberId"));
			// Only a stored contact whose valid flag is set enables direct chat.
			if (contact != null && contact.getValid()) {
				this.btnSure.setVisibility(View.VISIBLE);
				this.btnSure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 发起聊天
						Intent intent = new Intent(PersonalGroupMemberActivity.this, ChatActivity.class);
						Bundle bundle = new Bundle();
						// ChatActivity receives the member id under the msgOwn key.
						bundle.putSerializable("msgOwn", getIntent().getStringExtra("memberId"));
						intent.putExtras(bundle);
						PersonalGroupMemberActivity.this.startActivity(intent);
					}
				});
			}
		} catch (PersistException e) {
			// On a lookup failure the send-message button stays hidden.
			e.printStackTrace();
		}

		// 删除群成员

		if (isCreateUser() && !application.getContactService().getMyImNumber().equals(this.imGroupMember.getMemberId())) {
			((LinearLayout) findViewById(R.id.remove_groupmember_lin)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.remove_groupmember)).setOnClickListener(new View.OnClickListener() {
				// This row is shown only to the group admin and never for the admin's own entry.
				public void onClick(View v) {

					final CustomDialog dialogView = new CustomDialog(PersonalGroupMemberActivity.this,
							R.layout.dialog_view, R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.setTitle("删除提示");
					dialogView.getTextTitle().setText(
							new StringBuffer()
									.append("是否将 ")
									.append(application.getGroupService().getGroupMemberShowName(
											imGroupMember.getGroupId(), imGroupMember.getMemberId())));
					// Called after setCanceledOnTouchOutside(true), it disables both back and
					// outside-touch cancel, so only the two buttons close the dialog.
					dialogView.setCancelable(false);
					dialogView.showD();
					dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog closes before the request. On success the activity
							// finishes because the member is gone; on failure it stays open with a
							// toast.
							dialogView.dismiss();
							application.getGroupService().removeGroupMember(PersonalGroupMemberActivity.this,
									imGroupMember.getGroupId(), imGroupMember.getMemberId(),
									new SuccessCallback<Command>() {
										@Override
										public void onResult(Command result) {
											ToastUtil.showToast(PersonalGroupMemberActivity.this,
													0,
													getResources().getString(R.string.handler_success));
											finish();
										}
									}, new FailureCallback() {
										@Override
										public void onFailure(Throwable e) {
											ToastUtil.showToast(PersonalGroupMemberActivity.this,
													0,
													getResources().getString(R.string.toast_hand_fail));
										}
									});

						}
					});
					dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
				}
			});

		}

		// 判断好友表没记录请加为好友出来
		try {
			Contact contact = this.application.getEntityManager().get(Contact.class,
					getIntent().getStringExtra("memberId"));
			// Only a missing row shows the add-friend row. A row that exists but is not valid
			// shows neither chat nor add.
			if (contact == null) {
				((LinearLayout) findViewById(R.id.add_groupmember_lin)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.add_groupmember)).setOnClickListener(new View.OnClickListener() {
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
	 * 判断是否为创建者
	 * 
	 * @return boolean
	 */
	private boolean isCreateUser() {
		// Reads the group fresh from storage on each call. If the group row is missing, myGroup is
		// null and the resulting exception is caught, so the result is false.
		try {
			String user = application.getContactService().getMyImNumber();
			Group myGroup = this.application.getEntityManager().get(Group.class, this.imGroupMember.getGroupId());
			// The admin id must be non-empty and must equal the viewer's number.
			if (!TextUtils.isEmpty(myGroup.getAdminId()) && user.equals(myGroup.getAdminId())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取联系人的详细信息
	 */
	private void getFriend(String imNumber) {
		// Asks the contact service for the member's details. On a type-1 reply with a non-empty
		// number, it opens AddContactDetialActivity with an ImNewFriend filled from attributes 1
		// to 4: nickname, mobile, number and photo.
		this.application.getContactService().getContactDetials(PersonalGroupMemberActivity.this, imNumber,
				new SuccessCallback<Command>() {
					@Override
					public void onResult(Command cmd) {
						try {
							if (cmd.getCommandType() == 1) {
								ImNewFriend imNewContact = new ImNewFriend();
								imNewContact.setNickName(cmd.getStringAttribute(1));
								imNewContact.setMobile(cmd.getStringAttribute(2));
								imNewContact.setImNumber(cmd.getStringAttribute(3));
								imNewContact.setPhoto(cmd.getByteArrayAttribute(4));
								Group group = application.getEntityManager().get(Group.class,
										getIntent().getStringExtra("groupId"));
								// Example: a group named Team gives the remark "Team 群好友"; with no
								// group row the remark is just "群好友".
								String remark = group == null ? "群好友" : group.getName() + " 群好友";
								imNewContact.setRemark(remark);
								// The number comes from attribute 3. If it is empty, the no_friend
								// toast shows instead of the add screen.
								if (TextUtils.isEmpty(imNewContact.getImNumber())) {
									ToastUtil.showToast(PersonalGroupMemberActivity.this, 0,
											getResources().getString(R.string.no_friend));
								} else {
									Intent intent = new Intent(PersonalGroupMemberActivity.this,
											AddContactDetialActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("imNewContact", imNewContact);
									intent.putExtras(bundle);
									startActivity(intent);

								}
							} else {
								// A reply type other than 1 shows the failure toast.
								ToastUtil.showToast(PersonalGroupMemberActivity.this, 0,
										getResources().getString(R.string.toast_hand_fail));
							}
						} catch (Exception err) {

						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
					}
				});
	}

	@Override
	public void onGroupsChanged() {
		// 群信息变化后通过Handler重新加载界面
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The message's what value is not read; any message triggers a reload.
		handler.sendEmptyMessage(1);
	}
}
