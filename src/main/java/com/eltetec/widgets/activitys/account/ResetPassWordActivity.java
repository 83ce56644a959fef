/*
 * Screen that resets the password for the phone number given in the "phone" extra. It asks for an
 * SMS code and runs a 60-second resend countdown on the button. It then checks the code and both
 * password fields and sends them from a background task. The code id from the request arrives on a
 * daemon thread and is stored in the shared register object, which the submit task later reads
 * with the phone, code and passwords. An SMS receiver set up in onCreate fills in the code and
 * stops the countdown; onDestroy stops the countdown and removes both the receiver and its inbox
 * observer.
 */
package com.eltetec.widgets.activitys.account;

import android.app.Activity;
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

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPassWordActivity extends BaseActivity {

    /**
     * Created in registerSMSReceiver; it also owns an inbox observer that onDestroy must remove
     * separately through unregistObserver.
     */
    private SMSRegisterBroadcast mReceiver;
    private EditText editCode;
    private EditText editPwd1;
    private EditText editPwd2;
    /**
     * Holds phone, code, both passwords and codeId; filled by onCreate, canLoad and the
     * code-request thread, and read by InvorkTask.
     */
    private Register register;
    // 设置获取验证码倒计时时间
    private final int TIME = 60;
    private Button btnGetCode;
    /**
     * Created while the activity is built on the main thread, so the countdown runnable posted
     * here updates the button on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the countdown; a value equal to TIME means idle, the only state in which
     * getCode sends a new request.
     */
    private int holdTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a phone number there is nothing to reset, so a failure toast is shown and the
        // screen is closed.
        if (!this.getIntent().hasExtra("phone")) {
            ToastUtil.showToast(this,
                    Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            this.finish();
        }
        register = new Register();
        register.phone = this.getIntent().getStringExtra("phone");
        this.setContentView(R.layout.activity_reset_password);
        this.initView();
        // Registered here and removed in onDestroy, so the receiver listens for the whole life of
        // the screen.
        this.registerSMSReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removing the pending tick stops the runnable from touching the button after the
            // screen is gone; all three cleanup calls share one try, so an exception in an earlier
            // one skips the later ones.
            this.handler.removeCallbacks(runnable);
            this.unRegisterSMSReceiver();
            this.mReceiver.unregistObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // 返回按钮
        ImageView backBtn = (ImageView) this
                .findViewById(R.id.syrenia_topview_backimg);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        ((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(this
                        .getResources().getString(
                                R.string.reset_password));

        ((TextView) this.findViewById(R.id.syrenia_topview_btnOk))
                .setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.register_phone))
                .setText(this.getIntent().getStringExtra("phone"));

        this.editCode = (EditText) this.findViewById(R.id.register_input_code);
        this.editPwd1 = (EditText) this.findViewById(R.id.register_pwd1);
        this.editPwd2 = (EditText) this.findViewById(R.id.register_pwd2);
        this.btnGetCode = (Button) this.findViewById(R.id.register_getcode_btn);
        this.btnGetCode.setClickable(true);
        this.btnGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        ((Button) this.findViewById(R.id.register_ok))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Each validation failure already shows its own toast; only a fully
                            // valid form starts the submit task.
                            if (canLoad()) {
                                new InvorkTask().execute();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Checks the code, the first password and the second password in that order and stops at the
     * first empty one. It then requires both passwords to be at least six characters and equal.
     * Values go into register untrimmed as each check passes, so a field of only spaces fails
     * check but spaces around real text are kept and counted in the length. Returns true only when
     * every step passes, and each failing path shows one toast.
     */
    private boolean canLoad() throws Exception {
        boolean boo = false;
        if (this.check(editCode,
                this.getResources().getString(R.string.code))) {
            this.register.code = editCode.getText().toString();
            if (this.check(editPwd1,
                    this.getResources().getString(R.string.pwd1))) {
                this.register.pwd1 = editPwd1.getText().toString();
                if (this.check(editPwd2,
                        this.getResources().getString(R.string.pwd2))) {
                    this.register.pwd2 = editPwd2.getText().toString();
                    // Example: "abc12" typed twice is five characters each, so the length toast
                    // shows even though the two match.
                    if (this.register.pwd1.length() >= 6
                            && this.register.pwd2.length() >= 6) {
                        if (!this.register.pwd1.equals(this.register.pwd2)) {
                            ToastUtil.showToast(this,
                                    Toast.LENGTH_SHORT,
                                    this.getResources().getString(
                                            R.string.diff_pwd));
                        } else {
                            boo = true;
                        }
                    } else {
                        ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                                "密码长度不能小于6位");
                    }
                }
            }
        }
        return boo;
    }

    /**
     * A field that is empty after trimming counts as missing; the toast is the field label
     * followed by the not_null string.
     */
    private boolean check(EditText view, String detials) throws Exception {
        boolean boo = false;
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            String toast = detials
                    + this.getResources().getString(R.string.not_null);
            ToastUtil.showToast(this,
                    Toast.LENGTH_SHORT, toast);
        } else {
            boo = true;
        }
        return boo;
    }

    /**
     * Sends the reset off the main thread; any exception is kept in ex so onPostExecute, back on
     * the main thread, can take the success or failure path.
     */
    class InvorkTask extends AsyncTask<Void, Void, Void> {
        private ImProgressDialog imProgressDialog;
        private Exception ex = null;

        protected void onPreExecute() {
            imProgressDialog = new ImProgressDialog(
                    ResetPassWordActivity.this, ResetPassWordActivity.this
                            .getResources().getString(R.string.invork_register));
            // Not cancelable, and the key listener consumes back, so the dialog stays until
            // onPostExecute dismisses it.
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
        protected Void doInBackground(Void... params) {
            try {
                AccountUtils.resetPassword(
                        ResetPassWordActivity.this.register.phone,
                        ResetPassWordActivity.this.register.pwd1,
                        ResetPassWordActivity.this.register.pwd2,
                        ResetPassWordActivity.this.register.code,
                        ResetPassWordActivity.this.register.codeId);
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
                    // On success the saved password is cleared, then RESULT_OK is reported to the
                    // caller and the screen closes.
                    ResetPassWordActivity.this.application.getUserPreference().setPassword("");
                    Toast.makeText(
                            ResetPassWordActivity.this,
                            ResetPassWordActivity.this.getResources().getString(
                                    R.string.handler_success), Toast.LENGTH_SHORT).show();
                    ResetPassWordActivity.this.setResult(Activity.RESULT_OK);
                    ResetPassWordActivity.this.finish();
                } else {
                    Toast.makeText(
                            ResetPassWordActivity.this,
                            ResetPassWordActivity.this.getResources().getString(
                                    R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissal sits in finally so the dialog goes away even if the toast or finish
                // threw.
                try {
                    if (imProgressDialog != null && imProgressDialog.isShowing()) {
                        imProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * One countdown tick, run on handler once a second. Example: starting from 60, each tick
     * re-posts itself and decrements, so the button reads (59) down to (0). The next tick finds 0,
     * restores the button and resets holdTime to TIME, about 61 seconds after the request.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (ResetPassWordActivity.this.holdTime == 0) {// 允许重发
                    ResetPassWordActivity.this.btnGetCode.setClickable(true);
                    ResetPassWordActivity.this.btnGetCode
                            .setText("获取验证码");
                    ResetPassWordActivity.this.handler.removeCallbacks(runnable);
                    ResetPassWordActivity.this.holdTime = TIME;
                } else {
                    // Re-posting before the decrement keeps the chain going; it stops only through
                    // the zero branch or removeCallbacks.
                    ResetPassWordActivity.this.handler.postDelayed(this, 1000);
                    ResetPassWordActivity.this.holdTime--;
                    ResetPassWordActivity.this.btnGetCode.setText("("
                            + ResetPassWordActivity.this.holdTime
                            + ")秒后重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Acts only while the countdown is idle (holdTime equals TIME), so a tap during a countdown
     * does nothing; setClickable(false) also blocks taps until the runnable turns the button back
     * on.
     */
    private void getCode() {
        try {
            if (this.holdTime == TIME) {
                this.btnGetCode.setClickable(false);
                // The first tick comes after one second, so the button text changes only then.
                this.handler.postDelayed(runnable, 1000);
                // The request runs on its own thread and its result goes into register.codeId; a
                // failure is only printed and leaves codeId as it was.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            ResetPassWordActivity.this.register.codeId = AccountUtils
                                    .sendRandomCode("https://login.example/rand.ext?cmd=sendMobileCode",
                                            ResetPassWordActivity.this.register.phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerSMSReceiver() {
        try {
            IntentFilter filter = new IntentFilter(
                    "android.provider.Telephony.SMS_RECEIVED");
            // Priority 1000 asks to be among the first receivers of the SMS broadcast.
            filter.setPriority(1000);
            this.mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {

                @Override
                public void autoFill(String sms) {
                    // A message fills the code only if it contains the app's signature string and
                    // yields a four-character code; any other message is ignored.
                    String code_fix = getResources().getString(R.string.syrenia_sign);
                    String dyPwd = getDynamicPassword(sms);
                    if (!TextUtils.isEmpty(dyPwd) && sms.indexOf(code_fix) != -1) {
                        ResetPassWordActivity.this.editCode.setText(dyPwd);
                        // Filling the code ends the countdown: removing the tick and resetting
                        // holdTime to TIME lets getCode send again at once.
                        ResetPassWordActivity.this.handler.removeCallbacks(runnable);
                        ResetPassWordActivity.this.btnGetCode.setClickable(true);
                        ResetPassWordActivity.this.btnGetCode
                                .setText("获取验证码");
                        ResetPassWordActivity.this.handler.removeCallbacks(runnable);
                        ResetPassWordActivity.this.holdTime = TIME;
                    }
                }
            });
            this.registerReceiver(this.mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans for runs of digits and dots and returns the last run that is exactly four characters
     * long, or an empty string if there is none. Example: "code 1234, valid 5 minutes" gives runs
     * "1234" and "5", so the result is "1234". For "1234 then 5678" the later "5678" wins, and
     * "12.5" also counts as four characters.
     */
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

    /**
     * Registers the receiver again just before unregistering it, so unregisterReceiver has a
     * registration to remove.
     */
    private void unRegisterSMSReceiver() {
        try {
            if (mReceiver != null) {
                IntentFilter filter = new IntentFilter(
                        "android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                this.registerReceiver(mReceiver, filter);
                this.unregisterReceiver(this.mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
