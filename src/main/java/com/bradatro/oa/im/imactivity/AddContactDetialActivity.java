/*
 * Shows the contact passed in the "imNewContact" extra and sends that contact a friend request.
 * The remark box is prefilled with the contact's own remark if it has one. Otherwise it is filled
 * with a greeting built from the user's name taken from RosterService. Pressing the add button
 * builds a WaitContactInfo from the user's identity, the typed remark and the target's details,
 * then calls addFriendRequest. When the reply has command type 1, the request is stored with
 * addNewContact, a success toast is shown and the screen closes.
 */
package com.bradatro.oa.im.imactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.WaitContactInfo;

public class AddContactDetialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_detail);
		if (!getIntent().hasExtra("imNewContact")) {
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
			finish();
			// finish does not stop onCreate, so the return is needed to avoid reading the missing
			// extra below.
			return;
		}
		final ImNewContact imNewContact = (ImNewContact) getIntent()
				.getSerializableExtra("imNewContact");
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title))
				.setText(getResources().getString(R.string.add_im_contact));
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		EditText remarkEd = (EditText) findViewById(R.id.remark);

		if (!TextUtils.isEmpty(imNewContact.getRemark())) {
			remarkEd.setText(imNewContact.getRemark());
		} else {
			remarkEd.setText("我是" + RosterService.newInstance(this).getMyName());
		}
		// setSelection places the cursor after the prefilled text so the user can keep typing.
		remarkEd.setSelection(remarkEd.getText().toString().length());
		try {
			((TextView) findViewById(R.id.name)).setText(imNewContact
					.getNickName());
			// If the number is null, user.length() throws and the outer catch shows the failure
			// toast. In that case the avatar and the add button listener are never set up.
			String user = imNewContact.getImNumber();
			// Show the number as "xxxx yyyy..." for readability
			if (user.length() > 4) {
				StringBuffer userS = new StringBuffer();
				// For example, "12345678" becomes "1234 5678", while a number of four characters
				// or fewer is shown unchanged.
				userS.append(user.substring(0, 4));
				userS.append(" ");
				userS.append(user.substring(4, user.length()));
				user = userS.toString();
			}
			((TextView) findViewById(R.id.nickName)).setText("管信号: " + user);
			Bitmap mBit;
			if (imNewContact.getPhoto() != null) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the
				// ImageView empty.
				mBit = BitmapFactory.decodeByteArray(imNewContact.getPhoto(),
						0, imNewContact.getPhoto().length);
			} else {
				mBit = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_default);
			}
			((ImageView) findViewById(R.id.icon)).setImageBitmap(mBit);

			((Button) findViewById(R.id.add_friend))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// info is declared final so the success callback can pass the same
								// object to addNewContact.
								final WaitContactInfo info = new WaitContactInfo();
								info.setRequestUser(RosterService.newInstance(
										AddContactDetialActivity.this)
										.getMyImNumber());
								info.setRequestNickName(RosterService
										.newInstance(AddContactDetialActivity.this)
										.getMyName());
								info.setRequestMobilePhone(RosterService
										.newInstance(AddContactDetialActivity.this)
										.getMyMobilePhone());
								// The remark is read at click time, so any edits made after the
								// prefill are sent.
								String editRemark = ((EditText) findViewById(R.id.remark))
										.getText().toString();
								info.setRequestRemark(editRemark);
								info.setToUser(imNewContact.getImNumber());
								info.setToMobilePhone(imNewContact.getMobile());
								info.setToNickName(imNewContact.getNickName());
								RosterService.newInstance(
										AddContactDetialActivity.this)
										.addFriendRequest(
												AddContactDetialActivity.this,
												info, new CommandCallback() {
													@Override
													public void onResult(
															Command result) {
														try {
															// Replies with any other command type show no
															// message and leave the screen open.
															if (result.getCommandType() == 1) {
																RosterService
																		.newInstance(
																				AddContactDetialActivity.this)
																		.addNewContact(
																				info);
																ToastUtil
																		.showToast(
																				AddContactDetialActivity.this,
																				0,
																				getResources()
																						.getString(
																								R.string.handler_success));
																finish();
															}
														} catch (Exception E) {
															LogUtil.print(E);
														}
													}
												},
												new FailureCallback() {
													@Override
													public void onFailure(
															Throwable e) {
														// On failure the screen stays open, so the user can
														// press add again.
														ToastUtil
																.showToast(
																		AddContactDetialActivity.this,
																		0,
																		getResources()
																				.getString(
																						R.string.toast_hand_fail));
													}
												});

							} catch (Exception e) {
								// This catches errors raised while building or sending the
								// request, before any callback runs.
								LogUtil.print(e);
								ToastUtil
										.showToast(
												AddContactDetialActivity.this,
												0,
												getResources()
														.getString(
																R.string.toast_hand_fail));
							}
						}
					});
		} catch (Exception e) {
			LogUtil.print(e);
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
		}
	}
}
