/*
 * Requests an SMS verification code for the phone in the Register passed in by the previous
 * screen, counts down before another request is allowed, and submits the entered code to create
 * the account. onCreate requires the serialized Register extra, then wires the views, registers an
 * SMS listener that can fill in the code, and sends the first request at once. The Handler-driven
 * runnable and holdTime form a countdown shared by getCode, the auto-fill callback and the timer
 * itself. When the register call succeeds, InvorkTask returns registerUserId and codeId to the
 * caller and closes the screen.
 */
package com.bradatro.oa;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.model.Register;
import com.bradatro.oa.util.SMSRegisterBroadcast;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.AccountUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 申请验证码界面
 */
public class RegisterCodeActivity extends BaseActivity {
	
	/**
	 * Taken from the launching intent. The sending thread writes codeId and the send button writes
	 * code, and then the whole object goes to the register call.
	 */
	private Register register;
	private final int TIME = 60;
	private Handler handler = new Handler();
	/**
	 * holdTime equal to TIME means no countdown is running. getCode only sends a request when this
	 * holds, and every path that ends the countdown resets it to TIME.
	 */
	private int holdTime = TIME;
	private Button btnGetCode;
	private Button btnSend;
	private EditText editCode;
	private SMSRegisterBroadcast mReceiver;

	/**
	 * Request code that the launching screen passes to startActivityForResult and matches in its
	 * onActivityResult.
	 */
	public final static int GET_REGISTER_CODE=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without the Register extra there is nothing to register, so the screen shows a failure
        // toast and closes before setting its layout.
        if(getIntent().hasExtra("Register") && getIntent().getSerializableExtra("Register")!=null){
        	register = (Register)getIntent().getSerializableExtra("Register");
        }else{
        	  ToastUtil.showToast(RegisterCodeActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
        	  finish();
        	  return;
        }
        setContentView(R.layout.activity_register_code);
		initTopView();
		initView();
		registerSMSReceiver();
		getCode();
	}
	private void registerSMSReceiver() {
		try {
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Priority 1000 asks to receive the SMS broadcast ahead of lower-priority receivers.
			filter.setPriority(1000);
			mReceiver=new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {
				@Override
				public void autoFill(String sms) {
					// A message is used only if it contains the signature string and yields a
					// four-character number. The countdown is then stopped and the get-code button
					// is enabled again.
					String syreniaSign = getResources().getString(R.string.syrenia_sign);
					String code = getDynamicPassword(sms);
					if (TextUtils.isEmpty(code)||sms.indexOf(syreniaSign)==-1) {
						return;
					}
					editCode.setText(code);
					handler.removeCallbacks(runnable);
					btnGetCode.setClickable(true);
					btnGetCode.setText("获取验证码");
					btnGetCode.setBackgroundResource(R.drawable.login_btn);
					handler.removeCallbacks(runnable);
					holdTime = TIME;
				}
			});
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 匹配字符串中的动态密码
	 */
	public static String getDynamicPassword(String str) {
		// Finds runs of digits and dots and keeps the last run that is exactly four characters
		// long. For "code 1234, ref 5678" the result is "5678". A dot counts toward the length, so
		// "1.23" also matches. Returns an empty string when no run has length four.
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = null;
		String dynamicPassWord = "";

		m = continuousNumberPattern.matcher(str);
		while (m.find()) {

			if (m.group().length() == 4) {

				dynamicPassWord = m.group();

			}
		}
		return dynamicPassWord;
	}
	private void unRegisterSMSReceiver() {
		try {
			if (mReceiver != null) {
				IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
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
			// The pending countdown is removed first so that the runnable cannot touch views after
			// destruction; cleanup failures are only logged.
			handler.removeCallbacks(runnable);
			unRegisterSMSReceiver();
			mReceiver.unregistObserver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request goes out on a daemon thread that only writes register.codeId. Nothing waits for
	 * it, so if the request fails or has not finished, codeId keeps its earlier value when the
	 * code is submitted. The countdown runs either way.
	 */
	private void getCode(){
		try {
			if(holdTime==TIME){
				btnGetCode.setClickable(false);
				btnGetCode.setBackgroundResource(R.drawable.exit_btn);
				// The first tick comes after one second; the runnable reschedules itself after
				// that.
				handler.postDelayed(runnable, 1000);
				Thread thread = new Thread() {
					public void run() {
						try {
							register.codeId = AccountUtils.sendRandomCode("http://login.example/rand.ext?cmd=sendMobileCode", register.phone);
						}catch(Exception e){
							e.printStackTrace();
						}
					};
				};
				thread.setDaemon(true);
				thread.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each tick reposts itself, decrements holdTime and shows the remaining seconds. Starting from
	 * 60, the label reads 59 on the first tick and 0 on the sixtieth; the next tick restores the
	 * button and resets holdTime.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (holdTime == 0) {
					btnGetCode.setClickable(true);
					btnGetCode.setText("获取验证码");
					btnGetCode.setBackgroundResource(R.drawable.login_btn);
					handler.removeCallbacks(runnable);
					holdTime = TIME;
				} else {
					handler.postDelayed(runnable, 1000);
						holdTime--;
						btnGetCode.setText("(" + holdTime + ")秒后重试");
						btnGetCode.setBackgroundResource(R.drawable.extend_msg_bg);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	private void initTopView() {
		ImageView backView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterCodeActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.input_code));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

	}

	private void initView() {
		btnGetCode = (Button) findViewById(R.id.btn_code);
		btnGetCode.setBackgroundResource(R.drawable.login_btn);
		btnGetCode.setText("获取验证码");
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setBackgroundResource(R.drawable.extend_msg_bg);
		editCode = (EditText) findViewById(R.id.edit_code);
		btnGetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		editCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the send button's background changes here. The button stays clickable, and
				// its click handler repeats the four-character check.
				String phone = editCode.getText().toString().trim();
				if (TextUtils.isEmpty(phone)||phone.length() < 4) {
					btnSend.setBackgroundResource(R.drawable.extend_msg_bg);
				} else {
					btnSend.setBackgroundResource(R.drawable.login_btn);
				}
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes shorter than four characters are refused with the not-null toast; longer
				// codes are accepted as typed, without trimming.
				String code = editCode.getText().toString();
				if(TextUtils.isEmpty(code) || code.length()<4){
					ToastUtil.showToast(RegisterCodeActivity.this,0,getResources().getString(R.string.code)+getResources().getString(R.string.not_null));
				}else{
					register.code=code;
					new InvorkTask().execute();
				}
			}
		});
	}

	// ====================================内部类========================================
	class InvorkTask extends AsyncTask<Void, Void, Void> {

		private ImProgressDialog imProgressDialog;
		private Exception ex = null;
		/**
		 * Set on the background thread together with ex. Success needs both no exception and a
		 * non-empty id.
		 */
		private String registerUserId;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(RegisterCodeActivity.this, getResources().getString(R.string.invork_register));
			imProgressDialog.setCancelable(false);
			// Back is consumed so the progress dialog stays up until the register call returns.
			imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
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
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try {
				if (ex == null&&!TextUtils.isEmpty(registerUserId)) { // 返回申请成功
						// The launching intent is reused as the result; RegisterActivity reads
						// registerUserId and codeId from it.
						Intent intent = getIntent();
						intent.putExtra("registerUserId",registerUserId);
						intent.putExtra("codeId", register.codeId);
						setResult(RESULT_OK,intent);
						RegisterCodeActivity.this.finish();
				} else {
					Toast.makeText(RegisterCodeActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The finally block dismisses the progress dialog on both success and failure.
					if (imProgressDialog != null && imProgressDialog.isShowing()) {
						imProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
