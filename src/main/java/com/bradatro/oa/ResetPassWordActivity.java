/*
 * Resets the password for the phone number passed as the "phone" extra, using an SMS verification
 * code. getCode starts a 60-second countdown on the get-code button and, on a daemon thread, calls
 * AccountUtils.sendRandomCode, storing the returned code id in the shared register object. An SMS
 * receiver can fill the code box from an incoming message and end the countdown early. The confirm
 * button runs canLoad to validate the inputs and copy them into register. InvorkTask then sends
 * phone, both passwords, code and code id to AccountUtils.resetPassword, and on success clears a
 * saved password and finishes with RESULT_OK.
 */
package com.bradatro.oa;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.model.Register;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.SMSRegisterBroadcast;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.AccountUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重置密码
 */
public class ResetPassWordActivity extends BaseActivity {
	private EditText editPwd1, editPwd2, editCode;

	private SMSRegisterBroadcast mReceiver;
	/**获取验证码*/
	private Button btnGetCode;
	/**
	 * Holds every value resetPassword needs: the phone from the intent, the code and passwords
	 * from canLoad, and codeId from the code-request thread, so a code must be requested before
	 * confirming for codeId to be filled.
	 */
	private Register register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("phone")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
					.getString(R.string.toast_hand_fail));
			finish();
		}
		register = new Register();
		register.phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_reset_password);
		initView();
		// Registered after initView because the receiver callback writes to editCode and
		// btnGetCode.
		registerSMSReceiver();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try { 
			// Stopping the countdown here keeps runnable from touching the button after the
			// activity is gone.
			handler.removeCallbacks(runnable);
			unRegisterSMSReceiver();
			mReceiver.unregistObserver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化界面 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.reset_password));
		TextView btnok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnok.setVisibility(View.GONE);

		((TextView) findViewById(R.id.register_phone)).setText(getIntent()
				.getStringExtra("phone"));

		editCode = (EditText) findViewById(R.id.register_input_code);
		editPwd1 = (EditText) findViewById(R.id.register_pwd1);
		editPwd2 = (EditText) findViewById(R.id.register_pwd2);

		btnGetCode = (Button) findViewById(R.id.register_getcode_btn);
		btnGetCode.setClickable(true);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCode();
			}
		});

		Button btnOk = (Button) findViewById(R.id.register_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (canLoad()) {
						new InvorkTask().execute();
					}
				} catch (Exception e) {
					LogUtil.print(e);
				}
			}
		});
	}
	/**
	 * 验证是否能够进行重置密码
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean canLoad() throws Exception {
		boolean result = false;
		// The checks run in order, code then first password then second password, and stop at the
		// first empty field, so each tap shows at most one toast.
		if (check(editCode, getResources().getString(R.string.code))) {
			register.code = editCode.getText().toString();
			if (check(editPwd1, getResources().getString(R.string.pwd1))) {
				register.pwd1 = editPwd1.getText().toString();
				if (check(editPwd2, getResources().getString(R.string.pwd2))) {
					register.pwd2 = editPwd2.getText().toString();
					// Lengths are measured on the untrimmed text: "abc12" (5 characters) is
					// rejected here, while "abc123" with a matching second entry passes; a
					// mismatch shows diff_pwd instead.
					if (register.pwd1.length() < 6 || register.pwd2.length() < 6) {
						ToastUtil.showToast(this, Toast.LENGTH_SHORT, "密码长度不能小于6位");
					} else if (register.pwd1.equals(register.pwd2)) {
						result = true;
					} else {
						ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
								.getString(R.string.diff_pwd));
					}
				}
			}
		}
		return result;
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
	 * 获取验证码
	 */
	private void getCode() { 
		try { 
			// holdTime equals TIME only when no countdown is running, so taps during a countdown
			// do nothing.
			if (holdTime == TIME) {
				btnGetCode.setClickable(false);
				// The first countdown tick comes one second later while the code request runs in
				// parallel.
				handler.postDelayed(runnable, 1000);
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// A failure here is only printed and leaves codeId as it was; the
							// countdown still runs.
							register.codeId = AccountUtils.sendRandomCode(
									"http://sms.example/rand.ext?cmd=sendMobileCode",
									register.phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Made a daemon so the request thread does not keep the process alive.
				thread.setDaemon(true);
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same modal dialog pattern; ex passes a background failure to onPostExecute, which
	 * leaves the screen open on failure so the user can retry.
	 */
	class InvorkTask extends AsyncTask<Void, Void, Void> {

		private ImProgressDialog imProgressDialog;

		private Exception ex = null;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(
					ResetPassWordActivity.this, getResources().getString(R.string.invork_register));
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
		protected Void doInBackground(Void... arg0) {
			try {
				AccountUtils.resetPassword(register.phone,register.pwd1,register.pwd2,register.code,register.codeId);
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
					// Overwrites the password saved under "pwd" in the "savepass" preferences so
					// the old one is not reused.
					getSharedPreferences("savepass", MODE_PRIVATE).edit().putString("pwd", "").commit();
					Toast.makeText(ResetPassWordActivity.this,
							getResources().getString(R.string.handler_success), Toast.LENGTH_SHORT)
							.show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ResetPassWordActivity.this,
							getResources().getString(R.string.toast_hand_fail),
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

	private final int TIME = 60;
	private Handler handler = new Handler();

	private int holdTime = TIME;

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Worked through: starting at 60, each tick decrements and shows (59), (58) … (0),
				// and the tick after 0 restores the button text and resets holdTime to 60 so
				// getCode accepts a new request.
				if (holdTime == 0) {
					btnGetCode.setClickable(true);
					btnGetCode.setText("获取验证码");
					handler.removeCallbacks(runnable);
					holdTime = TIME;
				} else {
					// The next tick is queued before the text update, so an exception there does
					// not stop the countdown.
					handler.postDelayed(this, 1000);
					holdTime--;
					btnGetCode.setText("(" + holdTime + ")秒后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// -------------------------------------验证码处理-----------------------------------------------------
	/**
	 * 注册短信广播
	 */
	private void registerSMSReceiver() {
		try {
			IntentFilter intent = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			intent.setPriority(1000);// 设置的数字越大，则优先级越高，优先级的范围为-1000到1000。
			mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {
				@Override
				public void autoFill(String string) {
					String sign = getResources().getString(R.string.syrenia_sign);
					String codeStr = getDynamicPassword(string);
					// A message fills the code only if it contains the syrenia_sign text and
					// yields a four-character code; it then ends the countdown as if time had run
					// out.
					if (!TextUtils.isEmpty(codeStr)
							&& string.indexOf(sign) != -1) {
						editCode.setText(codeStr);
						handler.removeCallbacks(runnable);
						btnGetCode.setClickable(true);
						btnGetCode.setText("获取验证码");
						handler.removeCallbacks(runnable);
						holdTime = TIME;
					}
				}
			});
			registerReceiver(mReceiver, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截取验证码
	 * 
	 * @param str 原始内容
	 * @return 动态验证码
	 */
	public static String getDynamicPassword(String str) {
		// Scans every run of digits and dots and keeps the last one exactly four characters long:
		// "code 1234, valid 10 min" gives the runs "1234" and "10" and returns "1234", while a
		// message with no such run returns an empty string.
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

	/**
	 * 注销短信广播
	 */
	private void unRegisterSMSReceiver() {
		try {
			// Does nothing if registerSMSReceiver never created the receiver.
			if (null != mReceiver) {
				IntentFilter intent = new IntentFilter(
						"android.provider.Telephony.SMS_RECEIVED");
				intent.setPriority(1000);// 设置的数字越大，则优先级越高，优先级的范围为-1000到1000。
				registerReceiver(mReceiver, intent);
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
