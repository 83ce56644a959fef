/*
 * Lets the user edit the server address, the port, the dev-mode flag and the SSL flag. onCreate
 * loads the current ServerPort through ServerPortSPUtil into the form. The top bar's confirm
 * button calls set(), which parses the port, saves a new ServerPort built from the four fields and
 * then kills the app's own process.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ServerPort;
import com.eltetec.utils.ServerPortSPUtil;
import com.eltetec.utils.ToastUtil;

/**
 * 服务器地址设置
 */
public class SettingSerPortActivity extends BaseActivity {
    /**
     * checkBox holds the dev-mode flag and checkBoxSSL holds the SSL flag of the stored
     * ServerPort.
     */
    private CheckBox checkBox, checkBoxSSL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setport);
        checkBox = (CheckBox) findViewById(R.id.box);
        checkBoxSSL = (CheckBox) findViewById(R.id.box_ssl);

        ServerPort serverPort = new ServerPortSPUtil(this).getServerPort();
        checkBox.setChecked(serverPort.isDevMode());
        checkBoxSSL.setChecked(serverPort.isEnableSSL());
        ((TextView) findViewById(R.id.server)).setText(serverPort.getServer());
        ((TextView) findViewById(R.id.port)).setText("" + serverPort.getPort());

        // The top bar's confirm button is the only path to set().
        initTopView("设置地址和端", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set();
            }
        });

    }

    private void set() {
        // The server text is saved exactly as typed.
        String ser = ((TextView) findViewById(R.id.server)).getText().toString();
        // An empty or non-numeric port is rejected here, before anything is
        // saved.
        int port;
        try {
            port = Integer.parseInt(((TextView) findViewById(R.id.port)).getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, 0, "端口格式错误");
            return;
        }
        // The new ServerPort is built from the current text and checkbox states and replaces the
        // stored one through ServerPortSPUtil.update.
        new ServerPortSPUtil(this).update(new ServerPort(ser, port, checkBox.isChecked(), checkBoxSSL.isChecked()));
        // The confirmation toast is posted just before the process is killed.
        ToastUtil.showToast(this, 0, "地址已修改");
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // This runs after the process-kill call, which is the step that ends the activity.
        finish();
    }


}
