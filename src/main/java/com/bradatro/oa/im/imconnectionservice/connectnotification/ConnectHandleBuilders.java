/*
 * Maps each connection state to a handler that updates an activity's top notification view. A
 * static registry, filled once at class load, ties all seven ConnectType values to one subclass
 * instance each. handleConnect looks up the state and calls that instance's handle with the
 * activity and the view. To add a state, write a subclass and add a put to the static block.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification;

import android.app.Activity;
import android.view.View;

import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.AuthFailConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.DisConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.DuplicateLoginConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.InCompatibleConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.MaintainModeConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.SuccessConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.builders.VresionLowConnectHandleBuilders;

import java.util.HashMap;
import java.util.Map;

public abstract class ConnectHandleBuilders {
    /**
     * Each handler instance is shared by every caller, so handle gets all per-call data as
     * arguments and keeps no fields.
     */
    public static final Map<ConnectType, ConnectHandleBuilders> builders = new HashMap<>();

    //将具体的处理放入map中
    static {
        builders.put(ConnectType.connect, new SuccessConnectHandleBuilders());
        builders.put(ConnectType.disConnect, new DisConnectHandleBuilders());
        builders.put(ConnectType.auth_fail, new AuthFailConnectHandleBuilders());
        builders.put(ConnectType.duplicate_login, new DuplicateLoginConnectHandleBuilders());
        builders.put(ConnectType.inCompatible, new InCompatibleConnectHandleBuilders());
        builders.put(ConnectType.auth_fail_maintenance, new MaintainModeConnectHandleBuilders());
        builders.put(ConnectType.auth_fail_low_ver, new VresionLowConnectHandleBuilders());
    }


    /**
     *  不同的state执行不同的处理
     * @param activity activity
     * @param rsTopConnView topView
     * @param state states
     */
    public static void handleConnect(Activity activity, View rsTopConnView,
                                     ConnectType state) {
        // A null state finds no entry, and then nothing happens.
        ConnectHandleBuilders builer = builders.get(state);
        if (builer != null) {
            builders.get(state).handle(activity, rsTopConnView);
        }
    }


    /**
     * 处理具体的实现方式，子类必须继承该方法，如果该state没有处理方式，可以在上方{@link #builders}添加对应类并实现具体的处理方式
     * @param activity activity
     * @param rsTopConnView topView
     */
    protected abstract void handle(Activity activity, View rsTopConnView);
}
