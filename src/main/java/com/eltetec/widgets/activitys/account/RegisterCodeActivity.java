/*
 * Runs the first registration step for the phone number passed in the launching intent. On start
 * it requests an SMS code and runs a 60-second resend countdown on the code button. An incoming
 * SMS can fill the code field and end the countdown early. Tapping next validates the inputs in
 * order, then InvorkTask submits the Register object off the main thread. On success the screen
 * switches to a waiting layout whose bar climbs to 100%, then finishes with the phone and password
 * as result extras. holdTime is shared by getCode, the countdown runnable and the SMS callback,
 * and equals TIME only while no countdown runs.
 */
package com.eltetec.widgets.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterCodeActivity extends BaseActivity {

	private EditText editPwd1;
	private EditText editName;
	private EditText editCompName;
	private EditText editCode;
	private Button btnGetCode;// 获取验证码按钮
	private Button btnSend; // 下一步按钮
	private TextView gx_user_protocol; // 注册协议
	/**
	 * Filled piece by piece: the phone in onCreate, codeId by the send thread, and the code,
	 * password, nickname and company in checkRegisterInfo, before InvorkTask submits it.
	 */
	private Register register = new Register();

	public static final int GET_REGISTER_CODE = 3;
	private final int TIME = 60;
	private Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown; TIME means idle, and idle is the only state in which
	 * getCode sends a request.
	 */
	private int holdTime = TIME;
	private SMSRegisterBroadcast mReceiver;
	/**
	 * True while the password is shown as plain text; flipped on each tap of the eye icon.
	 */
	private boolean mbDisplayFlg = false;
	private String registerUserId; // 注册成功返回的userId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a phone number there is nothing to send a code to, so the screen closes before
		// any layout is set.
		if (!getIntent().hasExtra("phoneNumber")) {
			ToastUtil.showToast(this, 0,
					this.getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			register.phone = getIntent().getStringExtra("phoneNumber");
			setContentView(R.layout.activity_register_code);
			super.initTopView(getResources().getString(R.string.regist));
			initView();
			registerSMSReceiver();
			// Must follow initView, because getCode changes btnGetCode; the first code is
			// requested without a tap.
			getCode();
		}
	}

	private void registerSMSReceiver() {
		try {
			IntentFilter filter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			// The high priority asks the system to hand the SMS broadcast to this receiver ahead
			// of lower-priority receivers.
			filter.setPriority(1000);
			mReceiver = new SMSRegisterBroadcast(this,
					new SMSRegisterBroadcast.AfterReceive() {
						@Override
						public void autoFill(String messageBody) {
							String sign = getResources().getString(
									R.string.syrenia_sign);
							String code = RegisterCodeActivity
									.getDynamicPassword(messageBody);
							// A code is accepted only when the message also contains the app's
							// signature string, so texts from elsewhere that hold a four-digit
							// number are ignored. Accepting it stops the countdown and sets
							// holdTime back to TIME, so a new code can be requested at once.
							if (!TextUtils.isEmpty(code)
									&& messageBody.indexOf(sign) != -1) {
								editCode.setText(code);
								handler.removeCallbacks(runnable);
								btnGetCode.setClickable(true);
								btnGetCode.setText("获取验证码");
								btnGetCode.setBackgroundResource(R.drawable.login_btn);
								handler.removeCallbacks(runnable);
								holdTime = TIME;
							}
						}
					});
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取短信中最后一个长度为4的数字串作为验证码
	public static String getDynamicPassword(String str) {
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
		try {
			if (mReceiver != null) {
				IntentFilter filter = new IntentFilter(
						"android.provider.Telephony.SMS_RECEIVED");
				filter.setPriority(1000);
				registerReceiver(mReceiver, filter);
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
			// Dropping the pending tick keeps the countdown from touching the button after the
			// activity is gone; all three steps share one try block.
			handler.removeCallbacks(runnable);
			unRegisterSMSReceiver();
			mReceiver.unregistObserver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Descripion 向后台请求验证码
	 */
	private void getCode() {
		try {
			// Sends only when idle, so taps during a countdown do nothing. The first tick is
			// delayed one second, and the request runs on a separate daemon thread so the UI is
			// not held up waiting for it.
			if (holdTime == TIME) {
				btnGetCode.setClickable(false);
				btnGetCode.setBackgroundResource(R.drawable.exit_btn);
				handler.postDelayed(runnable, 1000); // 延时启动倒计时
				// 创建线程来异步获取ID
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							String codeid = AccountUtils
									.sendRandomCode(
											"https://auth.example/rand.ext?cmd=sendMobileCode",
											register.phone);
							// Written from the worker thread; if the send throws, codeId is left
							// as it was.
							register.codeId = codeid;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// 后台线程启动
				thread.setDaemon(true);
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		gx_user_protocol = (TextView) findViewById(R.id.gx_user_protocol);
		gx_user_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterCodeActivity.this,AgreementActivity.class));
			}
		});
		editPwd1 = (EditText) findViewById(R.id.register_pwd1);
		editName = (EditText) findViewById(R.id.register_name);
		editCompName = (EditText) findViewById(R.id.register_compname);
		btnGetCode = (Button) findViewById(R.id.btn_code);
		btnGetCode.setBackgroundResource(R.drawable.login_btn);
		btnGetCode.setText("获取验证码");
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setBackgroundResource(R.drawable.login_btn);
		editCode = (EditText) findViewById(R.id.edit_code);

		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (checkRegisterInfo()) {
						new InvorkTask().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ImageView eys = (ImageView) findViewById(R.id.pwd_eys);
		eys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eye icon switches between plain and masked text, using mbDisplayFlg as the
				// current state.
				if (mbDisplayFlg == false) {
					editPwd1.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance()); // 显示密码
				} else {
					editPwd1.setTransformationMethod(PasswordTransformationMethod
							.getInstance()); // 隐藏密码
				}
				mbDisplayFlg = !mbDisplayFlg;
				editPwd1.postInvalidate(); // 刷新页面
				// Puts the cursor after the last character once the transformation has changed.
				editPwd1.setSelection(editPwd1.getText().toString().length());// 光标保持在原位置
			}
		});
	}

	/**
	 * @return true 输入信息合法 false输入信息不合法
	 * @throws Exception
	 * @Description 检查用户输入的信息是否合法
	 * 
	 */
	private boolean checkRegisterInfo() throws Exception {
		// Checks the fields in a fixed order (code, password, nickname, company) and toasts only
		// the first failure. Each accepted value is copied into register as it passes, so a later
		// failure can leave earlier fields stored. Example: code "123" fails the length test; code
		// "1234" with password "abc12" stores the code and then stops at the six-character
		// minimum.
		boolean result = false;
		String code = editCode.getText().toString();
		if (TextUtils.isEmpty(code) || code.length() < 4) {
			ToastUtil.showToast(
					RegisterCodeActivity.this,
					0,
					getResources().getString(R.string.code)
							+ getResources().getString(R.string.not_null));
		} else {
			register.code = code;
			if (check(editPwd1,
					getResources().getString(R.string.pwd1))) {
				register.pwd1 = editPwd1.getText().toString();
				if (register.pwd1.length() < 6) {
					ToastUtil.showToast(RegisterCodeActivity.this, 0, "密码长度不能小于6位");
				} else if (check(editName,
						getResources().getString(R.string.nickname))) {
					register.nickName = editName.getText().toString();
					if (check(editCompName, getResources()
							.getString(R.string.register_companyname))) {
						register.company = editCompName.getText().toString();
						result = true;
					}
				}
			}
		}
		return result;
	}

	private boolean check(EditText vw, String msg) throws Exception {
		boolean result = false;
		// Input made only of spaces counts as empty, but callers store the untrimmed text.
		if (TextUtils.isEmpty(vw.getText().toString().trim())) {
			String toast = msg
					+ getResources().getString(R.string.not_null);
			ToastUtil.showToast(RegisterCodeActivity.this,
					0, toast);
		} else {
			result = true;
		}
		return result;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Each tick reschedules itself before decrementing. Starting from 60, the button
				// shows 59 down to 0 at one-second steps. The tick after 0 restores the button and
				// resets holdTime to TIME, roughly 61 seconds after getCode.
				if (holdTime == 0) {
					btnGetCode.setClickable(true);
					btnGetCode.setText("获取验证码");
					btnGetCode.setBackgroundResource(R.drawable.login_btn);
					handler.removeCallbacks(runnable);
					holdTime = TIME;
				} else {
					handler.postDelayed(this, 1000);
					holdTime--;
					btnGetCode.setText("(" + holdTime + ")秒后重试");
					btnGetCode.setBackgroundResource(R.drawable.extend_msg_bg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result, whatever its codes, finishes this screen with the phone
		// and password as login extras.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = getIntent();
		intent.putExtra("loginName", register.phone);
		intent.putExtra("loginPwd", register.pwd1);
		setResult(RESULT_OK, intent);
		finish();
	}

	/*
	 * 异步线程
	 */
	class InvorkTask extends AsyncTask<Void, Void, Void> {
		private Exception ex = null;
		private ImProgressDialog imProgressDialog;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(RegisterCodeActivity.this,
					getResources().getString(R.string.invork_register));
			// With cancel disabled and the back key consumed, the dialog stays up until
			// onPostExecute dismisses it.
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
		protected Void doInBackground(Void... params) {
			try {
				registerUserId = AccountUtils.register(register);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is kept for onPostExecute, which runs on the main thread and
				// decides between success and failure by whether ex is null.
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (ex == null) {
					ToastUtil.showToast(RegisterCodeActivity.this, "注册账号成功");
					// Success replaces the form with the waiting layout; on failure the form
					// stays, so the user can submit again.
					showWait();
				} else {
					ToastUtil.showToast(RegisterCodeActivity.this, "申请失败,"
							+ ex.getMessage());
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

	/**
	 * Percent shown on the waiting screen, raised by 10 on each tick.
	 */
	private int holdWaitTime = 0;
	private Handler handlerWait = new Handler();
	private ProgressBar progressBar;
	private boolean showProgressBar = false;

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
				// The first tick comes 10 ms after showWait and shows 10%; later ticks are a
				// second apart. After about nine seconds 100% is shown, and the next tick returns
				// the phone and password to the caller and finishes.
				if (holdWaitTime >= 100) {
					handlerWait.removeCallbacks(runnableWait);
					Intent i = getIntent();
					i.putExtra("loginName", register.phone);
					i.putExtra("loginPwd", register.pwd1);
					ToastUtil.showToast(RegisterCodeActivity.this, "请登录");
					setResult(RESULT_OK, i);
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
		// Back is blocked only while the waiting screen is still counting; before registration
		// succeeds, and once the count reaches 100, it behaves normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && showProgressBar
				&& holdWaitTime < 100) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
