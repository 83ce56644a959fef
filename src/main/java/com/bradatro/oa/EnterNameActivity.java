/*
 * Collects a mobile number for a password reset, checks its form on the device, then asks the
 * server about the account in the background before opening the reset screen. The OK button runs
 * isPhoneNumber, and only when it passes does InvorkTask start: it shows a progress dialog, calls
 * AccountUtils.checkMobile off the main thread, and calls doNext when the state is NORMAL. When
 * the reset screen returns RESULT_OK for request 1, this activity passes RESULT_OK back to its own
 * caller and closes.
 */
package com.bradatro.oa;

import android.app.Activity;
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

import com.bradatro.oa.enums.UserState;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.AccountUtils;

public class EnterNameActivity extends BaseActivity {
	
	public static final int RESET_PWD = 0x03;
	
	
	/**
	 * 手机号
	 */
	private EditText editPhone;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_name);	
		initView();
	}


	private void initView() {
		ImageView backImageView = (ImageView) this.findViewById(R.id.syrenia_topview_backimg);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    EnterNameActivity.this.finish();
			}
		});
		TextView topTitleTextView = (TextView) this.findViewById(R.id.syrenia_topview_title);
		topTitleTextView.setText(this.getResources().getString(R.string.reset_password));
		TextView topBtnOkTextView = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		topBtnOkTextView.setVisibility(View.GONE);
		editPhone = (EditText) findViewById(R.id.phone);
		
		Button buttonOk = (Button) findViewById(R.id.ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the trimmed text, and the task starts only when it passes; a
				// failing check has already shown its own toast.
				if(isPhoneNumber(editPhone.getText().toString().trim())){
					new InvorkTask().execute(editPhone.getText().toString());
				}
			}
		});
		
	}
	
	
	/**
	 * The number goes to the reset screen as the "phone" extra under request code 1, the code
	 * onActivityResult matches.
	 */
	private void doNext() {
		Intent intentNext = new Intent(EnterNameActivity.this, ResetPassWordActivity.class);
		intentNext.putExtra("phone", editPhone.getText().toString());
		EnterNameActivity.this.startActivityForResult(intentNext, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled reset leaves this screen open for another try.
		if(resultCode == Activity.RESULT_OK){

			switch (requestCode) {
				case 1:
					this.setResult(Activity.RESULT_OK);
				    this.finish();
				    
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
	/**
	 * 有效的手机号码
	 * @param number
	 * @return
	 */
	private boolean isPhoneNumber(String number){
		// Accepts exactly 11 characters starting with "1", such as "1" followed by ten digits. A
		// 10-character value or one starting with "0" shows phone_error, and an empty value shows
		// phone_notnull. Characters after the first are not checked to be digits.
		boolean isCorrect = false;
		if(TextUtils.isEmpty(number)){
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.phone_notnull));
		}else if(number.startsWith("1") && number.length() == 11){
			isCorrect = true;
		}else{
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.phone_error));
		}
		return isCorrect;
	}
	
	/**
	 * ex and userState are written in doInBackground and read in onPostExecute; AsyncTask runs the
	 * second after the first finishes.
	 */
	class InvorkTask extends AsyncTask<String, Void, Void> {
		
		private Exception ex = null;
		private ImProgressDialog imProgressDialog;
		private String userState;
		
		
		@Override
		protected void onPreExecute() {
			imProgressDialog = new ImProgressDialog(EnterNameActivity.this, EnterNameActivity.this.getResources().getString(R.string.invork_register));
			imProgressDialog.setCancelable(false);
			// Together with setCancelable(false), consuming the back key keeps the dialog up until
			// onPostExecute dismisses it.
			imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						return true;
					}else{
						return false;
					}
				}
			});
			imProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If checkMobile throws, ex holds the exception and userState stays null, so
				// onPostExecute tests ex before reading userState.
				userState = AccountUtils.checkMobile(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if(ex == null){ //mobile correct
					// If checkMobile returned null without throwing, equals throws here; the outer
					// catch logs it, no toast is shown, and the dialog is still dismissed.
					if(userState.equals(UserState.NORMAL.toString())){
						doNext();
					}else{
						Toast.makeText(EnterNameActivity.this, EnterNameActivity.this.getResources().getString(R.string.un_exit_user), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(EnterNameActivity.this, EnterNameActivity.this.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The dismiss sits in finally, so it runs whichever branch ran or threw, and only
				// if the dialog is still showing.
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
}
