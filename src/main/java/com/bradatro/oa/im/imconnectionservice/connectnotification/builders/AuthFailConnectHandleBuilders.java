/*
 * Shows the account-verification-failure banner. It makes the top view visible, shows the button
 * labelled for re-login with a matching message, and wires the button to open LoginActivity.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.LoginActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;

public class AuthFailConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(final Activity activity, View rsTopConnView) {
        rsTopConnView.setVisibility(View.VISIBLE);
        Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setText("重新登录");
        TextView txt = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        txt.setText("账号验证失败，请重新登录！");
        // The view keeps only one click listener, so this replaces any listener set by an earlier
        // handler. LoginActivity starts on top of the current activity, which is not finished.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, LoginActivity.class);
                activity.startActivity(it);
            }
        });
    }

}
