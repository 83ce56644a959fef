/*
 * Shows one member of a group, taken from the local group store by the groupId and memberId
 * extras, and offers actions that depend on the member and on the current user. For groups whose
 * type equals GroupChatEnum.P, the user can edit a remark that the service updates before the name
 * is re-read. If the member is a known contact, a send-message entry opens ChatActivity; if not,
 * an add-friend entry fetches the contact's details and opens AddContactDetialActivity. If the
 * current user is the group's admin, every member except the user can be removed. Server replies
 * arrive through CommandCallback and FailureCallback, and command type 1 is treated as success.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;

public class GroupContactDetialActivity extends BaseActivity
{
	private ImGroupMember imGroupMember;
	private GroupService groupService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_detail);

		if (!getIntent().hasExtra("groupId") || !getIntent().hasExtra("memberId")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		groupService = GroupService.newGroupService(this);
		getGroupMember();
		// If the member is not in the local store, the activity closes before any view uses
		// imGroupMember.
		if(imGroupMember == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupContactDetialActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("群成员");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.name)).setText(groupService.getGroupMemberShowName(imGroupMember));
		IconLoader.getInstace(this).RequestIcon(this, imGroupMember.getMemberId(), (ImageView) findViewById(R.id.icon));
		((TextView)findViewById(R.id.imnumber)).setText(getResources().getString(R.string.im_number)+":"+imGroupMember.getMemberId());
		// The remark row is shown only when the group exists and its type string equals
		// GroupChatEnum.P.
		MyGroup myGroup = GroupService.newGroupService(this).getGroup(getIntent().getStringExtra("groupId"));
		if (myGroup != null && myGroup.getType().equals(GroupChatEnum.P.toString())) {
			((RelativeLayout) findViewById(R.id.update_remark_rel)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.update_groupmember_remark)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditInputDialog dialogView = new EditInputDialog(GroupContactDetialActivity.this, R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.showD();
					dialogView.setTitle("修改备注");
					dialogView.getEditCount().setText(groupService.getGroupMemberShowName(imGroupMember));
					dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
					dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The dialog is dismissed first; its EditText keeps the typed
								// text, so it can still be read on the next line.
								if (dialogView != null && dialogView.isShowing()) {
									dialogView.dismiss();
								}
								String newRemark = dialogView.getEditCount().getText().toString();
								// A request is sent only for a non-empty remark that differs from
								// the name now shown; otherwise the tap only closes the dialog.
								if (!TextUtils.isEmpty(newRemark) && !groupService.getGroupMemberShowName(imGroupMember).equals(newRemark)) {
									groupService.GupdateroupMemberRemark(imGroupMember.getGroupId(), imGroupMember.getMemberId(), newRemark, new CommandCallback() {
										@Override
										public void onResult(Command result) {
											// On success the member is loaded again from the group
											// service, so the header shows the stored show name
											// and not just the typed text.
											if (result.getCommandType() == 1) {
												getGroupMember();
												((TextView) findViewById(R.id.name)).setText(groupService.getGroupMemberShowName(imGroupMember));
												ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_submit));
											} else {
												ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
											}
										}
									}, new FailureCallback() {
										@Override
										public void onFailure(Throwable e) {
											ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
										}
									});
								}
							} catch (Exception e) {
								ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
							}
						}
					});
				}
			});
		}

		// Looks up the member in the roster; this entry and the add-friend entry below use
		// opposite tests on the same lookup.
		if (RosterService.newInstance(this).getImUnifyContact(getIntent().getStringExtra("memberId")) != null) {
			((LinearLayout) findViewById(R.id.sendmsg_lin)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.sendmsg)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupContactDetialActivity.this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgOwn", getIntent().getStringExtra("memberId"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}

		// Removal is offered only to the group's admin, and never for the admin's own entry.
		if(isCreateUser() && !RosterService.newInstance(this).getMyImNumber().equals(imGroupMember.getMemberId())) {
			((LinearLayout)findViewById(R.id.remove_groupmember_lin)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.remove_groupmember)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog dialogView = new CustomDialog(GroupContactDetialActivity.this, R.layout.dialog_view, R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.setTitle("删除提示");
					dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(groupService.getGroupMemberShowName(imGroupMember)).append(" 移除该群?"));
					dialogView.setCancelable(false);
					dialogView.showD();
					dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogView.dismiss();
							GroupService.newGroupService(GroupContactDetialActivity.this).removeFriend(imGroupMember.getGroupId(),imGroupMember.getMemberId(), new CommandCallback() {
								@Override
								public void onResult(Command result) {
									// The activity closes only when the command type is 1; any
									// other type gives no message, and transport errors show the
									// failure toast.
									if(result.getCommandType() == 1) {
										ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
										finish();
									}
								}
							}, new FailureCallback() {
								@Override
								public void onFailure(Throwable e) {
									ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
								}
							});
						}
					});
					dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
				}
			});
		}

		// Members not in the roster can be requested as friends through getFriend.
		if (RosterService.newInstance(this).getImUnifyContact(getIntent().getStringExtra("memberId")) == null) {
			((LinearLayout)findViewById(R.id.add_groupmember_lin)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.add_groupmember)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFriend(getIntent().getStringExtra("memberId"));
				}
			});
		}
	}

	private void getGroupMember() {
		imGroupMember = groupService.getGroupMember(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("memberId"));
	}

	/**
	 * Returns true only when the group has a non-empty admin id equal to the user's own IM number;
	 * any exception, such as a missing group, gives false.
	 */
	private boolean isCreateUser(){
		try {
			String myImNumber = RosterService.newInstance(this).getMyImNumber();//获取自己的IM号
			MyGroup group= MyGroup.getGroupItemFromId(this,imGroupMember.getGroupId());
			if(!TextUtils.isEmpty(group.getAdminId())&& myImNumber.equals(group.getAdminId())){//管理员等于自己
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gets the member's profile from the server and opens the add-contact screen with it.
	 */
	private void getFriend(String imNumber){
		RosterService.newInstance(this).friendDetial(GroupContactDetialActivity.this, imNumber,new CommandCallback() {
			@Override
			public void onResult(Command result) {
				try {
					if (result.getCommandType() == 1) {
						ImNewContact imNewContact = new ImNewContact();
						// Attributes 1 to 4 of the reply hold the nickname, mobile, IM number and
						// photo bytes, in that order.
						imNewContact.setNickName( result.getStringAttribute(1) );
						imNewContact.setMobile(result.getStringAttribute(2));
						imNewContact.setImNumber(result.getStringAttribute(3));
						imNewContact.setPhoto(result.getByteArrayAttribute(4));
						MyGroup group = groupService.getGroup(getIntent().getStringExtra("groupId"));
						// The remark defaults to the group name followed by " 群好友".
						imNewContact.setRemark(new StringBuffer().append(group.getName()).append(" 群好友").toString());
						// An empty IM number in the reply means no such user, so a toast is shown
						// and nothing opens.
						if (TextUtils.isEmpty(imNewContact.getImNumber())) {
							ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT,getResources().getString(R.string.no_friend));
							return;
						}
						Intent intent = new Intent(GroupContactDetialActivity.this, AddContactDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("imNewContact", imNewContact);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else{
						ToastUtil.showToast(GroupContactDetialActivity.this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
					}
				} catch (Exception e) {
					// Any exception while building the contact, for example a group that is not
					// found, is only logged.
					LogUtil.print(e);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable error) {
				LogUtil.print(error);
			}
		});
	}

}
