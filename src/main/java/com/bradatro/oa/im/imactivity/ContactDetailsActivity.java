/*
 * Shows one IM contact's detail card and the actions on it. init() loads the contact from
 * RosterService by the "imNumber" intent extra and sets the layout. initView() then finds the
 * top-level views, and initSorrView() inflates the secondary card, wires its buttons and adds it
 * to the page. After that, bindData2View() fills in the text. Every view setup step and handler
 * reads the contact held in mImUnifyContact. Colleagues get a send-task button and other contacts
 * a remove-friend button; friends can edit their remark name, and a successful edit re-runs init()
 * to rebuild the screen.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.ShowImgActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;

public class ContactDetailsActivity extends BaseActivity {
	/**
	 * Loaded in init() and read by every view setup step and click handler; it is null until that
	 * lookup returns.
	 */
	private ImUnifyContact mImUnifyContact;
	private TextView txtName;
	private TextView txtTitle;
	private TextView txtDep;
	/**
	 * Container in the main layout that receives the inflated secondary card soView.
	 */
	private LinearLayout linSorr;
	/**
	 * Inflated card holding the phone, email, IM number, birthday, remark and button views; the
	 * fields below are found inside it, not in the activity layout.
	 */
	private View soView;
	private ImageView imgIcon;
	private TextView txtPhone;
	private TextView txtEmail;
	private TextView txtImNmuber;
	private TextView txtBirthday;
	private TextView txtRemark;
	private Button btnSendMsg;
	private Button btnSendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getSerializableExtra("imNumber") == null)
			finish();
		init();
	}

	private void init() {
		// Any exception in the lookup or setup is printed and swallowed, leaving the screen as far
		// as it got. The order matters: initView reads the loaded contact, and bindData2View
		// writes to views that initSorrView creates.
		try {
			mImUnifyContact = RosterService
					.newInstance(getApplicationContext())
					.getImUnifyContact(
							getIntent().getStringExtra("imNumber"));
			setContentView(R.layout.activity_im_unifycontact_detail);
			initView();
			bindData2View();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the views from mImUnifyContact; initView() must have run first, since every field
	 * written here is assigned there or in initSorrView().
	 */
	private void bindData2View() throws Exception {
		StringBuffer name = new StringBuffer();
		// Colleagues show the roster's display name and other contacts their nickname; the same
		// text goes into both the card and the top bar title.
		if (RosterService.newInstance(this).isColleague(
				mImUnifyContact.getImNumber()))
			name.append(RosterService.newInstance(this).getContactShowName(
					mImUnifyContact));
		else
			name.append(mImUnifyContact.getNickName());
		txtName.setText(name.toString());
		txtTitle.setText(name.toString());

		// Empty fields keep whatever the layout holds rather than being set to an empty string.
		if (!TextUtils.isEmpty(mImUnifyContact.getDepartment()))
			txtDep.setText(mImUnifyContact.getDepartment());
		if (!TextUtils.isEmpty(mImUnifyContact.getMobilePhone())) {
			txtPhone.setText(mImUnifyContact.getMobilePhone());
		}
		if (!TextUtils.isEmpty(mImUnifyContact.getEmail()))
			txtEmail.setText(mImUnifyContact.getEmail());
		String user = mImUnifyContact.getImNumber();
		// IM numbers longer than four characters get a space after the fourth, e.g. "12345678"
		// becomes "1234 5678"; a number of four or fewer characters is shown unchanged.
		if (user.length() > 4) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(user.substring(0, 4));
			buffer.append(" ");
			buffer.append(user.substring(4, user.length()));
			user = buffer.toString();
		}
		txtImNmuber.setText(user);
		// Without a birth date the whole birthday row is hidden; the row is looked up in soView
		// because it belongs to the inflated card.
		if (mImUnifyContact.getDateOfBirth() != null)
			txtBirthday.setText(DateUtil.dateToString(
					mImUnifyContact.getDateOfBirth(), "yyyy-MM-dd"));
		else
			((LinearLayout) soView
					.findViewById(R.id.im_contact_detail_dirthdayrow))
					.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mImUnifyContact.getRemark()))
			txtRemark.setText(mImUnifyContact.getRemark());
		// Only friends get the remark as a click target that opens the rename dialog.
		if (RosterService.newInstance(this).isFriend(
				mImUnifyContact.getImNumber()))
			txtRemark.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ContactDetailsActivity.this.updateName();
				}
			});
	}

	/**
	 * Must run after mImUnifyContact is set, because the icon request, the icon click and
	 * initSorrView() all read it.
	 */
	private void initView() {
		initTopView(null);
		this.txtTitle = ((TextView) findViewById(R.id.topbar_title));
		this.txtTitle.setVisibility(View.VISIBLE);
		this.txtName = ((TextView) findViewById(R.id.im_contact_detail_name));
		this.txtDep = ((TextView) findViewById(R.id.im_contact_detail_dept));
		this.imgIcon = ((ImageView) findViewById(R.id.im_contact_detail_icon));
		// Loads the contact's icon into imgIcon by IM number; tapping it opens ShowImgActivity
		// with the same "imNumber" extra.
		IconLoader.getInstace(this).RequestIcon(this,
				this.mImUnifyContact.getImNumber(), this.imgIcon);
		this.imgIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ContactDetailsActivity.this, ShowImgActivity.class);
				intent.putExtra("imNumber", mImUnifyContact.getImNumber());
				startActivity(intent);
			}
		});
		// linSorr is found before initSorrView() runs, because that method appends the card to it.
		this.linSorr = ((LinearLayout) findViewById(R.id.im_contact_detail_sorlin));
		initSorrView();
	}

	/**
	 * Asks for confirmation, then sends a remove-friend request through RosterService. A command
	 * type of 1 counts as success: the activity shows a success toast and closes. Any other type,
	 * or a failure callback, shows the failure toast and keeps the screen open.
	 */
	private void removeFriend() {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText(
				"是否删除"
						+ RosterService.newInstance(this).getContactShowName(
								this.mImUnifyContact));
		dialogView.setCancelable(false);
		dialogView.showD();

		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts; the outcome arrives later through
				// the two callbacks.
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				RosterService
						.newInstance(ContactDetailsActivity.this)
						.removeFriend(
								ContactDetailsActivity.this.mImUnifyContact
										.getImNumber(),
								new CommandCallback() {
									public void onResult(
											Command result) {
										if (result
												.getCommandType() == 1) {
											ToastUtil.showToast(
													ContactDetailsActivity.this,
													0,
													ContactDetailsActivity.this
															.getResources()
															.getString(
																	R.string.success_submit));
											ContactDetailsActivity.this
													.finish();
										} else {
											ToastUtil.showToast(
													ContactDetailsActivity.this,
													0,
													ContactDetailsActivity.this
															.getResources()
															.getString(
																	R.string.toast_hand_fail));
										}
									}
								},
								new FailureCallback() {
									public void onFailure(
											Throwable e) {
										ToastUtil
												.showToast(
														ContactDetailsActivity.this,
														0,
														ContactDetailsActivity.this
																.getResources()
																.getString(
																		R.string.toast_hand_fail));
									}
								});
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
	}

	/**
	 * Opens an input dialog prefilled with the current display name, with the cursor at its end;
	 * on confirm it sends the new remark through RosterService.
	 */
	private void updateName() {
		final EditInputDialog dialogView = new EditInputDialog(this,
				R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(false);
		dialogView.showD();
		dialogView.setTitle("修改备注名");
		dialogView.getEditCount().setText(
				RosterService.newInstance(this).getContactShowName(
						this.mImUnifyContact));
		dialogView.getEditCount().setSelection(
				dialogView.getEditCount().getText().length());

		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				final String name = dialogView.getEditCount().getText()
						.toString();

				// An empty entry, or one equal to the current display name, sends nothing; e.g.
				// confirming the prefilled text unchanged just closes the dialog.
				if (TextUtils.isEmpty(name)
						|| name.equals(RosterService.newInstance(
								ContactDetailsActivity.this)
								.getContactShowName(mImUnifyContact))) {
					return;
				}
				RosterService
						.newInstance(ContactDetailsActivity.this)
						.updateFriendRemark(
								ContactDetailsActivity.this,
								ContactDetailsActivity.this.mImUnifyContact
										.getImNumber(),
								name,
								new CommandCallback() {
									public void onResult(
											Command result) {
										if (result
												.getCommandType() == 1) {
											// On success the local roster entry gets the new
											// remark first. Then init() reloads the contact and
											// rebuilds the layout and every listener.
											RosterService
													.newInstance(
															ContactDetailsActivity.this)
													.updateFriendCursorRemark(
															ContactDetailsActivity.this.mImUnifyContact
																	.getImNumber(),
															name);
											ContactDetailsActivity.this.init();
										} else {
											ToastUtil
													.showToast(
															ContactDetailsActivity.this,
															0,
															ContactDetailsActivity.this
																	.getResources()
																	.getString(
																			R.string.toast_hand_fail));
										}
									}
								}, new FailureCallback() {
									public void onFailure(
											Throwable e) {
										ToastUtil
												.showToast(
														ContactDetailsActivity.this,
														0,
														ContactDetailsActivity.this
																.getResources()
																.getString(
																		R.string.toast_hand_fail));
									}
								});
			}
		});
	}

	/**
	 * Inflates the secondary card, binds its child views to the fields, wires their clicks, then
	 * appends the card to linSorr. It runs once per init(), so a rebuild inflates a fresh card for
	 * the new layout.
	 */
	private void initSorrView() {
		getLayoutInflater();
		{
			soView = LayoutInflater.from(this).inflate(
					R.layout.im_unifycontact_sorr, null);
			txtPhone = ((TextView) soView
					.findViewById(R.id.im_contact_detail_phone));
			// The underline flag on the paint underlines the phone text so it reads as a link.
			txtPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The phone and email handlers read the contact at click time and do nothing
					// when the value is empty.
					if (!TextUtils.isEmpty(ContactDetailsActivity.this.mImUnifyContact
							.getMobilePhone())) {
						CallPhoneDialog dialog = new CallPhoneDialog(
								ContactDetailsActivity.this,
								ContactDetailsActivity.this.mImUnifyContact
										.getMobilePhone(),
								RosterService
										.newInstance(
												ContactDetailsActivity.this)
										.getContactShowName(
												ContactDetailsActivity.this.mImUnifyContact));
						dialog.setCanceledOnTouchOutside(true);
						dialog.showD();
					}
				}
			});
			txtEmail = ((TextView) soView
					.findViewById(R.id.im_contact_detail_email));
			txtEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!TextUtils
							.isEmpty(ContactDetailsActivity.this.mImUnifyContact
									.getEmail()))
						EmailUtil
								.sendEmail(
										ContactDetailsActivity.this,
										ContactDetailsActivity.this.mImUnifyContact
												.getEmail());
				}
			});
			txtImNmuber = ((TextView) soView
					.findViewById(R.id.im_contact_detail_qq));
			txtBirthday = ((TextView) soView
					.findViewById(R.id.im_contact_detail_birthday));
			txtRemark = ((TextView) soView
					.findViewById(R.id.im_contact_detail_remark));
			btnSendMsg = ((Button) soView
					.findViewById(R.id.im_contact_detail_sendmsg));
			btnSendTask = ((Button) soView
					.findViewById(R.id.im_contact_detail_sendtask));
			// Both buttons act on the IM number, so an empty one hides them.
			if (TextUtils.isEmpty(this.mImUnifyContact.getImNumber())) {
				btnSendMsg.setVisibility(View.GONE);
				btnSendTask.setVisibility(View.GONE);
			} else {
				btnSendMsg.setVisibility(View.VISIBLE);
				btnSendTask.setVisibility(View.VISIBLE);
			}
			btnSendMsg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ChatActivity receives the IM number under "msgOwn".
					Intent intentChat = new Intent(ContactDetailsActivity.this,
							ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgOwn",
							mImUnifyContact.getImNumber());
					intentChat.putExtras(bundle);
					startActivity(intentChat);
				}
			});
			// The second button's role depends on the relationship. Colleagues get a send-task
			// button that passes the whole contact to TaskAddActivity; others get a remove-friend
			// button.
			if (RosterService.newInstance(this).isColleague(
					this.mImUnifyContact.getImNumber())) {
				this.btnSendTask.setText(this.getResources().getString(
						R.string.send_task));
				this.btnSendTask.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ContactDetailsActivity.this,
								TaskAddActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ImUnifyContact", mImUnifyContact);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				btnSendTask.setText(this.getResources().getString(
						R.string.remove_friend));
				btnSendTask.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ContactDetailsActivity.this.removeFriend();
					}
				});
			}
			// This client keeps no zone and no signature on the card: their rows stay hidden.
			soView.findViewById(R.id.im_contact_detail_gxzone).setVisibility(View.GONE);
			soView.findViewById(R.id.im_contact_detail_signrow).setVisibility(View.GONE);
			linSorr.addView(soView);
		}
	}
}
