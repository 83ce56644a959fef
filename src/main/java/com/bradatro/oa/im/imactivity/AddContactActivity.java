/*
 * Lets the user find an IM contact either by typing a number into the search box or by scanning a
 * code with CaptureActivity. Both paths end in getFriend. getFriend asks
 * RosterService.friendDetial for the contact and builds an ImNewContact from attributes 1 to 4 of
 * the returned Command. It then passes that object as the serializable extra "imNewContact" to
 * AddContactDetialActivity. A scanned result is used only if addContact accepts its prefix, and
 * the text after its first underscore becomes the number.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zbar.lib.CaptureActivity;

public class AddContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initView();
	}

	private void initView() {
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
		((EditText) findViewById(R.id.syrenia_search_box_input))
				.setHint(getResources().getString(R.string.hint_add_contact));
		((ImageView) findViewById(R.id.syrenia_search_box_img))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String search = ((EditText) findViewById(R.id.syrenia_search_box_input))
								.getText().toString();
						// An empty input shows the hint as a toast instead of sending a request.
						if (TextUtils.isEmpty(search)) {
							ToastUtil
									.showToast(
											AddContactActivity.this,
											0,
											getResources()
													.getString(
															R.string.hint_add_contact));
						} else {
							getFriend(search);
						}
					}
				});
		((TextView) findViewById(R.id.im_cus_sorr_1)).setText(getResources().getString(R.string.code_scren));
		((LinearLayout) findViewById(R.id.im_cus_sorr_lin_1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sacnCode();
			}
		});
	}

	private void sacnCode() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// The action string lets CaptureActivity tell this scan apart from its other uses, and
		// request code 12 must match the case in onActivityResult.
		openCameraIntent.setAction("CODE_ADD_CONTACT");
		startActivityForResult(openCameraIntent, 12);
	}

	// Scanned codes for adding a contact look like "<package>.addcontact_<imNumber>"
	public boolean addContact(String scanResult) {
		if (TextUtils.isEmpty(scanResult)) {
			return false;
		} else {
			// The prefix depends on the running app's package name. With package "p", a scan of
			// "p.addcontact_8800" passes, while a code from another app does not.
			if (scanResult.startsWith(getPackageName() + ".addcontact_")) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored completely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12:
				if (data == null || !data.hasExtra("result")) {
					ToastUtil.showToast(this, 0,
							getResources().getString(R.string.toast_hand_fail));
				} else if (addContact(data.getStringExtra("result"))) {
					String scanResult = data.getStringExtra("result");
					// The number is everything after the first underscore in the whole string, so
					// "p.addcontact_8800" yields "8800".
					getFriend(scanResult.substring(scanResult.indexOf("_") + 1));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void getFriend(String imNumber) {
		RosterService.newInstance(this).friendDetial(this, imNumber,
				new CommandCallback() {
					@Override
					public void onResult(Command result) {
						try {
							// Any command type other than 1 is reported with the generic failure
							// toast.
							if (result.getCommandType() == 1) {
								ImNewContact imNewContact = new ImNewContact();
								imNewContact.setNickName(result
										.getStringAttribute(1));
								imNewContact.setMobile(result
										.getStringAttribute(2));
								imNewContact.setImNumber(result
										.getStringAttribute(3));
								imNewContact.setPhoto(result
										.getByteArrayAttribute(4));
								// A reply without an IM number means no such user exists, so the
								// activity shows the no_friend toast instead of opening the detail
								// screen.
								if (TextUtils.isEmpty(imNewContact
										.getImNumber())) {
									ToastUtil.showToast(
											AddContactActivity.this,
											0,
											getResources().getString(
													R.string.no_friend));
								} else {
									Intent intent = new Intent(
											AddContactActivity.this,
											AddContactDetialActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("imNewContact",
											imNewContact);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							} else {
								ToastUtil.showToast(AddContactActivity.this,
										0,
										getResources().getString(
												R.string.toast_hand_fail));
							}
						} catch (Exception e) {
							// Errors while reading the reply's attributes are only logged, so the
							// user sees no toast.
							LogUtil.print(e);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// A transport failure is logged without a toast, so the search appears to
						// do nothing.
						LogUtil.print(e);
					}
				});
	}
}
