/*
 * Runs the first login step, where the user enters an account id that is checked with the account
 * service before a password is asked for. A tap checks the network, then `checkLoginId` hands the
 * typed id to `InvorkTask`, and the returned state decides what follows: NORMAL forwards to
 * `LoginPwdActivity`, WAITING opens `FirstVerifyActivity` for a result that re-runs the check, and
 * NOTFOUND shows a toast. The login id stored in the user preference drives both the pre-filled
 * input and the icon and name header, which a text watcher refreshes on each edit. A wrapped
 * login/logout listener is registered in `onCreate` and removed in `onDestroy`, and a completed
 * login elsewhere finishes this screen.
 */
package com.eltetec.functions.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.UserLoginLogoutListener;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.LoginIcon;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactUsActivity;
import com.eltetec.widgets.activitys.SettingSerPortActivity;
import com.eltetec.widgets.activitys.account.AccountUtils;
import com.eltetec.widgets.activitys.account.EnterNameActivity;
import com.eltetec.widgets.activitys.account.FirstVerifyActivity;
import com.eltetec.widgets.activitys.account.RegisterBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginIdActivity extends BaseActivity implements UserLoginLogoutListener {
    /**
     * Set only once, in `onCreate`, from whether a login id was stored, so it keeps its startup
     * value for the life of the activity.
     */
    private boolean savedId;
    private EditText edtName;
    private Button btLogin;
    /**
     * Kept so that `onDestroy` removes exactly the wrapped instance that `onCreate` registered;
     * the raw activity is never registered itself.
     */
    private UserLoginLogoutListener loginLogoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_idcheck);
        // Must run before `initView`, which uses this flag to decide whether to prefill the id and
        // attach the text watcher.
        savedId = saveId();
        initView();
        // Runs after `initView` because it reads `edtName` and `btLogin`, which are unassigned
        // before that call.
        bindIconView();
        // Callbacks reach `loggedOn` and `logOut` through the object returned by
        // `UIListenerWrapper`, not through the activity directly.
        loginLogoutListener = UIListenerWrapper.wrap(
                UserLoginLogoutListener.class, this);
        application.addUserLoginLogoutListener(loginLogoutListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeUserLoginLogoutListener(loginLogoutListener);
    }

    /**
     * Chooses between the plain logo and the user icon header. With a stored id, the icon follows
     * the typed text, and the stored name shows only while the typed id equals the stored one. For
     * example, with 1001 stored, typing 1001 shows the login label and the name, while typing 1002
     * hides the name and shows the next-step label. Without a stored id, the logo shows and the
     * label is always next-step.
     */
    private void bindIconView() {
        if (savedId) {
            findViewById(R.id.syrenia_logo).setVisibility(View.GONE);
            findViewById(R.id.user_icon_iln).setVisibility(View.VISIBLE);
            TextView userNmaeTxt = (TextView) findViewById(R.id.user_name);
            String inputId = edtName.getText().toString();
            // This local shadows the field of the same name and holds the stored id string rather
            // than the flag.
            String savedId = application.getUserPreference().getLoginId();
            new LoginIcon(this).setIcon(inputId,
                    (ImageView) findViewById(R.id.user_icon));
            if (inputId.equals(savedId)) {
                btLogin.setText("登录");
                String name = application.getUserPreference().getLoginName();
                if (!TextUtils.isEmpty(name)) {
                    userNmaeTxt.setVisibility(View.VISIBLE);
                    userNmaeTxt.setText(name);
                } else {
                    userNmaeTxt.setVisibility(View.GONE);
                }
            } else {
                btLogin.setText("下一步");
                userNmaeTxt.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.syrenia_logo).setVisibility(View.VISIBLE);
            findViewById(R.id.user_icon_iln).setVisibility(View.GONE);
            btLogin.setText("下一步");
        }
    }

    /**
     * Only a null id counts as nothing stored, so an empty stored string still sets `savedId`.
     */
    private boolean saveId() {
        String id = application.getUserPreference().getLoginId();
        return id != null;
    }

    private void initView() {
        edtName = (EditText) findViewById(R.id.syrenia_login_uid);


        // The prefill and the watcher exist only for a stored id; otherwise the header is bound
        // once from `onCreate` and does not change while typing.
        if (savedId) {
            // The text is set before the watcher is added, so the prefill triggers no callback;
            // with the order swapped, `bindIconView` would run while `btLogin` is still
            // unassigned.
            edtName.setText(application.getUserPreference().getLoginId());
            edtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // `getText().toString()` never yields null here, so every edit rebinds the
                    // header with the icon and label for the new id.
                    String id = edtName.getText().toString();
                    if (id != null) {
                        bindIconView();
                    }
                }
            });
        }
        btLogin = (Button) findViewById(R.id.syrenia_login_dologin);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network test comes before any input test, so an offline user sees only the
                // network toast, even with an empty field.
                if (!isNetworkAvailable()) {
                    ToastUtil.showToast(LoginIdActivity.this, "网络未连接");
                } else {
                    checkLoginId();
                }
            }
        });
        ((TextView) findViewById(R.id.more)).getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.more))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the options each time the link is tapped: register, reset
                        // password, contact us, and a version entry whose click handler does
                        // nothing.
                        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
                        items.add(new ImSimpleDialog.Item(getResources()
                                .getString(R.string.regist_gx),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                LoginIdActivity.this,
                                                RegisterBrowserActivity.class);
                                        startActivity(intent);
                                    }
                                }));
                        items.add(new ImSimpleDialog.Item(getResources()
                                .getString(R.string.reset_pwd),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(
                                                LoginIdActivity.this,
                                                EnterNameActivity.class));
                                    }
                                }));
                        items.add(new ImSimpleDialog.Item(getResources()
                                .getString(R.string.contact_us),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(
                                                LoginIdActivity.this,
                                                ContactUsActivity.class));
                                    }
                                }));
                        // If the package lookup fails, the version entry is left out and the
                        // dialog shows the other three entries.
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            items.add(new ImSimpleDialog.Item("版本号: " + packageInfo.versionName, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        new ImSimpleDialog(LoginIdActivity.this)
                                .createItems(items).showD();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data, are ignored entirely.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String loginId;
        String loginPwd;
        switch (requestCode) {
            // Request code 1 is the one used when `InvorkTask` starts `FirstVerifyActivity`; the
            // returned number replaces the input, and the id check runs again.
            case 1:
                if (data.hasExtra("userNumber") && data.hasExtra("pwd")) {
                    loginId = data.getStringExtra("userNumber");
                    loginPwd = data.getStringExtra("pwd");
                    edtName.setText(loginId);
                    checkLoginId();
                }
                break;
            // Code 11 carries its id under different extra names but is handled the same way as
            // code 1.
            case 11:
                if (data.hasExtra("loginName") && data.hasExtra("loginPwd")) {
                    loginId = data.getStringExtra("loginName");
                    loginPwd = data.getStringExtra("loginPwd");
                    edtName.setText(loginId);
                    checkLoginId();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查登陆id
     */
    private void checkLoginId() {
        if (!updateServerPort()) {
            String id = edtName.getText().toString();
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showToast(LoginIdActivity.this, "用户名不能为空");
            } else {
                new InvorkTask(id).execute();
            }
        }
    }

    /**
     * Its fields are written in `doInBackground` and read in `onPostExecute`, which `AsyncTask`
     * runs in that order. `mobile` starts empty so that a response without that key reads as
     * having no mobile number.
     */
    class InvorkTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd = null;
        private String userId;
        private String state;
        private String loginId;
        private Exception ex = null;
        private String mobile = "";


        InvorkTask(String loginId) {
            this.loginId = loginId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays up until `onPostExecute`
            // dismisses it.
            pd = ProgressDialog
                    .show(LoginIdActivity.this, null, "请稍候……", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Dev mode skips the request and forces NORMAL, so the password page receives an empty
            // mobile and a null user id.
            if (application.isDevMode()) {
                state = "NORMAL";
            } else {
                try {
                    // A failure in the request or in JSON parsing is caught below and kept in `ex`
                    // instead of being thrown, and it may leave `state` unset.
                    String result = AccountUtils.checkLoginId(loginId);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("mobile")) {
                        mobile = JsonUtil.getString(jsonObject, "mobile");
                    }
                    state = JsonUtil.getString(jsonObject, "state");
                    userId = JsonUtil.getString(jsonObject, "userId");
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Either an exception or an empty state is reported as a login failure. States other
            // than NORMAL, WAITING and NOTFOUND get no feedback at all.
            if (ex != null || TextUtils.isEmpty(state)) {
                ToastUtil.showToast(LoginIdActivity.this, "登录失败", ex);
            } else {
                if (state.equals("NORMAL")) {
                    vreifyIdPwd(loginId, mobile, userId);
                } else if (state.equals("WAITING")) {
                    // WAITING needs both a user id and a mobile number. The verification screen is
                    // started with request code 1, so its result comes back into
                    // `onActivityResult` and re-runs the check.
                    if (TextUtils.isEmpty(userId)) {
                        ToastUtil.showToast(LoginIdActivity.this, "登录失败,管信号为空");
                    } else if (TextUtils.isEmpty(mobile)) {
                        ToastUtil.showToast(LoginIdActivity.this, "登录失败,手机号为空");
                    } else {
                        Intent intent = new Intent(LoginIdActivity.this,
                                FirstVerifyActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", "");
                        intent.putExtra("userNumber", mobile);
                        startActivityForResult(intent, 1);
                    }
                } else if (state.equals("NOTFOUND")) {
                    ToastUtil.showToast(LoginIdActivity.this, "用户名不存在");
                }
            }
        }
    }

    /**
     * Forwards the id, mobile and user id to `LoginPwdActivity`. The stored password is added only
     * when an id was stored at startup and the checked id equals it, and `LoginPwdActivity` then
     * submits that password at once.
     */
    private void vreifyIdPwd(String loginId, String mobile, String imNumber) {
        Intent intent = new Intent(this, LoginPwdActivity.class);
        intent.putExtra("loginId", loginId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("imNumber", imNumber);
        if (savedId
                && loginId.equals(application.getUserPreference().getLoginId())) {
            intent.putExtra("loginPwd", application.getUserPreference()
                    .getLoginPwd());
        }
        startActivity(intent);
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available; having no active
        // network counts as offline.
        return !(networkinfo == null || !networkinfo.isAvailable());
    }

    /**
     * Closes this screen once a login completes, whichever screen performed it.
     */
    @Override
    public void loggedOn() {
        finish();
    }

    @Override
    public void logOut() {
    }

    /**
     * 输入特定号码时打开服务器地址端口号设置页面
     */
    private boolean updateServerPort() {
        String pwd = edtName.getText().toString();
        if (pwd != null && pwd.equals("33333333333")) {
            Intent intent = new Intent(LoginIdActivity.this,
                    SettingSerPortActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
