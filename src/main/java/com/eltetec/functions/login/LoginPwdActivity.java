/*
 * Runs the password step of the login. It takes the checked id, mobile and user id from the
 * intent, reads a password, and logs in through `LoginDialog`. Outside dev mode, the password is
 * first sent MD5-hashed to the account service, whose `validMobile` and `validPassword` flags
 * either allow the login or send the user to a mobile check, a password reset or a combined
 * screen. Those screens report back through `onActivityResult`, which ends in the same `login`
 * call. A password passed in the intent is filled in and submitted as soon as the screen is
 * created.
 */
package com.eltetec.functions.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.client.ImException;
import com.eltetec.client.InvalidUserPasswordException;
import com.eltetec.client.MaintainModeException;
import com.eltetec.client.OldClientVersionException;
import com.eltetec.res.R;
import com.eltetec.utils.LoginIcon;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.Md5Encode;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.http.DefaultHttpInvoke;
import com.eltetec.utils.invoke.http.DoInBackground;
import com.eltetec.utils.invoke.http.HttpFailureCallback;
import com.eltetec.utils.invoke.http.HttpSuccessCallback;
import com.eltetec.utils.versioncheck.ForegroundVersionCheck;
import com.eltetec.widgets.LoginDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.account.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录密码页面
 */
public class LoginPwdActivity extends BaseActivity {

    private EditText editPwd;// 密码
    private String loginId;
    public static final String MOBILE = "mobile";// 手机号
    public static final String IM_NUMBER = "im_number";// 管信号
    /**
     * These three codes share values with `LoginVerifyService` and are what `onActivityResult`
     * switches on.
     */
    public static final int CODE_FOR_RESET_PWD = 8001;// requestCode,用于重置密码界面
    public static final int CODE_FOR_VERIFY_MOBILE = 8002;// requestCode,用于验证手机号界面
    public static final int CODE_FOR_ALL = 8003;// requestCode,用于同时验证手机号与重置密码的界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwdcheck);
        editPwd = (EditText) findViewById(R.id.syrenia_login_pwd);
        loginId = getIntent().getStringExtra("loginId");
        // `finish` does not stop `onCreate`, so the listener, header and auto-submit below are
        // still set up with the empty id.
        if (TextUtils.isEmpty(loginId)) {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        findViewById(R.id.syrenia_login_dologin).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (application.isDevMode()) {
                            login(editPwd.getText().toString());
                        } else {
                            verifyBeforeLogin(editPwd.getText().toString());
                        }
                    }
                });
        ((TextView) findViewById(R.id.login_id)).setText(loginId);
        bindIconView();


        // Present only when `LoginIdActivity` matched a stored account; it is submitted through
        // the same path as a button tap.
        if (getIntent().hasExtra("loginPwd")) {
            String loginPwd = getIntent().getStringExtra("loginPwd");
            editPwd.setText(loginPwd);
            if (application.isDevMode()) {
                login(loginPwd);
            } else {
                verifyBeforeLogin(loginPwd);
            }
        }

    }

    /**
     * 登录前校验手机号与密码是否有效,无效则跳转到对应的验证页面
     */
    public void verifyBeforeLogin(final String loginPwd) {
        if (loginId != null) {
            final String mobile = getIntent().getStringExtra(MOBILE);
            // The user id is read from the "imNumber" extra, but it is forwarded under the
            // `IM_NUMBER` key.
            final String imNumber = getIntent().getStringExtra("imNumber");
            new DefaultHttpInvoke(this, "正在验证账号密码……", new DoInBackground() {
                @Override
                public String doInvoke() throws Exception {
                    // Only the MD5 hash of the password is sent for this check, while `login`
                    // later receives the plain text.
                    return AccountUtils.mobileTryLogin(loginId, Md5Encode.encode(loginPwd));
                }
            }, new HttpSuccessCallback() {
                @Override
                public void onSuccess(String ret) {
                    if (ret == null) {
                        ToastUtil.showToast(LoginPwdActivity.this, "校验账号密码失败，没有返回值");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // Both flags default to true, so a response containing neither key
                            // goes straight to login.
                            boolean validMobile = true;
                            boolean validPassword = true;
                            if (jsonObject.has("validMobile")) {
                                validMobile = jsonObject.getBoolean("validMobile");
                            }
                            if (jsonObject.has("validPassword")) {
                                validPassword = jsonObject.getBoolean("validPassword");
                            }

                            if (validMobile && validPassword) {
                                login(loginPwd);
                            } else {
                                Intent intent = null;
                                int requestCode = 0;
                                // If both flags are false, the combined screen is chosen.
                                // Otherwise exactly one flag is false, and the matching single
                                // screen with its own request code is used.
                                if (!validMobile && !validPassword) {
                                    intent = new Intent(LoginPwdActivity.this, MobilePwdVerifyActivity.class);
                                    intent.putExtra(MOBILE, mobile);
                                    requestCode = CODE_FOR_ALL;
                                } else {
                                    if (!validMobile) {
                                        intent = new Intent(LoginPwdActivity.this, FirstLoginVerifyMobileActivity.class);
                                        intent.putExtra(MOBILE, mobile);
                                        requestCode = CODE_FOR_VERIFY_MOBILE;
                                    }
                                    if (!validPassword) {
                                        intent = new Intent(LoginPwdActivity.this, FirstLoginPwdResetActivity.class);
                                        intent.putExtra(MOBILE, mobile);
                                        requestCode = CODE_FOR_RESET_PWD;
                                    }
                                }
                                // A verification screen is started only when a user id came in the
                                // intent; without one, nothing happens and no message is shown.
                                if (imNumber != null && intent != null) {
                                    intent.putExtra(IM_NUMBER, imNumber);
                                    startActivityForResult(intent, requestCode);
                                }
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed, and the user
                            // stays on this screen without a message.
                            e.printStackTrace();
                        }
                    }
                }
            }, new HttpFailureCallback() {
                @Override
                public void onFailure(Exception e) {
                    ToastUtil.showToast(LoginPwdActivity.this, e);
                }
            }).execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` continues; each request code then decides which password to log in
        // with.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_FOR_RESET_PWD:
                if (data.hasExtra("pwd")) {
                    String pwd = data.getStringExtra("pwd");
                    editPwd.setText(pwd);
                    login(pwd);
                }
                break;
            // The mobile check returns no new password, so the one already in the field is reused.
            case CODE_FOR_VERIFY_MOBILE:
                login(editPwd.getText().toString());
                break;
            case CODE_FOR_ALL:
                if (data.hasExtra("pwd")) {
                    String pwd = data.getStringExtra("pwd");
                    editPwd.setText(pwd);
                    login(pwd);
                }
                break;
        }
    }

    /**
     * 登录动作
     */
    private void login(String pwd) {
        // Shows the dialog and logs in with this screen's id and the plain password. On success
        // the main activity is shown; on failure each exception type gets its own response.
        LoginDialog loginDialog = new LoginDialog(LoginPwdActivity.this, new LoginDialog.LoginCallBack() {
            @Override
            public void success() {
                ToastUtil.showToast(LoginPwdActivity.this, getResources().getString(R.string.login_success));
                new MainViewService(LoginPwdActivity.this).showMainActivity(LoginPwdActivity.this);
            }

            @Override
            public void fail(ImException e) {
                // A null exception produces no feedback at all.
                if (e != null) {
                    if (e instanceof InvalidUserPasswordException) {
                        ToastUtil.showToast(LoginPwdActivity.this, "用户名密码错误");
                    } else if (e instanceof OldClientVersionException) {
                        // An outdated client triggers a foreground version check instead of a
                        // message.
                        new ForegroundVersionCheck(LoginPwdActivity.this).check();
                    } else if (e instanceof MaintainModeException) {
                        ToastUtil.showToast(LoginPwdActivity.this,
                                "服务器正在维护中");
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("登录失败").append(e != null && e.getMessage() != null ? e.getMessage() : "");
                        ToastUtil.showToast(LoginPwdActivity.this,
                                builder.toString());
                    }
                }
            }

        });
        loginDialog.show();
        loginDialog.login(loginId, pwd);
    }

    /**
     * 绑定用户名与icon
     */
    private void bindIconView() {
        // Always shows the user icon for `loginId`, because this screen is reached only with an id
        // already checked.
        findViewById(R.id.syrenia_logo).setVisibility(View.GONE);
        findViewById(R.id.user_icon_iln).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.syrenia_login_dologin)).setText("登录");
        new LoginIcon(this).setIcon(loginId, (ImageView) findViewById(R.id.user_icon));
    }
}
