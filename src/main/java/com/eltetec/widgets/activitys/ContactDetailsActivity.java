/*
 * Shows one contact's profile, looked up by the "imNumber" intent extra, and offers actions on it.
 * init loads the Contact from the local entity store and sets the layout. initView and
 * initSorrView then build the views, the latter inflating a detail panel into linSorr, and
 * bindData2View fills them. So the contact must be loaded first, and the views must exist before
 * binding. Rows and buttons open chat, task, zone, company and image screens, or send commands to
 * rename or remove a friend or to toggle card visibility, while findSign and the zone photo load
 * answer asynchronously and update the shared contact and views.
 */
package com.eltetec.widgets.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.chat.taskchat.CreateTaskActivity;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.activitys.GxZoneMyActivity;
import com.eltetec.chat.zone.activitys.GxZoneSnapshot;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.RecentChatId;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人详细--简单的详细信息
 */
public class ContactDetailsActivity extends BaseActivity {

	private Button btnRemoveFriend;
	private Button btnSendTask;
	private TextView txtName;
	private TextView txtDep;
	private TextView txtNumber;
	private TextView txtSign;
	private TextView txtRemark;
	private TextView txtEmail;
	private TextView txtPhone;
	private ImageView imgIcon;
	private TextView companyDesc;
	private TextView txtImCompany;
	private TextView txSendMsg;
	private ImageView zoneImageOne;
	private ImageView zoneImageTwo;
	private ImageView zoneImageThree;
	/**
	 * Loaded in init and read by every handler; each init run replaces it with a fresh copy from
	 * the store.
	 */
	private Contact contact;
	private View remarkView;
	private LinearLayout gxZone;
	private LinearLayout linSorr;
	/**
	 * Detail panel inflated in initSorrView; most row views are found inside it, and it is added
	 * to linSorr at the end of that method.
	 */
	private View soView;
	private View companyV;
	private View txtPhoneLayout;
	private View txtEmailLayout;
	private View txtSignLayout;
	private Button btnSendMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is missing the activity is asked to finish, but init still runs after
		// this check.
		if (null == getIntent().getSerializableExtra("imNumber")) {
			finish();
		}

		init();
	}

	private void init() {
		try {
			// The contact must be loaded before initView, since initView and initSorrView read it
			// while wiring listeners and visibility; any exception from loading or binding is only
			// printed.
			contact = application.getEntityManager().get(Contact.class,
					getIntent().getStringExtra("imNumber"));
			setContentView(R.layout.activity_im_unifycontact_detail);
			// Views are created here and bound in the next step; bindData2View needs every field
			// this sets, including those inside soView.
			initView();
			bindData2View();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 开始发送消息 */
	private void startSendMessageActivity() {
		Intent intent = new Intent(ContactDetailsActivity.this,
				ChatActivity.class);
		Bundle bundle = new Bundle();
		// ChatActivity receives the contact's IM number under the "msgOwn" key.
		bundle.putSerializable("msgOwn", contact.getImNumber());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 将联系人数据绑定到界面
	 * 
	 * @throws Exception
	 */
	private void bindData2View() throws Exception {
		StringBuffer sb = new StringBuffer();
		// The displayed name comes from the contact service for this IM number, and the same text
		// is passed to the top bar as its title.
		sb.append(application.getContactService().getContactShowName(contact.getImNumber()));
		txtName.setText(sb.toString());
		super.initTopView(sb.toString());
		// The top bar's confirm button is relabelled and given the send-message action, but it
		// stays hidden.
		txSendMsg = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		txSendMsg.setText(R.string.send_msg);
		txSendMsg.setVisibility(View.GONE);
		txSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSendMessageActivity();
			}
		});
		setDepartAndSign();
		// Phone, email and signature rows are each hidden when their value is null or empty, so no
		// blank row is shown.
		if (TextUtils.isEmpty(contact.getMobile())) {
			txtPhoneLayout.setVisibility(View.GONE);
		} else {
			txtPhoneLayout.setVisibility(View.VISIBLE);
			txtPhone.setText(contact.getMobile());
		}

		if (TextUtils.isEmpty(contact.getEmail())) {
			txtEmailLayout.setVisibility(View.GONE);
		} else {
			txtEmailLayout.setVisibility(View.VISIBLE);
			txtEmail.setText(contact.getEmail());
		}

		if (TextUtils.isEmpty(contact.getSign())) {
			txtSignLayout.setVisibility(View.GONE);
		} else {
			txtSignLayout.setVisibility(View.VISIBLE);
			txtSign.setText(contact.getSign() == null ? "" : contact.getSign());
		}

		// Workmates show their department. Others show the company label, the extra company view
		// and, when set, the department name followed by the company number in brackets, e.g.
		// "Sales" and "80001" give "Sales (80001) ".
		if (contact.getWorkmate()) {
			companyDesc.setText(R.string.depart_group);
			companyV.setVisibility(View.GONE);
			txtImCompany.setText(contact.getDepartmentName());
		} else {

			companyDesc.setText(R.string.company);
			companyV.setVisibility(View.VISIBLE);
			StringBuilder stringBuilder = new StringBuilder();
			if (contact.getDepartmentName() != null) {
				stringBuilder.append(contact.getDepartmentName());
			}
			if (contact.getCompanyImnumber() != null) {
				stringBuilder.append(" (").append(contact.getCompanyImnumber())
						.append(") ");
			}
			txtImCompany.setText(stringBuilder.toString());
			// Only non-workmates get this click handler; it opens the business management screen
			// with compName set to the department name, or an empty string when that is null.
			txtImCompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactDetailsActivity.this,
							BusManageActivity.class);
					if (contact.getDepartmentName() != null) {
						intent.putExtra("compName", contact.getDepartmentName());
					} else {
						intent.putExtra("compName", "");
					}
					startActivity(intent);
				}
			});
		}

		txtRemark.setText(contact.getRemark() == null ? "" : contact.getRemark());
		// Only friends get the remark row and the edit icon. Tapping the remark or the icon opens
		// the rename dialog.
		if (contact.getFriend()) {
			remarkView.setVisibility(View.VISIBLE);
			View.OnClickListener rename = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						updateName();
				}
			};
			txtRemark.setOnClickListener(rename);
			// The edit icon lives inside soView, so it is looked up there rather than in the
			// activity layout.
			ImageView img = (ImageView) soView.findViewById(R.id.edit);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(rename);
		} else {
			remarkView.setVisibility(View.GONE);
		}

		// Runs last, after the views are filled, because its reply can overwrite the company text
		// and the contact fields.
		findSign();
	}

	/**
	 * 设置关系标签（同事/好友）和号码
	 */
	private void setDepartAndSign() {
		StringBuilder snapshot = new StringBuilder();
		// The relation label depends only on the workmate flag: true shows the workmate label,
		// false the friend label.
		snapshot.append(contact.getWorkmate() ? "同事" : "好友");
		txtDep.setText(snapshot.toString());

		String imNumber = contact.getImNumber();
		// Numbers longer than four characters get a space after the fourth, e.g. "12345678"
		// becomes "1234 5678"; four or fewer characters are shown unchanged.
		if (imNumber.length() > 4) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(imNumber.substring(0, 4));
			buffer.append(" ");
			buffer.append(imNumber.substring(4, imNumber.length()));
			imNumber = buffer.toString();
		}
		txtNumber.setText(imNumber);
	}

	private void initView() {
		txtName = (TextView) findViewById(R.id.im_contact_detail_name);
		txtDep = (TextView) findViewById(R.id.im_contact_detail_dept);
		txtNumber = (TextView) findViewById(R.id.im_contact_detail_number);
		imgIcon = (ImageView) findViewById(R.id.im_contact_detail_icon);
		// The icon is requested by IM number, and the loader fills imgIcon itself.
		application.getIconService().getIconLoader()
				.requestIcon(contact.getImNumber(), imgIcon);
		imgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ContactDetailsActivity.this,
						ShowImgActivity.class);
				i.putExtra("imNumber", contact.getImNumber());
				startActivity(i);
			}
		});

		linSorr = (LinearLayout) findViewById(R.id.im_contact_detail_sorlin);
		// initSorrView must follow the lookup of linSorr, because it adds the inflated panel to
		// it.
		initSorrView();
	}

	/**
	 * 删除好友
	 */
	private void removeFriend() {

		// Confirmation dialog naming the contact by display name; only its buttons close it, since
		// cancel is disabled, though a touch outside also dismisses it.
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view,
				R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText(
				"是否删除 "
						+ application.getContactService().getContactShowName(
								contact.getImNumber()));
		dialogView.setCancelable(false);
		dialogView.showD();

		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialogView != null && dialogView.isShowing()) {
					// The dialog closes before the request is sent, so the result is reported only
					// by toast.
					dialogView.dismiss();
				}
				application.getContactService().removeFriend(
						contact.getImNumber(),
						new SuccessCallback<Command>() {

							@Override
							public void onResult(Command ret) {
								// A command type of 1 counts as success and closes this screen;
								// any other type, or the failure callback, shows the failure toast
								// and keeps the screen open.
								if (ret.getCommandType() == 1) {
									ToastUtil
											.showToast(
													ContactDetailsActivity.this,
													0,
													getResources()
															.getString(
																	R.string.success_submit));
									// 删除好友成功
									finish();
								} else {
									ToastUtil
											.showToast(
													ContactDetailsActivity.this,
													0,
													getResources()
															.getString(
																	R.string.toast_hand_fail));
								}
							}

						}, new FailureCallback() {

							@Override
							public void onFailure(Throwable t) {
								ToastUtil.showToast(
										ContactDetailsActivity.this, 0,
										getResources().getString(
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
	 * 修改备注名
	 */
	private void updateName() {

		// The rename dialog ignores outside touches, is prefilled with the current display name,
		// and puts the cursor at the end of that text.
		final EditInputDialog dialogView = new EditInputDialog(this,
				R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(false);
		dialogView.showD();
		dialogView.setTitle("修改备注名");
		final String contactName = application.getContactService()
				.getContactShowName(contact.getImNumber());
		dialogView.getEditCount().setText(contactName);
		dialogView.getEditCount().setSelection(
				dialogView.getEditCount().getText().length());

		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				// The text is read after dismissing the dialog; an empty name, or one equal to the
				// prefilled name, sends no request.
				final String name = dialogView.getEditCount().getText()
						.toString();
				// 请求服务器保存.
				if (!TextUtils.isEmpty(name) && !name.equals(contactName)) {
					application.getContactService().updateFriendRemark(
							contact.getImNumber(), name,
							new SuccessCallback<Command>() {
								@Override
								public void onResult(Command ret) {
									if (ret.getCommandType() == 1) {
										// 修改备注名成功
										// 更新联系人的备注名
										ContentValues values = new ContentValues();
										values.put("REMARK", name);
										try {
											// The local REMARK column is written only after the
											// server reports success; the recent-chat subject
											// update and the toast follow only when at least one
											// row matched this IM number.
											if (application
													.getEntityManager()
													.update(Contact.class,
															values,
															QueryWhereUtil
																	.toWhereClause("IM_NUMBER"),
															new Object[] { contact.getImNumber() }) > 0) {
												RecentChatId recentChatId = new RecentChatId(
														"S", "", contact
																.getImNumber());
												application
														.getRecentChatService()
														.updateRecentSubject(
																recentChatId,
																name);
												ToastUtil
														.showToast(
																ContactDetailsActivity.this,
																0,
																getResources()
																		.getString(
																				R.string.handler_success));
												// init reloads the contact and rebuilds the whole
												// layout so the new name appears; a failed local
												// write is only printed.
												init();
											}
										} catch (PersistException e) {
											e.printStackTrace();
										}

									} else {
										ToastUtil
												.showToast(
														ContactDetailsActivity.this,
														0,
														getResources()
																.getString(
																		R.string.toast_hand_fail));
									}
								}
							}, new FailureCallback() {
								@Override
								public void onFailure(Throwable t) {
									ToastUtil
											.showToast(
													ContactDetailsActivity.this,
													0,
													getResources()
															.getString(
																	R.string.toast_hand_fail));
								}
							});
				}
			}
		});

	}

	/**
	 * 初始化查看所有详细资料view
	 */
	private void initSorrView() {

		getLayoutInflater();
		LayoutInflater from = LayoutInflater.from(this);
		// Inflated without a parent and attached to linSorr only at the end of this method, after
		// all its rows are configured.
		soView = from.inflate(R.layout.im_unifycontact_sorr, null);
		txtPhoneLayout = soView.findViewById(R.id.im_contact_detail_phone_row);
		txtEmailLayout = soView.findViewById(R.id.im_contact_detail_emailrow);
		txtSignLayout = soView.findViewById(R.id.im_contact_detail_signrow);
		txtPhone = (TextView) soView.findViewById(R.id.im_contact_detail_phone);
		txtPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtPhone.setTextColor(getResources().getColor(R.color.syrenia_blue));
		txtPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call dialog opens only when a mobile number exists, and it receives the
				// display name along with the number.
				if (!TextUtils.isEmpty(contact.getMobile())) {
					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
							ContactDetailsActivity.this, contact.getMobile(),
							application.getContactService().getContactShowName(
									contact.getImNumber()));
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			}
		});
		txtEmail = (TextView) soView.findViewById(R.id.im_contact_detail_email);
		txtEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtEmail.setTextColor(getResources().getColor(R.color.syrenia_blue));
		txtEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(contact.getEmail())) {
					// The email row acts only when an address exists and hands it to EmailUtil.
					EmailUtil.sendEmail(ContactDetailsActivity.this, contact.getEmail());
				}
			}
		});
		txtImCompany = (TextView) soView.findViewById(R.id.im_contact_detail_qq);
		companyDesc = (TextView) soView.findViewById(R.id.company_desc);
		companyV = soView.findViewById(R.id.company_v);
		txtSign = (TextView) soView.findViewById(R.id.im_contact_detail_sign);
		remarkView = soView.findViewById(R.id.im_contact_detail_remarkroe);
		txtRemark = (TextView) soView.findViewById(R.id.im_contact_detail_remark);

		btnRemoveFriend = (Button) soView.findViewById(R.id.im_contact_remove_friends);
		btnSendTask = (Button) soView.findViewById(R.id.im_contact_detail_sendtask);
		btnSendMsg = (Button) soView.findViewById(R.id.im_contact_detail_sendmsg);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSendMessageActivity();
			}
		});
		// With an empty IM number both action buttons start hidden, though the workmate branch
		// below can still show the task button and the other branch the remove button.
		if (TextUtils.isEmpty(contact.getImNumber())) {
			btnRemoveFriend.setVisibility(View.GONE);
			btnSendTask.setVisibility(View.GONE);
		}
		
		gxZone = (LinearLayout) soView
				.findViewById(R.id.im_contact_detail_gxzone);
		zoneImageOne = (ImageView) soView
				.findViewById(R.id.im_contact_detail_gxzone_one);

		zoneImageTwo = (ImageView) soView
				.findViewById(R.id.im_contact_detail_gxzone_two);

		zoneImageThree = (ImageView) soView
				.findViewById(R.id.im_contact_detail_gxzone_three);
		// Workmates can receive a task, with the whole Contact passed as "ImUnifyContact"; others
		// get the remove-friend button instead and no task button.
		if (contact.getWorkmate()) { // 同事
			btnSendTask.setVisibility(View.VISIBLE);
			btnSendTask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactDetailsActivity.this,
							CreateTaskActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ImUnifyContact", contact);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else { // 非同事
			btnSendTask.setVisibility(View.GONE);
			btnRemoveFriend.setVisibility(View.VISIBLE);
			btnRemoveFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeFriend();
				}
			});
		}

		// Cached zone files are tried first; the network request for up to three photos is sent
		// only when loadLocalData returns false.
		if (!loadLocalData()) {
			JSONObject obj = new JSONObject();
			JsonUtil.setString(obj, "userId", contact.getImNumber());
			JsonUtil.setInt(obj, "fileNum", 3);

			ZoneService.getInstance(this).loadZonePhotoByUserId(this, obj,
					new SuccessCallback<JSONObject>() {

						@Override
						public void onResult(JSONObject ret) {
							try {
								// Only a reply whose success flag is true is used. Its messages
								// array becomes file entries, and the first three fill the
								// thumbnails in order, so fewer files leave later thumbnails
								// untouched and extra ones are ignored.
								if (ret.getBoolean("success")) {
									JSONArray data = ret.getJSONArray("messages");
									ArrayList<GxZoneFileManage> fileList = ZoneService
											.getInstance(
													ContactDetailsActivity.this)
											.getZoneFileList2ContactDetails(data);
									for (int j = 0; j < fileList.size(); j++) {
										if (j == 0) {
											GxZoneSnapshot
													.newInstance(
															ContactDetailsActivity.this)
													.getSnapshot(zoneImageOne,
															fileList.get(0));
										}
										if (j == 1) {
											GxZoneSnapshot
													.newInstance(
															ContactDetailsActivity.this)
													.getSnapshot(zoneImageTwo,
															fileList.get(1));
										}
										if (j == 2) {
											GxZoneSnapshot
													.newInstance(
															ContactDetailsActivity.this)
													.getSnapshot(
															zoneImageThree,
															fileList.get(2));
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, new FailureCallback() {

						// A failed request leaves the thumbnails as they are.
						@Override
						public void onFailure(Throwable t) {
						}
					});
		}
		gxZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactDetailsActivity.this,
						GxZoneMyActivity.class);
				intent.putExtra("imNumber", contact.getImNumber());
				startActivity(intent);
			}
		});
		// setMyVCIView reads its views from soView, so it must run after the inflation above.
		setMyVCIView();
		// This client keeps no birthday on the card: its row stays hidden.
		soView.findViewById(R.id.im_contact_detail_dirthdayrow).setVisibility(View.GONE);
		linSorr.addView(soView);
	}

	/**
	 * 设置“我的名片”的可见性
	 */
	private void setMyVCIView() {
		RelativeLayout relVCI = (RelativeLayout) soView
				.findViewById(R.id.cvi_visibili);

		// The visibility row is hidden for workmates or when the contact service reports the card
		// as open; otherwise it shows a checkbox seeded from the contact's stored flag.
		if (contact.getWorkmate() || application.getContactService().openMyVCI()) {
			// 同事或已开放名片时不显示
			relVCI.setVisibility(View.GONE);
		} else {
			// 非同事,可设置
			relVCI.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			sb.append("允许他看到我的手机号和邮箱");
			TextView txtVIC = (TextView) soView
					.findViewById(R.id.switch_cvi_visibili);
			txtVIC.setText(sb.toString());
			final CheckBox vciCheckBox = (CheckBox) soView
					.findViewById(R.id.box_cvi_visibili);
			vciCheckBox.setChecked(contact.getVisibiliContactInfo());
			relVCI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Each tap re-reads the contact from the store and requests the opposite
						// of its saved flag, e.g. stored false sends byte 1.
						final Contact c = application
								.getEntityManager().get(Contact.class,
										contact.getImNumber());

						final boolean open = !c.getVisibiliContactInfo();
						Invoke invoke = new Invoke(ContactDetailsActivity.this);
						invoke.getDefaultCommandCall()
								.commandInvoke(
										CmdId.updatContactInfoVisibili,
										new AttributeInit() {
											@Override
											public void init(Command cmd) {
												// Attribute 1 carries the requested flag as byte 1
												// or 0, and attribute 2 the contact's IM number.
												cmd.setByteAttribute(
														1,
														open ? (byte) 1
																: (byte) 0);
												cmd.setStringAttribute(
														2,
														c.getImNumber());
											}
										},
										new SuccessCallback<Command>() {
											@Override
											public void onResult(Command ret) {
												// The checkbox changes only after the server
												// accepts; on failure it keeps its old state and a
												// failure toast is shown.
												vciCheckBox.setChecked(open);
												ToastUtil
														.showToast(
																ContactDetailsActivity.this,
																getResources()
																		.getString(
																				R.string.handler_success));
											}
										}, new FailureCallback() {

											@Override
											public void onFailure(Throwable t) {
												ToastUtil
														.showToast(
																ContactDetailsActivity.this,
																getResources()
																		.getString(
																				R.string.toast_hand_fail));
											}
										});
					} catch (PersistException e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

	/**
	 * 加载本地缓存
	 */
	private boolean loadLocalData() {
		try {
			// Stays false unless cached zone files are found, and false tells the caller to fetch
			// photos from the network.
			boolean isShowGxZone = false;
			// Finds one zone item created by this contact, then queries that zone's files by zone
			// id.
			ZoneItemContent zoneItemContent = application
					.getEntityManager().get(
							ZoneItemContent.class,
							QueryWhereUtil.toWhereClause("CREATE_USERID"),
							new Object[] { contact.getImNumber() });
			if (null != zoneItemContent) {
				List<GxZoneFileManage> fileRlist = application
						.getEntityManager().query(GxZoneFileManage.class,
								QueryWhereUtil.toWhereClause("ZONE_ID"),
								new Object[] { zoneItemContent.getZoneId() },
								null);
				// Up to three files fill the thumbnails in order; true is returned only when at
				// least one file was found.
				if (null != fileRlist && fileRlist.size() != 0) {
					for (int j = 0; j < fileRlist.size(); j++) {
						if (j == 0) {
							GxZoneSnapshot.newInstance(ContactDetailsActivity.this).getSnapshot(zoneImageOne, fileRlist.get(0));
						}
						if (j == 1) {
							GxZoneSnapshot.newInstance(ContactDetailsActivity.this).getSnapshot(zoneImageTwo, fileRlist.get(1));
						}
						if (j == 2) {
							GxZoneSnapshot.newInstance(ContactDetailsActivity.this).getSnapshot(zoneImageThree, fileRlist.get(2));
						}
					}
					isShowGxZone = true;
				}
			}
			return isShowGxZone;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, and returning true there also skips the network
		// request.
		return true;
	}

	private void findSign() {
		// Asks the account command channel for the contact's company name, signature and company
		// number, sending the IM number as attribute 1.
		Invoke invoke = new Invoke(this, null);
		invoke.getAccountCommandCall().commandInvoke(CmdId.findFriendSign,
				new AttributeInit() {
					@Override
					public void init(Command cmd) {
						cmd.setStringAttribute(1, contact.getImNumber());
					}
				}, new SuccessCallback<Command>() {

					@Override
					public void onResult(Command ret) {
						String compName = ret.getStringAttribute(1);
						String sign = ret.getStringAttribute(2);
						String compImnumber = ret.getStringAttribute(3);
						// The company name replaces the department and the company text only for
						// non-workmates and only when non-empty; an empty signature or company
						// number leaves the old value.
						if (!contact.getWorkmate()) {
							if(!TextUtils.isEmpty(compName)){
								contact.setDepartmentName(compName);
								txtImCompany.setText(compName);
							}
						}
						if (!TextUtils.isEmpty(sign)) {
							
							contact.setSign(sign);
						}
						if (!TextUtils.isEmpty(compImnumber)) {							
							contact.setCompanyImnumber(compImnumber);
						}
						try {
							// The merged contact is saved and then setDepartAndSign refreshes the
							// relation label and number; a save error is logged and skips that
							// refresh.
							application.getEntityManager()
							.update(contact);
							setDepartAndSign();
						} catch (PersistException e) {
							Logger.e(e.getMessage(), e);
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable t) {
						Logger.e(t.getMessage(), t);
					}
				});

	}
}
