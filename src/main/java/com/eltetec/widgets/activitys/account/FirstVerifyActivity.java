/*
 * Runs first-login verification for an existing account. On open it sends an SMS code to the phone
 * number from the launching intent and starts a button countdown. A high-priority SMS receiver can
 * auto-fill a four-digit code, and the done button checks the code and both password entries
 * before InvorkTask submits them with the codeId returned by the send call. The Handler, runnable
 * and holdTime hold the countdown state that doClick, the SMS callback and the runnable all read
 * or reset. On success the number and new password are returned as the activity result and the
 * activity finishes.
 */
package com.eltetec.widgets.activitys.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstVerifyActivity extends BaseActivity {

	/**
	 * Request code that RegisterActivity passes to startActivityForResult and matches in
	 * onActivityResult to read this activity's result.
	 */
	public static final int FIRSTVERIFYACTIVITY_LOGIN = 1;
	private String userId;
	private String userNumber;
	private String userName;

	private EditText editCode;
	private Button btnGetCode;
	/**
	 * Set on a background thread by the send call in doClick and later passed to the verify call;
	 * it is null until that call returns a value.
	 */
	private String codeId;
	private EditText inputPwd1;
	private EditText inputPwd2;
	// 短信自动填充
	private SMSRegisterBroadcast mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_verify_code);
		// Both userId and userNumber must be present and non-empty; otherwise a failure toast is
		// shown and finish is requested.
		if (!getIntent().hasExtra("userId") || TextUtils.isEmpty(getIntent().getStringExtra("userId"))
				|| !getIntent().hasExtra("userNumber") || TextUtils.isEmpty(getIntent().getStringExtra("userNumber"))) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			this.finish();
		}
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		userNumber = getIntent().getStringExtra("userNumber");
		initView();
		// doClick here sends the first code as soon as the screen opens, because holdTime starts
		// equal to TIME.
		registerSMSReceiver();
		doClick();
	}

	/**
	 * 注册广播，处理短信并自动填充
	 */
	private void registerSMSReceiver() {
		try {
			// 注册SMS监听器
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Priority 1000 places this receiver early among the ordered receivers of the SMS
			// broadcast.
			intentFilter.setPriority(1000);
			mReceiver = new SMSRegisterBroadcast(FirstVerifyActivity.this, new SMSRegisterBroadcast.AfterReceive() {
				@Override
				public void autoFill(String message) {
					String keyWord = getResources().getString(R.string.syrenia_sign);// 自动填充密码关键字
					String code = getDynamicPassword(message);
					// A code is filled only when the message contains the signature string from
					// resources and holds a four-character digit run. Filling also ends the
					// countdown, re-enables the button and resets holdTime to TIME, so the next
					// press sends a new code.
					if (!TextUtils.isEmpty(code) && message.indexOf(keyWord) != -1) {
						editCode.setText(code);
						// 停止倒计时
						handler.removeCallbacks(runnable);
						btnGetCode.setClickable(true);
						btnGetCode.setText("获取验证码");
						// 停止倒计时
						handler.removeCallbacks(runnable);
						holdTime = TIME;
					}
				}
			});
			FirstVerifyActivity.this.registerReceiver(mReceiver, intentFilter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 动态密码采用正则表达式抽出来。
	public static String getDynamicPassword(String str) {
		// Runs of digits and dots are matched, and the last run exactly four characters long wins.
		// For example, "code 1234, valid 5 min" yields "1234"; with no such run the result is the
		// empty string.
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			if (m.group().length() == 4) {
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	private void unRegisterSMSReceiver() {
		// Any exception here is printed and ignored, so onDestroy can go on.
		try {
			if (mReceiver != null) {
				IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				intentFilter.setPriority(1000);
				registerReceiver(mReceiver, intentFilter);
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removing the pending runnable stops the countdown from touching the button after
			// destruction. All three cleanup steps share one try, so a failure in an earlier step
			// skips the later ones.
			handler.removeCallbacks(runnable);
			unRegisterSMSReceiver();

			mReceiver.unregistObserver();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and replaced by a confirmation dialog; returning true keeps the default
		// finish from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDialogView();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void initDialogView() {
		final CustomDialog dialogView = new CustomDialog(FirstVerifyActivity.this, R.layout.dialog_view,
				R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃账户验证?");
		dialogView.setCancelable(false);
		dialogView.showD();
		// Confirm dismisses the dialog and finishes the activity without setting a result; cancel
		// only dismisses it.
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

	/**
	 * The label shows the name followed by the number in parentheses, which is just "(number)"
	 * when the name is empty, as RegisterActivity sends it.
	 */
	private void initView() {
		initTopView("首次登录验证", "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a passing check starts the verify task, so empty or mismatched fields are
				// never submitted.
				if (check()) {
					new InvorkTask().execute();
				}
			}
		});
		((TextView) findViewById(R.id.activity_first_verify_code_number))
				.setText(new StringBuffer().append(userName).append("(").append(userNumber).append(")"));
		editCode = ((EditText) findViewById(R.id.activity_first_verify_code_inputcode));
		btnGetCode = ((Button) findViewById(R.id.activity_first_verify_code_getcode));
		btnGetCode.setClickable(true);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Presses during a countdown do nothing, because doClick acts only while holdTime
				// equals TIME.
				doClick();
			}
		});
		inputPwd1 = (EditText) findViewById(R.id.activity_first_verify_pwd_1);
		inputPwd2 = (EditText) findViewById(R.id.activity_first_verify_pwd_2);
	}

	// 获取验证码
	private int holdTime = 60;
	private final int TIME = 60;
	private Handler handler = new Handler();

	private void doClick() {
		try {
			// holdTime equals TIME only when no countdown is running, which stops a second code
			// from being sent early.
			if (holdTime == TIME) {
				btnGetCode.setClickable(false);
				// The first tick runs one second later, and the runnable then reposts itself every
				// second.
				handler.postDelayed(runnable, 1000);
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							// The send runs on its own thread to keep the network call off the UI
							// thread; on IOException codeId keeps its previous value.
							codeId = AccountUtils.sendRandomCode("https://auth.example/rand.ext?cmd=sendMobileCode",
									userNumber);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 点击获取验证码后倒计时
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Each tick reposts itself and decrements holdTime, so from 60 the label counts 59
				// down to 0. The tick after it reaches 0 re-enables the button, restores its text
				// and resets holdTime to 60, about 61 seconds after the press.
				if (holdTime == 0) {
					btnGetCode.setClickable(true);
					btnGetCode.setText("获取验证码");
					// 停止倒计时
					handler.removeCallbacks(runnable);
					holdTime = TIME;
				} else {
					handler.postDelayed(this, 1000);
					holdTime--;
					btnGetCode.setText("(" + holdTime + ")秒后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean check() {
		boolean flag = false;
		// Checks run in order: code present, both passwords present, then both passwords equal
		// after trimming. The first failure shows its toast and returns false.
		if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.code_not_null));
		} else if (TextUtils.isEmpty(inputPwd1.getText().toString().trim())
				|| TextUtils.isEmpty(inputPwd2.getText().toString().trim())) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.pwd_not_null));
		} else if (!inputPwd1.getText().toString().trim().equals(inputPwd2.getText().toString().trim())) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.diff_pwd));
		} else {
			flag = true;
		}
		return flag;
	}

	class InvorkTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		private Exception ex = null;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so the user waits until
			// onPostExecute dismisses it.
			pd = ProgressDialog.show(FirstVerifyActivity.this, null, "正在验证...", true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only IOException is caught and stored in ex, and onPostExecute treats a null ex
				// as success.
				AccountUtils.verify("https://auth.example/verify.ext?cmd=doVerifyMobile", userId,
						inputPwd1.getText().toString(), inputPwd2.getText().toString(), editCode.getText().toString(),
						codeId);
			} catch (IOException ex) {
				ex.printStackTrace();
				this.ex = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (ex == null) {
				Toast.makeText(FirstVerifyActivity.this, "验证成功,自动登录", Toast.LENGTH_SHORT).show();
				// The launching intent is reused as the result; RegisterActivity reads userNumber
				// and pwd from it and forwards them as login credentials.
				Intent intent = getIntent();
				intent.putExtra("userNumber", userNumber);
				intent.putExtra("pwd", inputPwd1.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showToast(FirstVerifyActivity.this, "验证失败", ex);
			}
		}
	}
}
