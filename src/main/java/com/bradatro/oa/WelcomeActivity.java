/*
 * Splash screen that routes to ImFragmentActivity when OaApplication.wasLoggedOn is set, or to
 * LoginActivity otherwise. It then finishes, so back never returns here.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The background thread only posts the routing work to the UI thread through
        // runOnUiThread, where starting activities and finishing must happen. As a daemon it never
        // keeps the process alive.
        Thread checkUpdateThread = new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OaApplication app = (OaApplication) getApplication();
                        if (app.wasLoggedOn.get()) {
                            //已登录
                            Intent it = new Intent(WelcomeActivity.this, ImFragmentActivity.class);
                            startActivity(it);
                        } else {
                            //未登录
                            Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
                            startActivity(it);
                        }
                        finish();
                    }
                });
            }
        };
        checkUpdateThread.setDaemon(true);
        checkUpdateThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
