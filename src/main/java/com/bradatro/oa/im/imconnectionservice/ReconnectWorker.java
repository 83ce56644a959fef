/*
 * Background thread that restores the IM connection after a drop. A lock shared by every instance
 * means at most one reconnect loop runs at a time. It exits early when there is no connection or
 * it is not authenticated. It then loops: on success it fires the success listener and saves
 * state; with no network it reports the disconnect and blocks on the shared signal monitor;
 * otherwise it calls the service's reconnect. Login failures and errors either end the loop with a
 * failure notice or wait on signal (5 minutes in maintenance mode, 15 seconds for other errors)
 * and retry.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.net.ConnectivityManager;

import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectType;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ReconnectService;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.syrenia.im.client.DuplicateLoginException;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.IncompatibleProtocolException;
import com.syrenia.im.client.LoginFailedException;

import java.util.concurrent.locks.ReentrantLock;

//重连线程：
/*
当在断开的情况下，检查网络连接情况，如果网络连接不可用，在signal上wait等待唤醒

维护模式下断开连接，等待5分钟后再次尝试；其余异常时断开连接，等待15秒后再次尝试
*/
public class ReconnectWorker extends Thread {

    private ConnectivityManager connectivityManager;
    private ConnectionService service;
    /**
     * Static, so every worker shares it; run uses tryLock, and a thread that finds it held returns
     * at once and does nothing.
     */
    public static ReentrantLock lock = new ReentrantLock();
    /**
     * Static monitor the loop waits on while offline or between retries; a notify or notifyAll on
     * this object ends the wait early, so the next iteration runs.
     */
    public static Object signal = new Object();
    /**
     * Reason codes compared with the LoginFailedException failure packet: 5 ends the loop with a
     * low-version notice, while 6 means maintenance mode and is retried.
     */
    public static final int auth_failed_low_ver = 5;
    public static final int auth_failed_maintainmode = 6;
    public ReconnectWorker(ConnectivityManager con, ConnectionService service)
    {
        this.connectivityManager = con;
        this.service = service;
    }

    @Override
    public void run() {

        // Taken without blocking; the finally below unlocks only on this path, so a thread that
        // never got the lock never unlocks it.
        if(lock.tryLock()) {
            try {
                //判断Connection是否为空，为空退出
                if (service.getConnection() == null)
                    return;
                //检查是否authenticated
                try {
                    // If the thread is interrupted during this 100 ms pause, it ends with no
                    // notice sent.
                    Thread.sleep(100);
                    //未通过认证则通知并退出
                    if (!service.getConnection().isAuthenticated()) {
                        notifView(ConnectType.auth_fail, "auth_failed");
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }

                //循环直到连接成功或出现无法重试的错误
                while (true)
                {
                    //连接成功，通知并退出
                    if (service.getConnection().isConnected())
                    {
                        service.fireConnectTransferHandlerSuccessListener();
                        ReconnectService.initConnectState(service.getApplicationContext());
                        service.saveUUid();
                        return;
                    }
                    // The network check reads getActiveNetworkInfo up to three times; a null
                    // result short-circuits before the other calls. An InterruptedException from
                    // the untimed wait is not caught here; it falls to the generic Exception
                    // handler, which disconnects and waits 15 seconds before looping.
                    try {
                        //如果无网络连接
                        if ((connectivityManager.getActiveNetworkInfo() == null) || (!connectivityManager.getActiveNetworkInfo().isAvailable()) || (!connectivityManager.getActiveNetworkInfo().isConnected()))
                        {
                            //通知更新网络页面
                            notifView(ConnectType.disConnect, "disconnected");
                            //并且锁定线程，等待
                            synchronized (signal)
                            {
                                //等待之后进入下一次while
                                signal.wait();
                            }

                        } else {
                            //有网络则尝试重连
                            service.reconnect();

                        }
                    }
                    catch (DuplicateLoginException e) {
                        //断开连接
                        try{
                            // A failed disconnect is only printed; the duplicate-login notice is
                            // sent and the loop ends either way.
                            service.getConnection().disconnect();
                        }catch (ImException e2)
                        {
                            e2.printStackTrace();
                        }
                        //显示重复登录
                        notifView(ConnectType.duplicate_login, "duplicate_login");
                        return;
                    } catch (LoginFailedException e) {
                        // Only reason 6 keeps looping: after a wait of 1000*60*5 = 300000 ms, or
                        // an earlier wake-up, control returns to the top of the while and checks
                        // isConnected again.
                        if (e.getFailurePacket().getReason() == ReconnectWorker.auth_failed_maintainmode) {
                            //通知维护模式
                            notifView(ConnectType.auth_fail_maintenance, "auth_failed_maintainMode");
                            try {
                                service.getConnection().disconnect();
                            } catch (ImException e2) {
                            }
                            try {
                                //锁定当前线程wait();
                                synchronized (signal) {
                                    //等待5分钟后再次尝试
                                    signal.wait(1000 * 60 * 5);
                                }
                            } catch (InterruptedException e3) {
                            }
                        } else if (e.getFailurePacket().getReason() == ReconnectWorker.auth_failed_low_ver) {
                            try {

                                service.getConnection().disconnect();
                            } catch (ImException e2) {
                                e2.printStackTrace();
                            }
                            notifView(ConnectType.auth_fail_low_ver, "auth_failed_version_low");
                            return;
                        } else {
                            try {

                                service.getConnection().disconnect();
                            } catch (ImException e2) {
                                e2.printStackTrace();
                            }
                            notifView(ConnectType.auth_fail, "auth_failed");
                            return;
                        }

                    } catch (IncompatibleProtocolException e) {
                        //屏幕显示连接不兼容
                        try {
                            service.getConnection().disconnect();
                        } catch (ImException e2) {
                            e2.printStackTrace();
                        }
                        notifView(ConnectType.inCompatible, "Incompatible");
                        return;
                    } catch (Exception e) {
                        //其余错误：断开连接，等待15秒后重新连接
                        notifView(ConnectType.disConnect, "disconnected");
                        try {
                            // Disconnect failures are ignored here; after the 15000 ms wait, or an
                            // earlier wake-up, the loop tries again.
                            service.getConnection().disconnect();
                        } catch (ImException e2) {
                        }
                        try {
                            synchronized (signal) {
                                signal.wait(15000);
                            }
                        } catch (InterruptedException e2) {
                        }
                    }
                }

            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Fires the fail listener with state, then sets the boolean key shareName to true in the
     * ServiceConnection_state preferences. This method only ever writes true, so a later notice
     * such as duplicate_login leaves an earlier disconnected flag set.
     */
    private void notifView(ConnectType state,String shareName) {
        service.fireConnectTransferHandlerFailListener(state);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(service.getApplicationContext(), "ServiceConnection_state");
        // 记录当前连接状态
        sharedPreferencesUtil.initBoolean(shareName, true);

    }
}
