/*
 * Applies stored connection-failure flags to an activity's top notification view. The flags are
 * six boolean keys in the "ServiceConnection_state" preferences store. initConnectState passes
 * false for all six. showConnectionState reads each flag and dispatches the matching ConnectType
 * through ConnectHandleBuilders. The checks run in a fixed order and do not stop at the first
 * match, so when several flags are true each handler runs and the last one decides the final text
 * and button.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

/**
 * 一个activtiy对应一个ReconnectService
 */
public class ReconnectService {
    private Activity activity;

    public static ReconnectService newInstance(Activity act) {
        return new ReconnectService(act);
    }

    public ReconnectService(Activity act) {
        this.activity = act;
    }

    /**
     * Static and needs only a Context, so it can be called before any activity exists.
     */
    public static void initConnectState(Context context) {
        SharedPreferencesUtil sUtil = new SharedPreferencesUtil(context,
                "ServiceConnection_state");
        sUtil.initBoolean("auth_failed", false);
        sUtil.initBoolean("duplicate_login", false);
        sUtil.initBoolean("disconnected", false);
        sUtil.initBoolean("Incompatible", false);
        sUtil.initBoolean("auth_failed_maintainMode", false);
        sUtil.initBoolean("auth_failed_version_low", false);
    }


    public void showConnectionState(View rsTopConnView) {
        try {
            SharedPreferencesUtil sUtil = new SharedPreferencesUtil(activity,
                    "ServiceConnection_state");
            // Example: if disconnected and auth_failed are both true, the disconnect handler hides
            // the button, then the auth-fail handler shows it again with its re-login text.
            if (sUtil.getBoolean("disconnected", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.disConnect);
            }
            if (sUtil.getBoolean("auth_failed", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.auth_fail);
            }
            if (sUtil.getBoolean("duplicate_login", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.duplicate_login);
            }
            if (sUtil.getBoolean("Incompatible", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.inCompatible);
            }
            if (sUtil.getBoolean("auth_failed_maintainMode", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.auth_fail_maintenance);
            }
            if (sUtil.getBoolean("auth_failed_version_low", false)) {
                ConnectHandleBuilders.handleConnect(activity, rsTopConnView, ConnectType.auth_fail_low_ver);
            }
        } catch (Exception e) {
            // Any exception while reading flags or inside a handler is printed and dropped. The
            // remaining checks are skipped and the view stays partly updated.
            e.printStackTrace();
        }
    }


}
