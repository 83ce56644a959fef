/*
 * Shows the not-connected-to-server banner as text only, with no action.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;

public class DisConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(Activity activity, View rsTopConnView) {
        //服务端断开连接
        rsTopConnView.setVisibility(View.VISIBLE);
        TextView recent_top_notif_txt0 = (TextView) rsTopConnView.findViewById(R.id.recent_top_notif_txt);
        // The text view is made visible here explicitly; the other handlers leave its visibility
        // as they find it.
        recent_top_notif_txt0.setVisibility(View.VISIBLE);
        recent_top_notif_txt0.setText("未连接到服务器！");
        Button loginBtn = (Button) rsTopConnView.findViewById(R.id.recent_top_notif_loginbtn);
        // The button is hidden with GONE, so a button left visible by an earlier handler does not
        // stay on a banner that offers no action.
        loginBtn.setVisibility(View.GONE);
    }

}
