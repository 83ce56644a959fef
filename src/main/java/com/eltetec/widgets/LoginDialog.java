/*
 * Shows a semi-transparent progress dialog while logging in to the IM connection, and reports the
 * result through LoginCallBack. login checks its input and starts LoginAsyncTask, which calls the
 * connection's login on a background thread. Back on the UI thread, the task either passes the
 * ImException to fail or runs the post-login setup and then success. The dialog is dismissed after
 * either outcome.
 */
package com.eltetec.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.client.ImException;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;

public class LoginDialog extends Dialog {


    private EltetecApplication application = null;
    private LoginCallBack  loginCallBack;

    public LoginDialog(Context context,LoginCallBack  loginCallBack) {
        super(context, R.style.draw_dialog);
        this.loginCallBack=loginCallBack;
        application = (EltetecApplication) getContext().getApplicationContext();
        setContentView(R.layout.im_progress_dialog_view);
        ((TextView) findViewById(R.id.title)).setText("登录中...");
        WindowManager.LayoutParams winlp = getWindow().getAttributes();
        winlp.alpha = 0.7f;
        getWindow().setAttributes(winlp);

    }
    /**
     * Falls back to the default connecting text when loginText is null or empty.
     */
    public LoginDialog(Context context,String loginText,LoginCallBack loginCallBack) {
        super(context, R.style.draw_dialog);
        this.loginCallBack=loginCallBack;
        application = (EltetecApplication) getContext().getApplicationContext();
        setContentView(R.layout.im_progress_dialog_view);
        String  s="正在连接...";
        if(!TextUtils.isEmpty(loginText)){
            s=loginText;
        }
        ((TextView) findViewById(R.id.title)).setText(s);
        WindowManager.LayoutParams winlp = getWindow().getAttributes();
        winlp.alpha = 0.7f;
        getWindow().setAttributes(winlp);
    }

    public void login(String id,String pwd){
        // A null id or password returns without any callback, so the caller gets neither success
        // nor fail. An empty id reports fail with a message instead.
        if (id == null || pwd == null ) {
            return ;
        }
        if (id.length() == 0) {
            loginCallBack.fail(new ImException("请填写用户名"));
            return ;
        }
        // Creates a new task on each call, since an AsyncTask instance can be executed only once.
        new LoginAsyncTask(id,pwd).execute();
    }


    public void dismissD() {
        try {
            if (LoginDialog.this != null && isShowing()) {
                LoginDialog.this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the credentials to the background thread and carries the caught ImException back to
     * onPostExecute.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
        ImException exception = null;
        private String id;
        private String pwd;

        LoginAsyncTask(String id, String pwd) {
            this.id = id;
            this.pwd = pwd;
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only ImException is caught and stored, so a null exception afterwards means the
                // login succeeded.
                application.getImService().getConnection().login(id, pwd);
            } catch (ImException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the steps run in this order: refresh contacts and groups, set up the
            // trace helper, init recent chats, call success, then mark the application logged in.
            try {
                if (exception != null) {
                    loginCallBack.fail(exception);
                } else {
                    // 放在登录之后刷新联系人
                    application.getContactService().refreshContactAndGroup();

                    application.setTraceSpUtil("登录成功 ");

                    application.getRecentChatService().initRecnentZoneChat();
                    loginCallBack.success();
                    application.loginIn();
                    // Runs the CRM base-data check on the main thread 10000 ms after login; 1000
                    // is only the message's what value.
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            CrmBaseDataService.getInstance(application).checkCrmBaseDataBackground();
                        }
                    }.sendEmptyMessageDelayed(1000, 10000);

                    // Offline messages are fetched on a daemon thread so the UI thread is not
                    // blocked; any failure is only logged.
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                application.getImService().getConnection().receiveOfflineMessage();
                            } catch (ImException e) {
                                Logger.e(e.getMessage(), e);
                            }
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                }
            } finally {
                // Dismisses the dialog on both the fail and the success path, even if a step above
                // throws.
                dismissD();
            }
        }
    }


    public interface LoginCallBack {
        public void success();

        public void fail(ImException e);

    }

}
