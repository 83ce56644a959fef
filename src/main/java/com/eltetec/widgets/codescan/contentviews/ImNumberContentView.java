/*
 * Shows a scanned contact and lets the user send a friend request. viewCreate inflates the layout,
 * derives an IM number from the scan text and asks the contact service for details. When the reply
 * arrives, bindDate2View fills in name, number and photo and wires the add button. That button
 * sends a request through the new-friend service and, on success, stores the contact as an
 * outgoing request and closes the activity. The view is returned before any data arrives.
 */
package com.eltetec.widgets.codescan.contentviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.functions.newfriend.NewFriendIncomingType;
import com.eltetec.functions.newfriend.NewFriendState;
import com.eltetec.res.R;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

/**
 * 扫描二维码之后的展现逻辑
 */
public class ImNumberContentView extends AbstractContentView {

	private View view;
	private Activity activity;

	public ImNumberContentView(Activity activity, String result) {
		super(activity, result);
		this.activity = activity;
	}

	@Override
	public View viewCreate() {
		view = LayoutInflater.from(activity).inflate(R.layout.scan_code_contact_detail, null);
		getFriend(ImUtils.getImNumber(activity, getResult()));
		return view;
	}

	/**
	 * 设置数据和点击事件
	 */
	private void bindDate2View(final ImNewFriend imNewContact) {

		EditText remarkEd = (EditText) view.findViewById(R.id.remark);
		// 设置验证信息
		if (!TextUtils.isEmpty(imNewContact.getRemark())) {
			remarkEd.setText(imNewContact.getRemark());
		} else {
			// With no stored remark, the field defaults to the greeting prefix plus the user's own
			// name.
			remarkEd.setText("我是" + getEltetecApplication().getContactService().getMyName());
		}
		// Places the cursor after the existing text so typing appends to it.
		remarkEd.setSelection(remarkEd.getText().toString().length());

		// 名称、管信号、头像
		try {

			((TextView) view.findViewById(R.id.name)).setText(imNewContact.getNickName());
			String user = imNewContact.getImNumber();
			// Numbers longer than four characters are split after the fourth for display, e.g.
			// "123456789" becomes "1234 56789"; four or fewer are shown as is. The unsplit number
			// is still the one sent.
			if (user.length() > 4) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(user.substring(0, 4));
				buffer.append(" ");
				buffer.append(user.substring(4, user.length()));
				user = buffer.toString();
			}
			// 管信号
			((TextView) view.findViewById(R.id.nickName)).setText("管信号: " + user);
			// 头像，如果没获取到头像，设置一个默认头像
			Bitmap bitmap;
			if (imNewContact.getPhoto() != null) {
				bitmap = BitmapFactory.decodeByteArray(imNewContact.getPhoto(), 0, imNewContact.getPhoto().length);
			} else {
				bitmap = BitmapFactory.decodeResource(getEltetecApplication().getResources(), R.drawable.icon_default);
			}
			((ImageView) view.findViewById(R.id.icon)).setImageBitmap(bitmap);

			((Button) view.findViewById(R.id.add_friend)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final WaitContactInfo info = new WaitContactInfo();
					info.setRequestUser(getEltetecApplication().getContactService().getMyImNumber());
					info.setRequestNickName(getEltetecApplication().getContactService().getMyName());
					String phone = getEltetecApplication().getUserPreference().getUserInfo().getMobile();
					// A missing mobile number is sent as an empty string rather than null.
					info.setRequestMobilePhone(phone != null ? phone : "");
					String editRemark = null;
					// The remark is read at click time, so edits made after binding are what gets
					// sent.
					editRemark = ((EditText) view.findViewById(R.id.remark)).getText().toString();
					info.setRequestRemark(editRemark);
					info.setToUser(imNewContact.getImNumber());
					info.setToMobilePhone(imNewContact.getMobile());
					info.setToNickName(imNewContact.getNickName());
					getEltetecApplication().getNewFriendService().addFriend(activity, info, new SuccessCallback<Command>() {
						@Override
						public void onResult(Command result) {

							imNewContact.setRemark(info.getRequestRemark());
							imNewContact.setUnread(false);
							imNewContact.setState(NewFriendState.to);
							imNewContact.setIncomingType(NewFriendIncomingType.outgoing);
							try {
								// Deleting by IM number before persisting replaces any earlier
								// record for this contact instead of adding a second one.
								getEltetecApplication().getEntityManager().delete(ImNewFriend.class, imNewContact.getImNumber());
								getEltetecApplication().getEntityManager().persist(imNewContact);

								// Listeners are notified only after both writes succeed; a
								// PersistException skips notification, the toast and finish.
								getEltetecApplication().getNewFriendService().fireNewFriendListener();
								ToastUtil.showToast(activity, 0,
										activity.getResources().getString(R.string.handler_success));
								activity.finish();
							} catch (PersistException e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable e) {
							ToastUtil.showToast(activity, 0, activity.getString(R.string.toast_hand_fail));
						}
					});

				}
			});

		} catch (Exception e1) {
			// Any exception thrown while binding leaves the remaining fields and the add button
			// unset and shows the failure toast.
			ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
		}
	}

	/**
	 * 查询信息
	 * 
	 * @param imNumber
	 */
	private void getFriend(String imNumber) {
		getEltetecApplication().getContactService().getContactDetials(activity, imNumber,
				new SuccessCallback<Command>() {
					@Override
					public void onResult(Command result) {
						ImNewFriend imNewContact = new ImNewFriend();
						// Reply attributes 1 to 4 carry nick name, mobile, IM number and photo, in
						// that order.
						imNewContact.setNickName(result.getStringAttribute(1));
						imNewContact.setMobile(result.getStringAttribute(2));
						imNewContact.setImNumber(result.getStringAttribute(3));
						imNewContact.setPhoto(result.getByteArrayAttribute(4));
						// An empty IM number in the reply means no such contact, and the view is
						// left unbound.
						if (TextUtils.isEmpty(imNewContact.getImNumber())) {
							ToastUtil.showToast(activity, 0,
									activity.getResources().getString(R.string.no_friend));
						} else {
							bindDate2View(imNewContact);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(activity, 0,
								activity.getResources().getString(R.string.toast_hand_fail));
					}
				});

	}

}
