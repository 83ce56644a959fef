/*
 * Runs a first-login check for one account: it sends a code to the user's number by SMS, runs a
 * one-minute resend countdown on the request button, and checks a new password typed twice.
 * onCreate needs the userId and userNumber extras, builds the views, registers an SMS receiver
 * that can fill in the code, and requests the first code at once. The code request runs on a
 * background thread and stores codeId, which the InvorkTask later sends with the code and
 * passwords. If verification succeeds, the activity returns the number and new password to its
 * caller through setResult and closes.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.util.SMSRegisterBroadcast;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.service.AccountUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstVerifyActivity extends BaseActivity{
	public final static int FIRSTVERIFYACTIVITY_LOGIN=1;
	private  String userId;
	private String userNumber;
	private  String userName;
	private  Button btnGetCode;
	/**
	 * Written by the background thread started in doClick and read later by InvorkTask; it stays
	 * null until sendRandomCode has returned.
	 */
	private String codeId;
	private EditText inputPwd1;
	private EditText inputPwd2;
	private EditText editCode;
	/**
	 * Length of the resend countdown in seconds; holdTime equal to TIME also marks that no
	 * countdown is running.
	 */
	private final int TIME=60;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_verify_code);
		// Both userId and userNumber must be present and non-empty; userName is optional, and if
		// it is absent StringBuffer.append writes the text "null" in the header.
		if(!getIntent().hasExtra("userId")||TextUtils.isEmpty(getIntent().getStringExtra("userId"))
				||!getIntent().hasExtra("userNumber")||TextUtils.isEmpty(getIntent().getStringExtra("userNumber")))
		{
			ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		userId=getIntent().getStringExtra("userId");
		userName=getIntent().getStringExtra("userName");
		userNumber=getIntent().getStringExtra("userNumber");
		// The order matters: initView must set btnGetCode and editCode before the receiver
		// callback or doClick can use them, and doClick then requests the first code with no tap.
		initView();
		registerSMSReceiver();
		doClick();
	}
	
	private SMSRegisterBroadcast mReceiver = null;
	private void registerSMSReceiver(){
        try{
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // A filter priority of 1000 asks to be among the first receivers of incoming SMS
            // broadcasts.
            filter.setPriority(1000);
            mReceiver = new SMSRegisterBroadcast(this,new SMSRegisterBroadcast.AfterReceive() {
                @Override
                public void autoFill(String s) {
                    String syreniaSign = FirstVerifyActivity.this.getResources().getString(R.string.syrenia_sign);
                    String code = getDynamicPassword(s);
                    // The field is filled only when the message contains the app's signature
                    // string and holds a four-character code; the countdown then stops and the
                    // button is reset, so the user can request a new code at once.
                    if( !TextUtils.isEmpty( code ) && s.indexOf(syreniaSign) != -1 ) {
                        editCode.setText(code);
                        handler.removeCallbacks(runnable);
                        btnGetCode.setClickable(true);
                        btnGetCode.setText("获取验证码");
                        handler.removeCallbacks(runnable);
                        holdTime = TIME;
                    }

                }
            });
            registerReceiver(mReceiver, filter);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Scans for runs of digits and dots and keeps the last run that is exactly four characters
	 * long; for "code 1234, valid 5 min" the runs are "1234" and "5", so the result is "1234", and
	 * with no such run the result is an empty string.
	 */
	public static String getDynamicPassword(String str) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword="";
        while (m.find()) {
            if(m.group().length()==4){
                dynamicPassword=(m.group());
            }
        }
        return dynamicPassword;
    }
	private void unRegisterSMSReceiver(){
        try{
            if(mReceiver!=null){
                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                registerReceiver(mReceiver, filter);
                unregisterReceiver(mReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	protected void onDestroy() {
		super.onDestroy();
		try {
            handler.removeCallbacks(runnable);
            unRegisterSMSReceiver();
            // Any exception from these steps, such as mReceiver being null, is caught and only
            // printed, so closing the activity goes on.
            mReceiver.unregistObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) so the user must confirm through the dialog; the top-bar back
		// image closes the activity with no dialog.
		if(keyCode == event.KEYCODE_BACK){
			initDialogView();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/** 初始化dialog布局 */
	public void initDialogView(){
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否放弃账户验证?");
		// Not cancelable, so Back cannot dismiss it; the dialog closes only through its two
		// buttons or a touch outside.
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				FirstVerifyActivity.this.finish();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}
	
	
	private void initView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirstVerifyActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText("首次登陆验证");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.activity_first_verify_code_number)).setText(new StringBuffer().append(userName).append("(").append(userNumber).append(")"));
		editCode=(EditText)findViewById(R.id.activity_first_verify_code_inputcode);
		btnGetCode=((Button)findViewById(R.id.activity_first_verify_code_getcode));
		btnGetCode.setClickable(true);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick();
			}
		});
		inputPwd1=((EditText)findViewById(R.id.activity_first_verify_pwd_1));
		inputPwd2=((EditText)findViewById(R.id.activity_first_verify_pwd_2));
		((Button)findViewById(R.id.activity_first_verify_code_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check())
				{
					new InvorkTask().execute();
				}
			}
		});
	}
	private Handler handler = new Handler();//创建一个Handler,用于更新时间
	private int holdTime = TIME;
	private void doClick(){
			try {
				// A tap while a countdown runs does nothing, because holdTime is below TIME until
				// the runnable resets it.
				if (holdTime == TIME) {
					btnGetCode.setClickable(false);
					// The first tick comes one second after the request, which changes the label
					// to "(59)".
					handler.postDelayed(runnable, 1000);
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// This network call runs off the main thread; if it throws
								// IOException, codeId keeps its previous value.
								codeId=AccountUtils.sendRandomCode("https://auth.company.example/rand.ext?cmd=sendMobileCode",userNumber);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					// As a daemon thread it does not keep the process alive on its own.
					thread.setDaemon(true);
					thread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Each tick first posts the next tick and then lowers holdTime: 60 shows 59, then 58, and so
	 * on to 0. The tick after that resets the button and holdTime, so one cycle lasts about 61
	 * seconds.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (holdTime == 0) {
                    btnGetCode.setClickable(true);
                    btnGetCode.setText("获取验证码");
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
    private boolean check()
    {
    	boolean ret=false;
    	// Checks run in order (code, both passwords present, passwords equal) and only the first
    	// failure is shown; the comparison uses trimmed text.
    	if(TextUtils.isEmpty(editCode.getText().toString().trim()))
    	{
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.code_not_null));
			return ret;
    	}
    	else if(TextUtils.isEmpty(inputPwd1.getText().toString().trim())||TextUtils.isEmpty(inputPwd2.getText().toString().trim())){
    		ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.pwd_not_null));
			return ret;
    	}
    	else if(!inputPwd1.getText().toString().trim().equals(inputPwd2.getText().toString().trim()))
    	{
    		ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.diff_pwd));
    		return ret;
    	}
    	else{
    		ret=true;
    	}
    	return ret;
    }
	/**
	 * Sends the verification request off the main thread and shows a non-cancelable progress
	 * dialog while it runs.
	 */
	class InvorkTask extends AsyncTask<Void,Void,Void> {
		private ProgressDialog pd = null;
		private Exception ex = null;


		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(FirstVerifyActivity.this, null, "正在验证...", true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
			     // Only an IOException is treated as failure; if the call returns normally, the
			     // task counts as a success.
			     AccountUtils.verify("https://auth.company.example/verify.ext?cmd=doVerifyMobile",userId, inputPwd1.getText().toString(), inputPwd2.getText().toString(), editCode.getText().toString(),codeId);
			} catch (IOException e) {
				e.printStackTrace();
				ex = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (pd!=null && pd.isShowing()){
				pd.dismiss();
			}
			if (ex==null){
				Toast.makeText(FirstVerifyActivity.this,"验证成功,自动登录",Toast.LENGTH_SHORT).show();
				// Puts the number and new password on the activity's own start intent and returns
				// it as the RESULT_OK data.
				Intent intent=getIntent();
				intent.putExtra("userNumber",userNumber);
				intent.putExtra("pwd",inputPwd1.getText().toString());
				FirstVerifyActivity.this.setResult(Activity.RESULT_OK,intent);
                FirstVerifyActivity.this.finish();

			}else{
				Toast.makeText(FirstVerifyActivity.this,"验证失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
