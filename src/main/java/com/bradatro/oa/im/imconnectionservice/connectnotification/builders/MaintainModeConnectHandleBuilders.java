/*
 * Shows the system-maintenance banner with text only; the text view's own visibility is left
 * unchanged.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;

public class MaintainModeConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(Activity activity, View rsTopConnView) {
        //服务器维护模式
        rsTopConnView.setVisibility(View.VISIBLE);
        TextView recent_top_notif_txt0 = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        recent_top_notif_txt0.setText("系统正在维护中！");
        Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        // GONE clears any button that an earlier handler showed.
        loginBtn.setVisibility(View.GONE);
    }

}
