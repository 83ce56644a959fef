/*
 * Verifies the user's mobile number at first login with an SMS code. onCreate needs non-empty
 * "im_number" and "mobile" extras, or it closes at once. It then builds the views, registers an
 * SMS receiver that auto-fills a 4-character code, and asks for a first code through doClick.
 * holdTime, handler and runnable form a 60-second countdown that controls resending, since doClick
 * only sends while holdTime equals TIME. The codeId returned by the send is checked with the typed
 * code in doInvoke, and success returns RESULT_OK.
 */
package com.eltetec.functions.login;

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

public class FirstLoginVerifyMobileActivity extends BaseActivity {

    private String mobilePhone;
    private String imNumber;

    private Button btnGetCode;
    private EditText editCode;
    private SMSRegisterBroadcast mReceiver;
    /**
     * Written by the background send thread in doClick and read by doInvoke; it stays null until a
     * send returns.
     */
    private String codeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mobile);
        if (!getIntent().hasExtra("im_number") || TextUtils.isEmpty(getIntent().getStringExtra("im_number"))
                || !getIntent().hasExtra("mobile") || TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
            // Closing here happens before any view or receiver is set up, so mReceiver stays null
            // for onDestroy.
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));

            finish();
            return;
        }
        imNumber = getIntent().getStringExtra("im_number");
        mobilePhone = getIntent().getStringExtra("mobile");

        initView();
        registerSMSReceiver();
        // Requests the first code right away, while holdTime still equals TIME, so the countdown
        // starts at once.
        doClick();

    }

    private void registerSMSReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // A high priority lets this receiver be among the first to get the ordered SMS
            // broadcast.
            intentFilter.setPriority(1000);

            mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {
                @Override
                public void autoFill(String text) {
                    String sign = getResources().getString(R.string.syrenia_sign);
                    String password = getDynamicPassword(text);

                    // Fills only when the message contains the app's signature string and holds a
                    // 4-character number. It then stops the countdown and restores TIME, so a new
                    // code can be asked for at once.
                    if (!TextUtils.isEmpty(password) && text.indexOf(sign) != -1) {
                        editCode.setText(password);
                        handler.removeCallbacks(runnable);
                        btnGetCode.setClickable(true);
                        btnGetCode.setText("获取验证码");
                        handler.removeCallbacks(runnable);
                        holdTime = TIME;
                    }
                }
            });
            registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every run of digits and dots and keeps the last one that is exactly 4 characters long.
     * For example, "Code 1234, valid 10 min" gives "1234", because "10" is skipped. With no such
     * run the result is "", which the caller treats as no code.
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

    private void unRegisterSMSReceiver() {
        try {
            if (mReceiver != null) {
                IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                intentFilter.setPriority(1000);
                registerReceiver(mReceiver, intentFilter);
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
            handler.removeCallbacks(runnable);
            unRegisterSMSReceiver();
            // Inside the try, so a null mReceiver from an early close only logs.
            mReceiver.unregistObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and shows a confirm dialog instead; only the dialog's sure
            // button closes the screen.
            initDialogView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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

    private void initView() {
        initTopView("首次登录验证", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so a code made only of spaces counts as empty.
                if (TextUtils.isEmpty(editCode.getText().toString().trim())) {

                    ToastUtil.showToast(FirstLoginVerifyMobileActivity.this, getResources().getString(R.string.code_not_null));
                } else {
                    doInvoke();
                }
            }
        });
        TextView number_phone = (TextView) findViewById(R.id.activity_first_verify_code_number);
        number_phone.setText(mobilePhone);
        editCode = (EditText) findViewById(R.id.activity_first_verify_code_inputcode);
        btnGetCode = (Button) findViewById(R.id.activity_first_verify_code_getcode);
        btnGetCode.setClickable(true);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        });
    }

    private void doInvoke() {
        new DefaultHttpInvoke(FirstLoginVerifyMobileActivity.this, "正在校验……", new DoInBackground() {
            @Override
            public String doInvoke() throws Exception {
                // Sends the trimmed code together with codeId. If the send thread has not finished
                // yet, codeId is still null.
                return AccountUtils.configMobile(mobilePhone, editCode.getText().toString().trim(), codeId);
            }
        }, new HttpSuccessCallback() {
            @Override
            public void onSuccess(String ret) {
                ToastUtil.showToast(FirstLoginVerifyMobileActivity.this, "验证成功");
                // No extras are returned; the caller only sees RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }, new HttpFailureCallback() {
            @Override
            public void onFailure(Exception e) {
                ToastUtil.showToast(FirstLoginVerifyMobileActivity.this, e.getMessage());
            }
        }).execute();
    }

    // 以秒为单位，一分钟
    private final int TIME = 60;
    /**
     * Created as a field, so it is bound to the UI thread's looper and the runnable may update the
     * button.
     */
    private Handler handler = new Handler();
    /**
     * Equals TIME when idle and counts down while a resend is blocked.
     */
    private int holdTime = TIME;
    /**
     * Each tick reposts itself one second later, lowers holdTime and shows it on the button. For
     * example, the first tick after a send shows 59 and the sixtieth shows 0. The next tick sees
     * 0, enables the button again and restores TIME.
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
                    handler.postDelayed(runnable, 1000);
                    holdTime--;
                    btnGetCode.setText("(" + holdTime + ")秒后重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void doClick() {
        try {
            // Any value other than TIME means a countdown is running, so taps during it do
            // nothing.
            if (holdTime == TIME) {
                btnGetCode.setClickable(false);

                handler.postDelayed(runnable, 1000);
                // The network send runs on its own daemon thread to keep it off the UI thread. An
                // IOException only logs and leaves codeId unchanged.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            codeId = AccountUtils.sendRandomCode("https://auth.example/rand.ext?cmd=sendMobileCode", mobilePhone);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
