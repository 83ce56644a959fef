/*
 * Shows a semi-transparent progress dialog while signing the user out, and then ends the app
 * process. logOut starts the connection logout on a background thread and, separately, schedules
 * cleanup on the main thread four seconds later.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.CoreService;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.geotrace.TraceSpUtil;

public class LogOutDialog extends Dialog {


    private EltetecApplication application = null;

    public LogOutDialog(Activity context) {
        super(context, R.style.draw_dialog);
        // The application context must be an EltetecApplication, or this cast throws.
        application = (EltetecApplication) context.getApplicationContext();
        setContentView(R.layout.im_progress_dialog_view);
        ((TextView) findViewById(R.id.title)).setText("正在退出");
        WindowManager.LayoutParams winlp = getWindow().getAttributes();
        winlp.alpha = 0.7f;
        getWindow().setAttributes(winlp);
    }

    public void logOut(){

        // The logout call runs off the main thread; the delayed cleanup below does not wait for it
        // to finish.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                application.getImService().getConnection().logout();
            }
        });
        t.setDaemon(true);
        t.start();

        Handler handler=new Handler(Looper.getMainLooper());
        // After 4000 ms this stops trace recording if it is open, clears the stored login, stops
        // CoreService, and marks the application as logged out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TraceSpUtil traceSpUtil = application.getTraceSpUtil();
                    if (traceSpUtil != null && traceSpUtil.traceOpen()) {
                        traceSpUtil.stopTraceService("退出登录 结束行程 ", false);
                    }
                    application.getUserPreference().loginOut();
                    application.stopService(new Intent(application, CoreService.class));
                    application.loginOut();

                }finally {
                    // Runs even if a cleanup step throws, so the dialog is closed if it is showing
                    // and the process is always killed.
                    if (LogOutDialog.this != null && isShowing()) {
                        dismiss();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, 4000);
    }
}
