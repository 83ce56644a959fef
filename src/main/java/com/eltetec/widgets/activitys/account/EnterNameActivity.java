/*
 * Starts a password reset from a phone number. A tap on OK checks the number locally, then an
 * AsyncTask asks AccountUtils.checkMobile for the account state off the main thread. Only when
 * that state equals UserState.NORMAL does doNext open ResetPassWordActivity with the number. When
 * that screen returns RESULT_OK, this activity passes RESULT_OK on to its own caller and closes
 * too.
 */
package com.eltetec.widgets.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class EnterNameActivity extends BaseActivity {
	public static final int RESET_PWD = 0x03;
	/**
	 * The click listener reads this field, and doNext reads it again after the task finishes.
	 * Validation checks the trimmed text, but the task and the intent get the raw text.
	 */
	private EditText editPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_name);
		ImageView backImage = (ImageView)findViewById(R.id.syrenia_topview_backimg);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView titleView = (TextView)findViewById(R.id.syrenia_topview_title);
		titleView.setText(getResources().getString(R.string.reset_password));
		TextView topviewBtnOk = (TextView)findViewById(R.id.syrenia_topview_btnOk);
		topviewBtnOk.setVisibility(View.GONE);
		editPhone = (EditText)findViewById(R.id.phone);
		Button btn_ok = (Button)findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An invalid number stops here, and isPhoneNumber has already shown the reason as
				// a toast.
				if(isPhoneNumber(editPhone.getText().toString().trim())){
					InvorkTask invorkTask = new InvorkTask();
					invorkTask.execute(editPhone.getText().toString());
				}
			}
		});

	}
	private void doNext(){
		Intent intent = new Intent(this, ResetPassWordActivity.class);
		intent.putExtra("phone", editPhone.getText().toString());
		// Request code 1 must match the case in onActivityResult, or the reset result is not
		// passed on.
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled reset leaves this screen open so the user can try
		// again.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 1:
					setResult(RESULT_OK);
					finish();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	/**
	 * Returns true only for text starting with "1" that is exactly 11 characters long. For
	 * example, "13812345678" passes, "1381234567" (10 characters) fails, and "23812345678" fails.
	 * The characters after the first are not checked to be digits.
	 */
	private boolean isPhoneNumber(String phone){
		boolean flag = false;
		if(TextUtils.isEmpty(phone)){

			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.phone_notnull));
		}else{
			if(!phone.startsWith ("1") ||phone.length() != 11) {
				ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.phone_error));
			} else {
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * 检查手机号对应的账号状态
	 * 
	 */
	class InvorkTask extends AsyncTask<String, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed in the finally block of onPostExecute.
		 */
		private ImProgressDialog imProgressDialog;
		/**
		 * Carries a failure from the background thread to onPostExecute, which runs on the main
		 * thread and can show a toast.
		 */
		private Exception ex;
		private String userState;

		@Override
		protected void onPreExecute() {
			ex = null;
			imProgressDialog = new ImProgressDialog(EnterNameActivity.this,
					EnterNameActivity.this.getResources().getString(
							R.string.invork_register));
			// Together with the key listener, which consumes the back key, this keeps the dialog
			// up and blocks repeated taps until the check finishes.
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
				// The returned state string is compared later with UserState.NORMAL.toString().
				userState = AccountUtils.checkMobile(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				ex=e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (ex == null) {
					// If checkMobile returned null, this call throws. The catch below swallows it,
					// so no toast appears, but the dialog is still dismissed.
					if (userState.equals(UserState.NORMAL.toString())) {
						doNext();
					}else{
						// Any state other than NORMAL is reported with the un_exit_user message.
						Toast.makeText(EnterNameActivity.this,EnterNameActivity.this.getResources().getString(R.string.un_exit_user), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(EnterNameActivity.this,EnterNameActivity.this.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for success, failure and exceptions alike, so the non-cancelable dialog
				// never stays on screen.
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
