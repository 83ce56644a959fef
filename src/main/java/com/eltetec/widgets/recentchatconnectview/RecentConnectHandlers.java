/*
 * Listens to the IM connection and owns the ordered chain of tip handlers. The connection
 * callbacks only store state through RecentChatConnectSharedPreferencesUtil. updateView is the
 * drawing side: it passes an exception down the chain until one handler accepts it. A successful
 * connect also clears the stored failure, notifies the web app info download job and uploads all
 * personal contacts.
 */
package com.eltetec.widgets.recentchatconnectview;

import android.app.Activity;
import android.view.View;

import com.eltetec.client.ConnectionListener;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.PersonalContactSPUtil;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.invoke.WebAppInfoDownloadPerpetualJobExecutor;
import com.eltetec.utils.versioncheck.BackgroundVersionCheck;
import com.eltetec.widgets.recentchatconnectview.handlers.ConnectSuccessHandler;
import com.eltetec.widgets.recentchatconnectview.handlers.DisConnectHandler;
import com.eltetec.widgets.recentchatconnectview.handlers.MaintainModeHandler;
import com.eltetec.widgets.recentchatconnectview.handlers.OldClientVersionHandler;
import com.eltetec.widgets.recentchatconnectview.handlers.ReLoginHandler;
import com.eltetec.widgets.recentchatconnectview.handlers.SessionConflictHandler;

import java.util.ArrayList;
import java.util.List;

public class RecentConnectHandlers implements ConnectionListener {

    /**
     * Checked in insertion order; the first handler whose accept returns true draws the tip and
     * the rest are skipped.
     */
    private List<RecentChatConnectViewHandle> handles = new ArrayList<RecentChatConnectViewHandle>();
    private EltetecApplication application;

    public RecentConnectHandlers(EltetecApplication application) {

        this.application = application;

        // Registration happens in the constructor, so the application's IM connection must already
        // exist, and callbacks can arrive as soon as this object is built.
        this.application.getImService().getConnection().addConnectionListener(this);

        handles.add(new SessionConflictHandler());// 会话冲突处理
        handles.add(new MaintainModeHandler());// 维护模式
        handles.add(new OldClientVersionHandler());// 客户端版本过时
        handles.add(new ReLoginHandler());// 登录信息已失效 需要重新登录
        // DisConnectHandler accepts any non-null exception that is none of the types above, so it
        // is the fallback for every other failure.
        handles.add(new DisConnectHandler());// 默认 网络连接失败
        handles.add(new ConnectSuccessHandler());// 连接正常 不需要更改UI 设置不显示

    }

    /**
     * If no handler accepts, the view is left unchanged.
     */
    public void updateView(Activity activity, final View view, ImException imException) {
        for (RecentChatConnectViewHandle handle : handles) {
            if (handle.accept(activity, imException)) {
                handle.updateView(activity, view);
                break;
            }
        }
    }

    @Override
    public void onClosed(ImConnection connection) {
        // A plain ImException matches none of the specific subtypes, so a close always records the
        // DISCONNECT flag.
        new RecentChatConnectSharedPreferencesUtil(application).updateConnectState(new ImException());
    }

    @Override
    public void onReconnectFailed(ImConnection connection, ImException ie) {
        // A null ie would take the clearing branch of updateConnectState, the same as a successful
        // connect.
        new RecentChatConnectSharedPreferencesUtil(application).updateConnectState(ie);
    }

    /**
     * 连接成功后 清除之前记录的信息
     */
    @Override
    public void onConnected(ImConnection connection) {
        /**
         * 连接成功后手动触发 WebApp 表信息下载 JOB WEB_APP_INFO_DOWNLOAD_PERPETUAL_JOB
         */
        WebAppInfoDownloadPerpetualJobExecutor webAppInfoDownloadPerpetualJobExecutor = (WebAppInfoDownloadPerpetualJobExecutor) application.getJobManager
                ().getJobExecutor("WEB_APP_INFO_DOWNLOAD_PERPETUAL_JOB");
        webAppInfoDownloadPerpetualJobExecutor.notifyJob();

        RecentChatConnectSharedPreferencesUtil recentChatConnectSharedPreferencesUtil = new RecentChatConnectSharedPreferencesUtil(application);
        // Passing null clears every stored failure flag, so the next showConnectionState calls no
        // handler.
        recentChatConnectSharedPreferencesUtil.updateConnectState(null);

        BackgroundVersionCheck backgroundVersionCheck = new BackgroundVersionCheck(application);
        PersonalContactSPUtil personalContactSPUtil = new PersonalContactSPUtil(application);
        personalContactSPUtil.uploadAllPersonalContacts();
    }
}
