/*
 * Shows the app-version-too-low banner with text only. Unlike the incompatible handler, it offers
 * no upgrade button.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;

public class VresionLowConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(Activity activity, View rsTopConnView) {
        //APP版本太低
        rsTopConnView.setVisibility(View.VISIBLE);
        TextView recent_top_notif_txt1 = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        recent_top_notif_txt1.setText("App版本过低！");
        Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        // GONE clears any button that an earlier handler left visible.
        loginBtn.setVisibility(View.GONE);
    }

}
