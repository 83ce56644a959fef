/*
 * Collects a phone number, password and nickname for a new account, checks them locally, then asks
 * the account service on a background task whether the number is already in use. check() fills the
 * shared Register object field by field and only starts InvorkTask once every field passes. The
 * task's result either warns that the user exists, opens RegisterCodeActivity for an SMS code, or
 * returns the service's status to the caller. When the code screen reports success,
 * onActivityResult packs the new id, code id and credentials into this activity's result and
 * closes it. The back key is intercepted so that leaving needs a confirmation dialog.
 */
package com.bradatro.oa;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.enums.UserState;
import com.bradatro.oa.model.Register;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.AccountUtils;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity {

	private EditText editPhone;
	private EditText editPwd1;
	private EditText editName;
	/**
	 * Shared by check(), InvorkTask and onActivityResult: check() fills it before the service
	 * call, and it is serialized to the code screen, so its fields must be set before InvorkTask
	 * runs.
	 */
	private Register register = new Register();

	public static final int REGISTER_RESULT = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Setup errors are only logged, so a failure partway through leaves the screen partly
		// wired instead of closing it.
		try {
			initTopView();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() throws Exception {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.register_title));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}

	/**
	 * Accepts only 11-character strings starting with "1": "13800000000" passes, while
	 * "23800000000" or a 10-character number fails. Each rejection shows its own toast, so callers
	 * only need to return. Characters are not checked here; only the numeric input type set in
	 * initView limits them.
	 */
	private boolean isPhoneNumber(String phone) throws Exception {
		boolean result = false;
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(RegisterActivity.this, 0, getResources().getString(R.string.phone_notnull));
			return result;
		}
		if ((phone.startsWith("1")) && (phone.length() == 11)) {
			result = true;
		} else {
			ToastUtil.showToast(RegisterActivity.this, 0, getResources().getString(R.string.phone_error));
		}
		return result;
	}

	private void initView() throws Exception {
		editPhone = (EditText) findViewById(R.id.register_phone);
		editPwd1 = (EditText) findViewById(R.id.register_pwd1);
		editName = (EditText) findViewById(R.id.register_name);

		editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button btnOk = (Button) findViewById(R.id.register_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from validation or from starting the task becomes a generic
				// failure toast.
				try {
					check();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView mTxtContactUs = (TextView) findViewById(R.id.contact_us);
		mTxtContactUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, ContactUsActivity.class));
			}
		});

		//同意注册协议
		TextView mTxtRegister = (TextView) findViewById(R.id.agree);
		mTxtRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
			}
		});

		// Styles the last eight characters of the agreement text bold and in a fixed color; for a
		// 20-character string that is indices 12 to 20. The string needs at least eight
		// characters, or setSpan throws, onCreate's catch swallows it, and the password toggle
		// below is never wired.
		String txt = getResources().getString(R.string.agree);
		SpannableString sp = new SpannableString(txt);
		sp.setSpan(new StyleSpan(Typeface.BOLD), txt.length()-8, txt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#7EC0EE")), txt.length()-8, txt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		mTxtRegister.setText(sp);

		ImageView eys = (ImageView) findViewById(R.id.pwd_eys);
		eys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// false switches the password to plain text and true switches it back to masked;
				// the cursor is then put back at the end of the text.
				if(!mbDisplayFlg){
					editPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					editPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				mbDisplayFlg = !mbDisplayFlg;
				editPwd1.postInvalidate();
				editPwd1.setSelection(editPwd1.getText().toString().length());
			}
		});

	}
	/**
	 * Starts false, so the first tap on the eye icon reveals the password.
	 */
	private boolean mbDisplayFlg = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the code screen is handled. It must carry both
		// registerUserId and codeId, or a failure toast is shown and this screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RegisterCodeActivity.GET_REGISTER_CODE:
				if (data.hasExtra("registerUserId") && data.hasExtra("codeId")) {
					register.codeId=data.getStringExtra("codeId");
					// Reuses the launching intent as the result, so the caller gets its own extras
					// plus the new account details, including the password under loginNamePwd.
					Intent intent = getIntent();
					intent.putExtra("registerUserId", data.getStringExtra("registerUserId"));
					intent.putExtra("codeId", register.codeId);
					intent.putExtra("nickName", register.nickName);
					intent.putExtra("loginName", register.phone);
					intent.putExtra("loginNamePwd", register.pwd1);
					setResult(RESULT_OK, intent);
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_personal_succ), Toast.LENGTH_SHORT).show();
					RegisterActivity.this.finish();
				} else {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_personal_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Validates the phone, then the password, then the nickname, stopping at the first failure
	 * with that field's toast and copying each accepted value into register as it goes. The
	 * password is read untrimmed and must have at least 6 characters, but the emptiness check
	 * trims, so spaces alone count as empty. Returning true only means the availability query was
	 * started, not that registration succeeded.
	 */
	private boolean check() throws Exception {
		boolean result = false;
		String phone = editPhone.getText().toString().trim();
		if (!isPhoneNumber(phone)) {
			return result;
		}
		register.phone = phone;
		if (!check(editPwd1, getResources().getString(R.string.pwd1))) {
			return result;
		}
		register.pwd1 = editPwd1.getText().toString();
		if (register.pwd1.length() < 6) {
			ToastUtil.showToast(RegisterActivity.this, 0, "密码长度不能小于6位");
			return result;
		}
		if (!check(editName, getResources().getString(R.string.nickname))) {
			return result;
		}
		register.nickName = editName.getText().toString();
		// 调用服务端接口判断是否被用
		new InvorkTask().execute(phone);
		return true;
	}

	/**
	 * Shows the field label followed by the not-null suffix when the trimmed text is empty; any
	 * non-empty text passes with no further checks.
	 */
	private boolean check(EditText view, String detials) throws Exception {
		boolean result = false;
		String value = view.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			String hand = detials + getResources().getString(R.string.not_null);
			ToastUtil.showToast(RegisterActivity.this, 0, hand);
			return result;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the confirmation dialog; every other key goes to the
		// default handling.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDialogView();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	public void initDialogView() {
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃试用申请?");
		dialogView.setCancelable(false);
		dialogView.showD();
		// Confirming dismisses the dialog and closes this activity; cancelling only dismisses the
		// dialog.
		dialogView.getBtnSure().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				RegisterActivity.this.finish();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}
	// ====================================内部类========================================
	class InvorkTask extends AsyncTask<String, Void, Void> {

		private ImProgressDialog imProgressDialog;
		/**
		 * ex and userState are written in doInBackground and read in onPostExecute, which
		 * AsyncTask runs on the UI thread after the background step finishes.
		 */
		private Exception ex = null;
		private String userState;

		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(RegisterActivity.this, getResources().getString(R.string.invork_register));
			imProgressDialog.setCancelable(false);
			// Consumes the back key while the progress dialog is up, so the request cannot be
			// abandoned from the keyboard while it runs.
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
				// params[0] is the trimmed phone that check() passed in.
				userState = AccountUtils.checkMobile(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try {
				if (ex == null) {
					// The status string decides the outcome. NORMAL means the number already has
					// an account. NONE means it is free, so the code screen opens with the
					// serialized register. Any other value goes back to the caller as
					// verify_imnumber with the phone. On the early return the finally block still
					// runs.
					if (TextUtils.isEmpty(userState)) { // 无状态时不处理，只关闭进度框
						return;
					} else if (userState.equals(UserState.NORMAL.toString())) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.exit_user), Toast.LENGTH_SHORT).show();
					} else if (userState.equals(UserState.NONE.toString())) {
						// 获取验证码
						Intent intent = new Intent(RegisterActivity.this, RegisterCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Register", register);
						intent.putExtras(bundle);
						// The result arrives in onActivityResult under GET_REGISTER_CODE.
						startActivityForResult(intent, RegisterCodeActivity.GET_REGISTER_CODE);
					} else {
						Intent intent = getIntent();
						intent.putExtra("verify_imnumber", userState);
						intent.putExtra("verify_phoneNumber", register.phone);
						setResult(RESULT_OK, intent);
						RegisterActivity.this.finish();
					}
				} else {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
			} finally {
				// Dismissing in finally removes the dialog on every branch, including the early
				// return and caught failures.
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
