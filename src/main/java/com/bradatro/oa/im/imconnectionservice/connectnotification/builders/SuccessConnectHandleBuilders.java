/*
 * Hides the top notification view on a successful connection. Its text and button stay as the last
 * failure handler left them.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification.builders;

import android.app.Activity;
import android.view.View;

import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;

public class SuccessConnectHandleBuilders extends ConnectHandleBuilders {

    @Override
    protected void handle(Activity activity, View rsTopConnView) {
        rsTopConnView.setVisibility(View.GONE);
    }

}
