/*
 * Shows the client-incompatible banner. The message comes from the old_version string resource,
 * and the button is labelled for upgrading. Tapping the button starts a ForegroundVersionCheck.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;
import com.bradatro.oa.im.versioncheck.ForegroundVersionCheck;

public class InCompatibleConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(final Activity activity, final View rsTopConnView) {
        //客户端版本太低，和服务器不匹配了
        rsTopConnView.setVisibility(View.VISIBLE);
        // Declared final so the click listener can hide this same button.
        final Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setText("现在升级");
        TextView txt = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        txt.setText(activity.getString(R.string.old_version));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides on tap, so a check cannot be started twice from this banner,
                // while the message stays shown.
                loginBtn.setVisibility(View.GONE);
                ForegroundVersionCheck vc = new ForegroundVersionCheck(activity);
                vc.check();
            }
        });
    }

}
