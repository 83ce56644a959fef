/*
 * Lets a user set a new password on first login. The title-bar confirm button runs doCheck, and
 * only if it passes does doReset post the reset in the background through DefaultHttpInvoke. The
 * fields pwd1 and pwd2 are filled by doCheck and read later by the background call and the success
 * callback, so doCheck must always run first. On success the new password goes back to the caller
 * as the "pwd" extra with RESULT_OK.
 */
package com.eltetec.functions.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradatro.oa.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.http.DefaultHttpInvoke;
import com.eltetec.utils.invoke.http.DoInBackground;
import com.eltetec.utils.invoke.http.HttpFailureCallback;
import com.eltetec.utils.invoke.http.HttpSuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.account.AccountUtils;

public class FirstLoginPwdResetActivity extends BaseActivity {

    /**
     * Both fields are overwritten on each confirm tap and stay as they are until the next tap.
     */
    private String pwd1;
    private String pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        initTopView("首次登陆,重置密码", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means every check passed; any other value is the message to show.
                String msg = doCheck();
                if (msg != null) {
                    ToastUtil.showToast(FirstLoginPwdResetActivity.this, msg);
                } else {
                    doReset();
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure wins. For example, "12345"/"12345" passes the
     * empty checks and stops at the length check, while "123456"/"123457" reaches the mismatch
     * check.
     */
    private String doCheck() {
        pwd1 = ((EditText) findViewById(R.id.old_pwd)).getText().toString();
        pwd2 = ((EditText) findViewById(R.id.new_pwd)).getText().toString();
        if (TextUtils.isEmpty(pwd1)) {
            return "请输入密码";
        } else if (TextUtils.isEmpty(pwd2)) {
            return "请确认密码";
        } else if (pwd1.length() < 6) {
            return "新密码长度必须大于6位";
        } else if (pwd2.length() < 6) {
            return "新密码长度必须大于6位";
        } else if (!pwd1.equals(pwd2)) {
            return "两次输入密码不一致";
        }
        return null;
    }

    private void doReset() {
        new DefaultHttpInvoke(FirstLoginPwdResetActivity.this, "正在重置密码……", new DoInBackground() {
            @Override
            public String doInvoke() throws Exception {
                // Runs off the UI thread; the mobile number comes from the intent that launched
                // this screen.
                return AccountUtils.configResetPwd(getIntent().getStringExtra("mobile"), pwd1, pwd2);
            }
        }, new HttpSuccessCallback() {
            @Override
            public void onSuccess(String ret) {
                ToastUtil.showToast(FirstLoginPwdResetActivity.this, "重置密码成功");
                // Reusing the launching intent means the result carries its original extras plus
                // "pwd".
                Intent intent = getIntent();
                intent.putExtra("pwd", pwd1);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new HttpFailureCallback() {
            @Override
            public void onFailure(Exception e) {
                ToastUtil.showToast(FirstLoginPwdResetActivity.this, e);
            }
        }).execute();
    }
}
