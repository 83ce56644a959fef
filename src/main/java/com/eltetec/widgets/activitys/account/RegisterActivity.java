/*
 * Collects a phone number for a trial registration, checks it locally, then asks the server
 * through AccountUtils.checkMobile what state that number is in. InvorkTask branches on the
 * returned string. NORMAL shows an existing-user toast, NONE opens RegisterCodeActivity, and any
 * other non-empty value is treated as a user id and opens FirstVerifyActivity. Both child
 * activities are started for a result. onActivityResult forwards the login name and password they
 * return to this activity's own caller before finishing.
 */
package com.eltetec.widgets.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactUsActivity;

/**
 * 
 * @类名称：RegisterActivity
 * @类描述：注册验证
 */
public class RegisterActivity extends BaseActivity {

	public static final int REGISTER_RESULT =11;
	private EditText editPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		try {
			// Both setup steps share one try, so if the top bar fails to bind, initView is skipped
			// and the error is only printed.
			initTopView();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initTopView() throws Exception {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.register_title));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}

	/**
	 * Accepts only strings that start with "1" and are exactly 11 characters long; for example,
	 * "12345" fails on length. Each failure shows its own toast and returns false.
	 */
	private boolean isPhoneNumber(String phone) throws Exception {
		boolean flag = false;
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(RegisterActivity.this, 0,
					getResources().getString(R.string.phone_notnull));
		} else if (!phone.startsWith("1") || phone.length() != 11) {
			ToastUtil.showToast(RegisterActivity.this, 0, getResources().getString(R.string.phone_error));
		} else {
			flag = true;
		}
		return flag;
	}

	private void initView() throws Exception {
		editPhone = (EditText) findViewById(R.id.register_phone);
		// The number input type limits the soft keyboard to digits.
		editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button btnOk = ((Button) findViewById(R.id.register_ok));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// check shows its own toasts for invalid input; this catch covers only
					// exceptions thrown while validating or starting the task.
					check();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView mTxtContactUs = (TextView) findViewById(R.id.contact_us);
		mTxtContactUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(RegisterActivity.this, ContactUsActivity.class));
			}
		});

		TextView mTxtRegister = (TextView) findViewById(R.id.agree);
		mTxtRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
			}
		});

		String txt = "        点击上面提交按钮，即表示您同意示例公司《示例用户协议》。";
		SpannableString sp = new SpannableString(txt);
		// The offsets from the end select the six characters inside the title brackets, leaving
		// the closing bracket and the final full stop unstyled. Changing the text means recounting
		// these offsets.
		sp.setSpan(new StyleSpan(Typeface.NORMAL), txt.length() - 8, txt.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6F3D")), txt.length() - 8, txt.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTxtRegister.setText(sp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code FIRSTVERIFYACTIVITY_LOGIN comes from FirstVerifyActivity and
		// GET_REGISTER_CODE from RegisterCodeActivity. Both forward loginName and loginPwd to this
		// activity's own caller and finish it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FirstVerifyActivity.FIRSTVERIFYACTIVITY_LOGIN:
				if (data != null) {
					try {
						Intent intent = getIntent();
						// FirstVerifyActivity returns userNumber and pwd, which are renamed here
						// to loginName and loginPwd.
						intent.putExtra("loginName", data.getStringExtra("userNumber"));
						intent.putExtra("loginPwd", data.getStringExtra("pwd"));
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case RegisterCodeActivity.GET_REGISTER_CODE:// 初次注册
				// Forwarding happens only when both extras are present; otherwise this activity
				// stays open.
				if (data.hasExtra("loginName") && data.hasExtra("loginPwd")) {
					Intent intent = getIntent();
					intent.putExtra("loginName", data.getStringExtra("loginName"));
					intent.putExtra("loginPwd", data.getStringExtra("loginPwd"));
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts the server lookup only for a number that passes isPhoneNumber and returns whether it
	 * did.
	 */
	private boolean check() throws Exception {
		boolean flag = false;
		String phone = editPhone.getText().toString().trim();
		if (isPhoneNumber(phone)) {
			new InvorkTask().execute(phone);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// As in FirstVerifyActivity, back opens a confirmation dialog instead of leaving directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDialogView();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void initDialogView() {
		final CustomDialog dialogView = new CustomDialog(RegisterActivity.this, R.layout.dialog_view,
				R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃试用申请?");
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
	class InvorkTask extends AsyncTask<String, Void, Void> {
		private ImProgressDialog imProgressDialog;
		private Exception ex = null;
		private String userState;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(RegisterActivity.this,
					getResources().getString(R.string.invork_register));
			imProgressDialog.setCancelable(false);// 不能手动取消
			// Together with setCancelable(false), swallowing the back key keeps the dialog up
			// until the finally block in onPostExecute dismisses it.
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
		protected Void doInBackground(String... params) {
			try {
				// params[0] is the trimmed number from check; any exception is stored in ex
				// instead of being thrown.
				userState = AccountUtils.checkMobile(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				this.ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (ex == null) {
					// An empty or null state leads to no navigation and no message; only the
					// dialog is dismissed.
					if (!TextUtils.isEmpty(userState)) {
						// States are compared against the toString values of the enum constants.
						if (userState.equals(UserState.NORMAL.toString())) {
							// 正常用户
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.exit_user),
									Toast.LENGTH_SHORT).show();
						} else if (userState.equals(UserState.NONE.toString())) {
							// 初次注册
							Intent intent = new Intent(RegisterActivity.this, RegisterCodeActivity.class);
							intent.putExtra("phoneNumber", editPhone.getText().toString().trim());
							startActivityForResult(intent, RegisterCodeActivity.GET_REGISTER_CODE);
						} else {
							// 首次验证
							Intent intent = new Intent(RegisterActivity.this, FirstVerifyActivity.class);
							// Any other state string is passed as userId with an empty userName;
							// FirstVerifyActivity needs userId and userNumber to be non-empty.
							intent.putExtra("userId", userState);
							intent.putExtra("userName", "");
							intent.putExtra("userNumber", editPhone.getText().toString().trim());
							startActivityForResult(intent, FirstVerifyActivity.FIRSTVERIFYACTIVITY_LOGIN);
						}
					}

				} else {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail),
						Toast.LENGTH_SHORT).show();
			} finally {
				// Runs on every path, including after a child activity is started, so the dialog
				// is dismissed whatever the outcome.
				try {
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
