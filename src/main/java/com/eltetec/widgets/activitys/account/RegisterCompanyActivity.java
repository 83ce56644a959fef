/*
 * Opens a company account for a user created in an earlier step, using the user id, code id and
 * nickname from the launching intent; the screen toasts and closes if any of them is missing.
 * Confirming checks that the company name is not blank, then InvorkTask passes these values to
 * AccountUtils.openAccount on a background thread. Success switches to a waiting layout whose bar
 * rises 10% a second, then MainViewService updates the type and changes the main view before the
 * activity returns RESULT_OK. Back and the title-bar back icon both ask for confirmation before
 * leaving.
 */
package com.eltetec.widgets.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class RegisterCompanyActivity extends BaseActivity {
	public static final int REGISTER_COMPANY = 3;
	private int holdWaitTime = 0;
	private Handler handlerWait = new Handler();
	private ProgressBar progressBar;
	private boolean showProgressBar = false;

	private EditText companyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("registerUserId")
				|| !getIntent().hasExtra("codeId")
				|| !getIntent().hasExtra("nickName")) {
			ToastUtil.showToast(this, 0,
					this.getResources().getString(R.string.toast_hand_fail));
			// finish() does not return from onCreate, so the layout below is still set before the
			// activity closes.
			finish();
		}
		setContentView(R.layout.activity_register_company);
		initView();
	}

	private void showConfirm() {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		// The sure button leaves this step by finishing the activity; the cancel button only
		// closes the dialog.
		dialogView.getTextTitle().setText("只有注册企业版后才能使用管信，是否放弃开通企业版？");
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				finish();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}

		});
	}

	private void initView() {
		ImageView backimg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirm();
			}
		});
		TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
		tv.setText(getResources().getString(R.string.create_company));
		// 隐藏确定按钮
		TextView okbtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		okbtn.setVisibility(View.GONE);
		TextView gx_user_protocol = (TextView) findViewById(R.id.gx_user_protocol);
		gx_user_protocol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RegisterCompanyActivity.this,
						AgreementActivity.class));
			}
		});

		companyName = (EditText) findViewById(R.id.register_comparyname);
		Button okButton = (Button) findViewById(R.id.register_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (check(companyName, getResources().getString(
							R.string.register_companyname))) {
						// The argument order must match how doInBackground reads params: code id,
						// user id, company name, nickname.
						new InvorkTask()
								.execute(
										getIntent().getStringExtra("codeId"),
										getIntent().getStringExtra(
												"registerUserId"),
										companyName.getText().toString(),
										getIntent().getStringExtra("nickName"));
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private boolean check(EditText vw, String msg) throws Exception {
		boolean result = false;
		if (TextUtils.isEmpty(vw.getText().toString().trim())) {
			String toast = msg
					+ getResources().getString(R.string.not_null);
			ToastUtil.showToast(RegisterCompanyActivity.this,
					0, toast);
		} else {
			result = true;
		}
		return result;
	}

	/*
	 * 异步线程
	 */
	class InvorkTask extends AsyncTask<String, Void, Void> {
		private Exception ex = null;
		private ImProgressDialog imProgressDialog;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(RegisterCompanyActivity.this,
					getResources().getString(R.string.invork_register));
			imProgressDialog.setCancelable(false);
			imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
			imProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The last argument is the same fixed string for every account opened here; any
				// exception is kept in ex for onPostExecute.
				AccountUtils.openAccount(params[0], params[1], params[2],
						params[3], "SYRENIA_CRM_REPORT");
			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (ex == null) {
					// On failure only a toast appears and the form stays, so the user can try
					// again.
					showWait();
					ToastUtil.showToast(RegisterCompanyActivity.this,
							"企业版申请成功");
				} else {
					ToastUtil.showToast(RegisterCompanyActivity.this, "企业版申请失败");

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (imProgressDialog != null && imProgressDialog.isShowing())
						imProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showWait() {
		showProgressBar = true;
		setContentView(R.layout.activity_register_wait);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		handlerWait.postDelayed(runnableWait, 10);
	}

	Runnable runnableWait = new Runnable() {
		@Override
		public void run() {
			try {
				// Ticks show 10% through 100% about one second apart. The tick after 100 has
				// MainViewService update the type and change the main view, then returns the
				// launching intent unchanged as RESULT_OK.
				if (holdWaitTime >= 100) {
					handlerWait.removeCallbacks(runnableWait);
					ToastUtil.showToast(RegisterCompanyActivity.this, "正在自动登录");
					new MainViewService(RegisterCompanyActivity.this)
							.updateType(false);
					new MainViewService(RegisterCompanyActivity.this)
							.changeMainView(RegisterCompanyActivity.this);
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					handlerWait.postDelayed(this, 1000);
					holdWaitTime += 10;
					setPro();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void setPro() throws Exception {
		progressBar.setProgress(holdWaitTime);
		TextView progress = (TextView) findViewById(R.id.progress_txt);
		progress.setText("系统正在为您配置参数 " + holdWaitTime + "%");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the confirmation dialog instead of leaving, also while the waiting
		// screen is counting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
