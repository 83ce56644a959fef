/*
 * Screen for first-login verification. It asks the server to send a code to the mobile number it
 * was given, then lets the user type that code (or fills it from an incoming SMS) and enter a new
 * password twice before submitting. onCreate needs both extras; it then builds the views,
 * registers the SMS receiver and requests the first code at once. A Handler-driven countdown
 * shares holdTime with doClick and the SMS callback and locks the code button between requests. On
 * success the password goes back to the caller through the result intent.
 */
package com.eltetec.functions.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.http.DefaultHttpInvoke;
import com.eltetec.utils.invoke.http.DoInBackground;
import com.eltetec.utils.invoke.http.HttpFailureCallback;
import com.eltetec.utils.invoke.http.HttpSuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.account.AccountUtils;
import com.eltetec.widgets.activitys.account.SMSRegisterBroadcast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobilePwdVerifyActivity extends BaseActivity {
   private String imNumber;
   private String mobilePhone;
   /**
    * Id returned by sendRandomCode on the background thread and passed with the typed code in
    * doInvoke; it stays null until that request returns.
    */
   private String codeId;
   private EditText editCode;
   private Button btnGetCode;
   private EditText inputPwd1;
   private EditText inputPwd2;
    // 倒计时秒数
   private final int TIME = 60;
   //定时器
   private Handler handler = new Handler();
   /**
    * Seconds left in the countdown. It equals TIME only when no countdown is running, and doClick
    * checks for that before sending another code.
    */
   private int holdTime = TIME;
   private SMSRegisterBroadcast mReceiver;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_verify_mobile_pwd);
      // Both extras must be present and non-empty; otherwise the screen closes without building
      // views or registering the receiver, so mReceiver stays null.
      if(!getIntent().hasExtra("im_number") || TextUtils.isEmpty(getIntent().getStringExtra("im_number")) || !getIntent().hasExtra("mobile") || TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
         finish();
      }
      else {
         imNumber = getIntent().getStringExtra("im_number");
         mobilePhone = getIntent().getStringExtra("mobile");
         initView();
         registerSMSReceiver();
         // The first code request goes out as soon as the screen opens, without waiting for a
         // button press.
         doClick();
      }

   }

   /**
    * 注册广播接收
    */
   private void registerSMSReceiver() {
      try {
         IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
         // High priority asks the system to hand the SMS broadcast to this receiver ahead of
         // lower-priority ones.
         filter.setPriority(1000);
         mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {
            @Override
            public void autoFill(String msg) {
               String sign = getResources().getString(R.string.syrenia_sign);
               String code = getDynamicPassword(msg);
               // The code box is filled only when a 4-character code is found and the message
               // contains the app's signature string, so unrelated texts with numbers are ignored.
               if (!TextUtils.isEmpty(code) && msg.indexOf(sign) != -1) {
                  //填值
                  editCode.setText(code);
                  //关闭倒计时
                  handler.removeCallbacks(runnable);
                  // With the runnable removed the countdown stops; restoring the button text and
                  // setting holdTime back to TIME lets the next press request a new code at once.
                  btnGetCode.setClickable(true);
                  btnGetCode.setText("获取验证码");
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

   /**
    * 从字符串中提取验证码
    *
    * @param patternContent 短信内容
    * @return 短信动态口令
    */
   public static String getDynamicPassword(String patternContent) {
      Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
      Matcher m = continuousNumberPattern.matcher(patternContent);
      String dynamicPassword = "";
      while (m.find()) {
         if (m.group().length() == 4) {
            dynamicPassword = m.group();
         }
      }
      return dynamicPassword;
   }

   /**
    * 销毁广播接收
    */
   private void unRegisterSMSReceiver() {
      try {
         // Does nothing when the receiver was never created, as when onCreate closed early.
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
         // Removing the runnable first keeps the countdown from touching views after the activity
         // is gone; if onCreate closed early, mReceiver is null and the exception from the last
         // call is caught below.
         handler.removeCallbacks(runnable);
         unRegisterSMSReceiver();
         mReceiver.unregistObserver();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean ret;
      // Back never closes the screen directly; it opens the confirmation dialog, and only that
      // dialog's confirm button finishes the activity.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         initDialogView();
         ret = true;
      } else {
         ret = super.onKeyDown(keyCode, event);
      }

      return ret;
   }

   public void initDialogView() {
      final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
      dialogView.setCanceledOnTouchOutside(true);
      dialogView.setTitle("提示");
      dialogView.getTextTitle().setText("是否放弃账户验证?");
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

   /**
    * 初始化界面
    */
   private void initView() {
      // The top bar's done button submits only after check() passes.
      initTopView("首次登录验证", "完成", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (check()) {
               doInvoke();
            }
         }
      });
      ((TextView) findViewById(R.id.activity_first_verify_code_number)).setText(mobilePhone);
      editCode = (EditText) findViewById(R.id.activity_first_verify_code_inputcode);
      btnGetCode = (Button) findViewById(R.id.activity_first_verify_code_getcode);
      btnGetCode.setClickable(true);
      btnGetCode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            doClick();
         }
      });
      inputPwd1 = (EditText) findViewById(R.id.activity_first_verify_pwd_1);
      inputPwd2 = (EditText) findViewById(R.id.activity_first_verify_pwd_2);
   }

   /**
    * 完成验证
    */
   private void doInvoke() {
      new DefaultHttpInvoke(this, "正在验证……", new DoInBackground() {
         @Override
         public String doInvoke() throws Exception {
            // Sends the mobile number, the typed code, codeId from the last code request and both
            // password fields.
            return AccountUtils.configMobilePwd(mobilePhone, editCode.getText().toString(), codeId, inputPwd1.getText().toString(), inputPwd2.getText().toString());
         }
      }, new HttpSuccessCallback() {
         @Override
         public void onSuccess(String result) {
            ToastUtil.showToast(MobilePwdVerifyActivity.this, "验证成功");
            // Reusing the launching intent means the caller gets back its own extras plus pwd.
            Intent intent = getIntent();
            intent.putExtra("pwd", inputPwd1.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
         }
      }, new HttpFailureCallback() {
         @Override
         public void onFailure(Exception e) {
            ToastUtil.showToast(MobilePwdVerifyActivity.this, e);
         }
      }).execute();
   }

   /**
    * 获取验证码
    */
   private void doClick() {
      try {
         // Acts only when no countdown is running, so presses during the minute after a request do
         // nothing.
         if (holdTime == TIME) {
            btnGetCode.setClickable(false);
            // The first tick runs one second later and then reschedules itself every second.
            handler.postDelayed(runnable, 1000);
            // The network request runs off the main thread; an IOException is only printed and
            // leaves codeId unchanged.
            Thread thread = new Thread() {
               @Override
               public void run() {
                  try {
                     codeId = AccountUtils.sendRandomCode("https://login.example/rand.ext?cmd=sendMobileCode", mobilePhone);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }
            };
            // As a daemon thread it does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   Runnable runnable = new Runnable() {
      @Override
      public void run() {
         try {
            // Trace from 60: each tick decrements and shows the new value, so the 60th tick shows
            // "(0)秒后重试" and the 61st finds 0, restores the button and sets holdTime back to TIME.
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

   /**
    * 判断输入数据的合理性
    */
   private boolean check() {
      // Checks run in order and stop at the first failure: the code must be present, both
      // passwords must be non-blank after trimming, and then the trimmed passwords must be equal.
      if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.code_not_null));
         return false;
      }
      if (TextUtils.isEmpty(inputPwd1.getText().toString().trim()) || TextUtils.isEmpty(inputPwd2.getText().toString().trim())) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.pwd_not_null));
         return false;
      }

      if (!inputPwd1.getText().toString().trim().equals(inputPwd2.getText().toString().trim())) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.diff_pwd));
         return false;
      }

      return true;
   }
}
