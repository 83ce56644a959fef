/*
 * Shows a public account's authentication details. onCreate closes the screen when the "account"
 * extra is absent or null; otherwise it sets the layout, requests the account info by id and binds
 * the title bar and layouts. A successful response fills two layouts with AuthenticationTextView
 * rows and reveals the hidden content container. An unsuccessful response or a request failure
 * shows a failure toast instead.
 */
package com.eltetec.chat.publicaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.Account;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONObject;

public class PublicAccountAuthenticationInfoActivity extends BaseActivity {

	private LinearLayout linSorr, infoLayout, timeLayout;

	private TextView txtTitle;
	private ImageView topbarMenu, topbarBack;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("account")) {
			finish();
			return;
		}

		account = (Account) getIntent().getSerializableExtra("account");
		if (account == null) {
			finish();
			return;
		}

		setContentView(R.layout.public_account_authentication_detail);
		// initSorrView uses the layouts assigned in initView, so the result callback must run
		// after initView has returned.
		loadAuthenticationInfo();
		initView();
	}

	private void loadAuthenticationInfo() {

		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "publicAccountId", account.getAccountId());

		PublicAccountService.getInstance(this).getPublicAccountInfo(params, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					// The "success" flag selects the branch, and the info itself is read from
					// "messages". Any exception while parsing or adding rows is swallowed, so no
					// toast appears and the container stays hidden.
					if (ret.getBoolean("success")) {
						AccountInfo accountInfo = JsonUtil.getPublicAccountInfo2JsonObject(ret.getJSONObject("messages"));
						initSorrView(accountInfo);
					} else {
						ToastUtil.showToast(PublicAccountAuthenticationInfoActivity.this, 2, "抱歉，获取失败");
					}
				} catch (Exception e) {

				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable caught) {
				ToastUtil.showToast(PublicAccountAuthenticationInfoActivity.this, 2, "抱歉，获取失败");
			}
		});
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.topbar_title);
		topbarMenu = (ImageView) findViewById(R.id.topbar_menu);
		topbarMenu.setVisibility(View.GONE);
		topbarBack = (ImageView) findViewById(R.id.topbar_back);
		topbarBack.setVisibility(View.VISIBLE);
		topbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText("认证信息");
		txtTitle.setTextSize(17.3f);
		linSorr = (LinearLayout) findViewById(R.id.content_layout);

		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		// Kept hidden until initSorrView has added the rows, so a failed load never shows an empty
		// panel.
		linSorr.setVisibility(View.GONE);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
	}

	private void initSorrView(AccountInfo accountInfo) {

		// The id here comes from the Account passed in the intent, and the other values come from
		// the fetched info. Dates are formatted as yyyy-MM-dd, and missing values show the row
		// placeholder.
		infoLayout.addView(new AuthenticationTextView(this, "管信公号: ", account.getEnglishId()));
		infoLayout.addView(new AuthenticationTextView(this, "公司名称: ", accountInfo.getCompanyName()));
		infoLayout.addView(new AuthenticationTextView(this, "企业类型: ", accountInfo.getCompanyTypeName()));
		infoLayout.addView(new AuthenticationTextView(this, "成立日期: ", DateUtil.dateToString(accountInfo.getEstablishingDate(), "yyyy-MM-dd")));
		infoLayout.addView(new AuthenticationTextView(this, "营业执照编号: ", accountInfo.getBusinessLicense()));
		infoLayout.addView(new AuthenticationTextView(this, "经营范围: ", accountInfo.getBusinessScope()));
		infoLayout.addView(new AuthenticationTextView(this, "营业期限: ", DateUtil.dateToString(accountInfo.getEndingDate(), "yyyy-MM-dd")));

		// The second layout holds the details of who performed the authentication and when.
		timeLayout.addView(new AuthenticationTextView(this, "认证人名称: ", accountInfo.getAuthenticationUsername()));
		timeLayout.addView(new AuthenticationTextView(this, "认证人管信号: ", accountInfo.getAuthenticationUserId()));
		timeLayout.addView(new AuthenticationTextView(this, "认证日期: ", DateUtil.dateToString(accountInfo.getAuthenticationDate(), "yyyy-MM-dd")));

		linSorr.setVisibility(View.VISIBLE);

	}

}
