/*
 * Handles the account being signed in on another device. The banner offers re-login; pressing it
 * hides the banner and runs DoLoginAsy. That task reads the saved login name and password from the
 * "savepass" preferences. It encodes the password with Md5Encode and calls ServiceUtils.login off
 * the main thread. onPostExecute then toasts success or failure on the main thread and restores
 * the banner on failure. When the failure is an IncompatibleProtocolException, it also starts a
 * foreground version check.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;
import com.bradatro.oa.im.versioncheck.ForegroundVersionCheck;
import com.eltetec.utils.Md5Encode;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.client.IncompatibleProtocolException;

public class DuplicateLoginConnectHandleBuilders extends ConnectHandleBuilders {
    @Override
    protected void handle(final Activity activity, final View rsTopConnView) {
        //账号在其它设备登录
        rsTopConnView.setVisibility(View.VISIBLE);
        Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setText("重新登录");
        TextView txt = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        txt.setText("您的账号在另外一个设备登录，是否重新登录！");
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the banner first removes the button while the login runs; it comes back
                // only if the login fails.
                rsTopConnView.setVisibility(View.GONE);
                // An AsyncTask instance can run only once, so each tap creates a new task.
                DoLoginAsy dla = new DoLoginAsy(activity, rsTopConnView);
                dla.execute();
                ToastUtil.showToast(activity, 0, "正在重新登录……");
            }
        });
    }

    private class DoLoginAsy extends AsyncTask<Void, Void, Void> {
        /**
         * Carries the failure from the background thread to onPostExecute; null means login
         * returned without throwing.
         */
        private Exception ex = null;
        private final Activity activity;
        private final View vtop;

        DoLoginAsy(Activity activity, View vtop) {
            this.activity = activity;
            this.vtop = vtop;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences pre = activity.getSharedPreferences("savepass", Activity.MODE_PRIVATE);
                // Missing entries become empty strings and are still passed on to login.
                String uid = pre.getString("loginnname", "");
                String pwd = pre.getString("pwd", "");
                ServiceUtils.login(activity, "im.example", 8900, uid,
                        Md5Encode.encode(pwd));
            } catch (Exception e) {
                ex = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (ex == null) {
                ToastUtil.showToast(activity, 0, "重新登录成功");
            } else {
                ToastUtil.showToast(activity, 0, "重新登录失败");
                // On failure the banner returns, so the user can tap re-login again.
                if (vtop != null) {
                    vtop.setVisibility(View.VISIBLE);
                }
                // Only a protocol mismatch triggers a version check; any other failure just shows
                // the failure toast.
                if (ex instanceof IncompatibleProtocolException) {
                    ForegroundVersionCheck vc = new ForegroundVersionCheck(activity);
                    vc.check();
                }
            }
        }
    }


}
