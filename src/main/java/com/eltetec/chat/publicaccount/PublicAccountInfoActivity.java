/*
 * Shows the details of one public account passed in the "account" intent extra, and lets the user
 * follow it, open its chat or unfollow it. onCreate checks the extra before inflating the layout.
 * initView and initSorrView then fill the views and choose between a followed layout and an
 * unfollowed one. Following and unfollowing each send the user's IM number and the account id
 * through PublicAccountService. On a successful reply the screen sets RESULT_OK and finishes, so a
 * caller that started it for a result can reload.
 */
package com.eltetec.chat.publicaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.Account;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONObject;

public class PublicAccountInfoActivity extends BaseActivity {
	private TextView txtTitle;
	private ImageView topbarMenu;
	private ImageView topbarBack;

	private ImageView imgIcon;
	private TextView txtName;
	private TextView txtDep;

	private Account account;// 公众号详细信息

	private TextView introTv;
	private ImageView authenticationIcon;
	private LinearLayout belongNameLayout;
	private TextView belongNameTv;
	private LinearLayout phoneLayout;
	private TextView phoneTv;
	private LinearLayout businessLayout;
	private TextView businessScopeTv;
	private LinearLayout cheekHisLayout;
	private Button hasFocusBt;
	private Button accountCancelBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated only after both checks pass, so initView and every click handler
		// can read account without a null check.
		if (!getIntent().hasExtra("account")) {
			finish();
			return;
		}
		account = (Account) getIntent().getSerializableExtra("account");
		if (account == null) {
			finish();
			return;
		}
		setContentView(R.layout.public_account_detail);
		initView();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.topbar_title);
		topbarMenu = (ImageView) findViewById(R.id.topbar_menu);
		topbarMenu.setVisibility(View.GONE);
		topbarBack = (ImageView) findViewById(R.id.topbar_back);
		topbarBack.setVisibility(View.VISIBLE);

		topbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setTextSize((float) 17.3);
		txtTitle.setText(account.getName());

		txtName = (TextView) findViewById(R.id.im_contact_detail_name);
		txtName.setText(account.getName());
		txtDep = (TextView) findViewById(R.id.im_contact_detail_dept);
		txtDep.setText("管信公号: " + account.getEnglishId());

		imgIcon = (ImageView) findViewById(R.id.im_contact_detail_icon);
		// The logo is held as a string on the Account and turned into a bitmap by
		// PublicAccountService.stringToBitmap.
		imgIcon.setImageBitmap(PublicAccountService.getInstance(this).stringToBitmap(account.getLogo()));

		initSorrView();

	}

	private void initSorrView() {
		introTv = (TextView) this.findViewById(R.id.intro_tv);
		introTv.setText(account.getIntro());
		authenticationIcon = (ImageView) this
				.findViewById(R.id.authentication_icon);
		// The authentication badge shows only for accounts whose type equals
		// PublicAccountCompanyType.ENT; every other type hides it.
		if (account.getType().equals(PublicAccountCompanyType.ENT)) {
			authenticationIcon.setVisibility(View.VISIBLE);
		} else {
			authenticationIcon.setVisibility(View.GONE);
		}
		belongNameTv = (TextView) this.findViewById(R.id.belong_name_tv);
		belongNameTv.setText(account.getBelongName());
		phoneLayout = (LinearLayout) this
				.findViewById(R.id.public_account_phone_layout);
		belongNameLayout = (LinearLayout) this
				.findViewById(R.id.belong_name_layout);
		// The owner row always opens the authentication screen, passing the same Account object on
		// as its "account" extra.
		belongNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicAccountInfoActivity.this,
						PublicAccountAuthenticationInfoActivity.class);
				intent.putExtra("account", account);
				startActivity(intent);
			}
		});
		phoneTv = (TextView) this.findViewById(R.id.public_account_phone);
		// An empty or null phone hides the whole phone row, and no click listener is attached in
		// that case.
		if (TextUtils.isEmpty(account.getPhone())) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneTv.setText(account.getPhone());
			phoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(account.getPhone())) {
						CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
								PublicAccountInfoActivity.this,
								account.getPhone(), "");
						callPhoneDialog.setCanceledOnTouchOutside(true);
						callPhoneDialog.showD();
					}
				}
			});
		}
		businessLayout = (LinearLayout) this
				.findViewById(R.id.public_account_business_scope_layout);
		LinearLayout his_and_has_focus = (LinearLayout) this
				.findViewById(R.id.his_and_has_focus);
		cheekHisLayout = (LinearLayout) this.findViewById(R.id.cheek_his_layout);
		hasFocusBt = (Button) this.findViewById(R.id.has_focus_bt);
		// Either source marks the account as followed: its own hasFocus flag, or the mere presence
		// of a "hasFocus" extra, whatever its value. The list screen always adds that extra, so
		// accounts opened from it always take this branch.
		if ((account != null && account.getHasFocus())
				|| getIntent().hasExtra("hasFocus")) {

			hasFocusBt.setText("进入公众号");
			// In the followed state the history row and the main button do the same thing: both
			// open the chat screen with the account id as "msgOwn".
			cheekHisLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublicAccountInfoActivity.this,
							PublicAccountChatActivity.class);
					intent.putExtra("msgOwn", account.getAccountId());
					intent.putExtra("account", account);
					startActivity(intent);
				}
			});
			hasFocusBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublicAccountInfoActivity.this,
							PublicAccountChatActivity.class);
					intent.putExtra("msgOwn", account.getAccountId());
					intent.putExtra("account", account);
					startActivity(intent);
				}
			});
		} else {
			// In the unfollowed state the history, business and container sections are hidden, and
			// the main button sends a follow request instead.
			cheekHisLayout.setVisibility(View.GONE);
			businessLayout.setVisibility(View.GONE);
			his_and_has_focus.setVisibility(View.GONE);
			hasFocusBt.setText("关注");
			hasFocusBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addPublicAccountFocus();
				}
			});
		}
		// This listener is set in both states, but in the unfollowed state its row is already
		// hidden, so it can only be tapped once the account is followed.
		businessLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null canCancel counts as permission to unfollow; only an explicit false blocks
				// it with a toast.
				if (account == null || account.getCanCancel() == null
						|| account.getCanCancel()) {
					showCancelDialog();
				} else {
					ToastUtil.showToast(PublicAccountInfoActivity.this,
							2, "不能取消关注");
				}
			}
		});
		accountCancelBt = (Button) this.findViewById(R.id.account_cancel_bt);
		// The separate cancel button is always hidden; unfollowing goes through the business row
		// and its confirmation dialog.
		accountCancelBt.setVisibility(View.GONE);
	}

	/**
	 * Sends an unfollow request with "userId" (the user's IM number) and "publicAccountId". On
	 * success it removes the account's recent-chat entry, keyed by "PA", "public-account" and the
	 * account id, so the chat no longer shows in recent chats.
	 */
	public void cancelPublicAccountFocus() {
		JSONObject jsonObject = new JSONObject();
		JsonUtil.setString(jsonObject, "userId", application.getContactService().getMyImNumber());
		JsonUtil.setString(jsonObject, "publicAccountId", account.getAccountId());
		PublicAccountService.getInstance(this).cancelPublicAccountFocus(
				jsonObject, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						// A reply without a boolean "success" field throws here; the exception is
						// printed and no toast is shown.
						try {
						if (ret.getBoolean("success")) {
							application.getRecentChatService().delRecentChat(
									new RecentChatId("PA", 
											"public-account",
											account.getAccountId()));
							ToastUtil.showToast(
									PublicAccountInfoActivity.this,
									2, "已取消关注");
							// RESULT_OK makes the list screen fetch the followed accounts again,
							// so the unfollowed account drops out of it.
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(
									PublicAccountInfoActivity.this,
									2, "抱歉，操作失败");
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(PublicAccountInfoActivity.this,
								2, "取消失败");
					}
				});
	}

	/**
	 * Sends a follow request with the same two fields as the unfollow request. A successful reply
	 * sets RESULT_OK and closes the screen, and the caller reloads.
	 */
	public void addPublicAccountFocus() {
		JSONObject jsonObject = new JSONObject();
		JsonUtil.setString(jsonObject, "userId", application.getContactService().getMyImNumber());
		JsonUtil.setString(jsonObject, "publicAccountId", account.getAccountId());
		PublicAccountService.getInstance(this).addPublicAccountFocus(
				jsonObject, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						// The catch below is empty, so a reply that cannot be read shows no toast
						// and leaves the screen open.
						try {
							if (ret.getBoolean("success")) {
								ToastUtil.showToast(
										PublicAccountInfoActivity.this,
										2, "关注成功");
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								ToastUtil.showToast(
										PublicAccountInfoActivity.this,
										2, "抱歉，操作失败");
							}
						} catch (Exception e) {
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(PublicAccountInfoActivity.this,
								2, "连接网络错误");
					}
				});
	}

	/**
	 * Builds a confirmation dialog that can be dismissed by tapping outside it or pressing back.
	 * Confirming runs cancelPublicAccountFocus, and the cancel button only closes the dialog.
	 */
	private void showCancelDialog() {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否取消关注?");
		dialogView.setCancelable(true);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so it is not left on screen
				// while the reply is pending.
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				cancelPublicAccountFocus();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
	}

}
