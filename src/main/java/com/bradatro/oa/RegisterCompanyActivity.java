/*
 * Collects a company name and opens an account for it, using the user id, code id and nickname
 * passed in the launching intent. Tapping the confirm button validates the name and starts
 * InvorkTask, which calls AccountUtils.openAccount off the UI thread behind a modal progress
 * dialog. On success, showWait swaps in a progress layout that runnable advances by ten percent
 * each second. When it reaches 100 the activity finishes with RESULT_OK and its original intent.
 * The holdTime, handler and showProgressBar fields are shared by runnable, setPro and onKeyDown,
 * which refuses the back key while the progress screen is still counting.
 */
package com.bradatro.oa;

import android.content.DialogInterface;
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
import android.widget.Toast;

import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.AccountUtils;

/**
 * 创建企业
 *
 */
public class RegisterCompanyActivity extends BaseActivity {
	
	private EditText companyName;
	/** 注册成功*/
	public static final int REGISTER_COMPANY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The confirm button reads all three extras again to build the task arguments, so each
		// must be present.
		if (!getIntent().hasExtra("registerUserId")
				|| !getIntent().hasExtra("codeId")||!getIntent().hasExtra("nickName")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			finish();
		} 
		
		setContentView(R.layout.activity_register_company);
		initView();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.create_company));
		TextView btnok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnok.setVisibility(View.GONE);
		
		// Kept as a field because the confirm listener reads it after initView returns.
		companyName = (EditText) findViewById(R.id.register_comparyname);
		Button btnOk = (Button) findViewById(R.id.register_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (check(companyName, getResources().getString(R.string.register_companyname))) {
						// The argument order matters: doInBackground passes params[0] to params[3]
						// straight to openAccount as code id, user id, company name and nickname.
						new InvorkTask().execute(new String[]{getIntent().getStringExtra("codeId"), getIntent().getStringExtra("registerUserId"), companyName.getText().toString(),getIntent().getStringExtra("nickName")});
					}
				} catch (Exception e) {
					LogUtil.print(e);
				}
			}
		});
	}
	/**
	 * 验证填写信息有效性
	 * 
	 * @param editText 编辑框
	 * @param detials 提示内容
	 * @return
	 * @throws Exception
	 */
	private boolean check(EditText editText, String detials) throws Exception {
		boolean result = false;
		// The text is trimmed only for this test, so a name made only of spaces is rejected with
		// the field label plus the not_null text, while the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			String toast = detials
					+ getResources().getString(R.string.not_null);
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, toast);
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * Runs the account opening once; ex carries any exception from the worker thread to
	 * onPostExecute on the UI thread.
	 */
	class InvorkTask extends AsyncTask<String, Void, Void> {

		private ImProgressDialog imProgressDialog;

		private Exception ex = null;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(
					RegisterCompanyActivity.this, getResources().getString(R.string.invork_register));
			// Because the dialog is not cancelable and its key listener consumes the back key, it
			// stays up until onPostExecute dismisses it.
			imProgressDialog.setCancelable(false);
			imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									}
									return false;
								}
							});
			imProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				AccountUtils.openAccount(params[0], params[1], params[2], params[3], "SYRENIA_CRM_REPORT");
			} catch (Exception e) { 
				e.printStackTrace();
				ex = e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				// Success means only that openAccount threw nothing; showWait then replaces the
				// whole layout.
				if (ex == null) { 
					showWait();
					Toast.makeText(RegisterCompanyActivity.this,
							"企业版申请成功", Toast.LENGTH_SHORT).show();  
				} else {
					Toast.makeText(
							RegisterCompanyActivity.this,
							getResources()
									.getString(R.string.toast_hand_fail),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) { 
				e.printStackTrace();
			} finally {
				try {
					if (imProgressDialog != null
							&& imProgressDialog.isShowing()) {
						imProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
	

	private ProgressBar progressBar;
	private int holdTime = 0;
	private Handler handler = new Handler();
	/**
	 * Set once showWait runs; onKeyDown combines it with holdTime so back is blocked only on the
	 * progress screen.
	 */
	private boolean showProgressBar = false;

	/**
	 * 显示配置
	 */
	private void showWait() {
		showProgressBar = true;
		setContentView(R.layout.activity_register_wait);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// The first tick fires after 10 ms, and each later tick reschedules itself 1000 ms on.
		handler.postDelayed(runnable, 10);
	}

	/**
	 * 展示进度条
	 * @throws Exception
	 */
	private void setPro() throws Exception {
		progressBar.setProgress(holdTime);
		((TextView) findViewById(R.id.progress_txt)).setText("系统正在为您配置参数 "
				+ holdTime + "%");
	}

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Worked through: ticks one to ten raise holdTime to 10, 20 … 100 and show each
				// value, and the eleventh tick sees 100 and finishes, so the wait lasts about ten
				// seconds.
				if (holdTime >= 100) {
					handler.removeCallbacks(runnable);
					Toast.makeText(RegisterCompanyActivity.this,
							"自动登录……", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, getIntent());
					finish(); 
				} else {
					// The next tick is queued before setPro, so an exception in setPro is caught
					// without stopping the count.
					handler.postDelayed(this, 1000);
					holdTime = holdTime + 10;
					setPro();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back still works before showWait runs and again once holdTime reaches 100.
			if (showProgressBar && holdTime < 100) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
