/*
 * Runs as an Android service that owns the app's single IM connection. It builds each connection
 * config from a persisted device UUID and device info, then either logs in or arms a deferred
 * login, and after that wakes the file-transfer pools, the location uploader and the job pool. A
 * fair read-write lock guards the connection and serviceHandler fields: login, tryLogin, reconnect
 * and logout take the write lock, while getConnection and isConnected only try the read lock.
 * Connect outcomes are posted to a Handler that passes them to the registered
 * ConnectTransferHandler listeners. A closed connection starts a ReconnectWorker, and a
 * connectivity broadcast wakes threads waiting on ReconnectWorker.signal.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.eltetec.utils.MyLog;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectTransferHandler;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectType;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ReconnectService;
import com.bradatro.oa.im.imlocationmanage.LocationUploader;
import com.bradatro.oa.im.imlocationmanage.TraceService;
import com.bradatro.oa.im.imutil.SignRemind;
import com.bradatro.oa.im.versioncheck.BackgroundVersionCheck;
import com.bradatro.oa.im.versioncheck.ForegroundVersionCheck;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.DeviceInfo;
import com.eltetec.utils.Md5Encode;
import com.syrenia.im.client.ConnectionConfig;
import com.syrenia.im.client.ConnectionListener;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.ServerTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/***
 * 通过service构造单个连接
 */
public class ConnectionService extends Service implements IOaInterface {
    /**
     * Preference key in "savepass". When its value is "Y" and the application has no service yet,
     * onStartCommand treats the start as a restart and logs in again from the stored credentials.
     */
    public static final String PROC_KILL_LOCK_ID = "PKL_ID";
    /**
     * Preference key for the UUID that login and tryLogin generate once and reuse for every later
     * connection config, so each connection reports the same device id.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String SERVICE_ADR = "im.server.example";
    public static final int SERVER_PORT = 8900;//正式服务器
    public static final String SYSTEM_NOTIFICATION_NUMBER = "10000";
    /**
     * Fair mode grants the lock in arrival order. Writers replace connection and serviceHandler,
     * while readers use tryLock so they never block behind a login.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * Set to true by the first onStartCommand and never reset here, so the start sequence runs at
     * most once per service instance even when the service is started again.
     */
    private volatile AtomicBoolean connectLock = new AtomicBoolean(false);
    private ConnectionServiceBinder binder = new ConnectionServiceBinder();
    private ImConnection connection;
    private LocationUploader locationUploader = null;
    public SyreniaServiceHandler serviceHandler;
    /**
     * Synchronized wrapper: single add and remove calls are atomic, but anyone iterating the list
     * must still synchronize on the list itself.
     */
    public List<EventMsgHandler> eMessagehList = Collections
            .synchronizedList(new ArrayList<EventMsgHandler>());

    /**
     * Both pools receive this service at construction. They are started in onStartCommand and told
     * about a live session through notifyConnected in login and reconnect.
     */
    public OutgoingFileTransferPool outgoingFileTransferPool = new OutgoingFileTransferPool(this);
    public IncomingFileTransferPool incomingFileTransferPool = new IncomingFileTransferPool(this);
    public List<FileTransferHandler> fileTransferListenerList = Collections
            .synchronizedList(new ArrayList<FileTransferHandler>());

    /**
     * The Handler iterates this list inside synchronized(list), so adds and removes from other
     * threads wait until a dispatch finishes instead of breaking the iteration.
     */
    private List<ConnectTransferHandler> connectTransferHandlerList = Collections
            .synchronizedList(new ArrayList<ConnectTransferHandler>());
    /**
     * Incoming-packet listener created per login. tryLogin removes any earlier instance from the
     * current connection before registering a new one.
     */
    private MsgProcessService msgProcessService = null;

    /**
     * Created during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread constructing the service. Callbacks then run on that thread whichever
     * thread fired the event.
     */
    Handler handler = new Handler() {
        // 接收连接结果消息，并通知各个监听者：1 成功，2 失败
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    synchronized (connectTransferHandlerList) {
                        for (ConnectTransferHandler handler : connectTransferHandlerList) {
                            // add does not reject null, so null entries are skipped here rather
                            // than dereferenced.
                            if (handler != null) {
                                handler.success();
                            }
                        }
                    }
                    break;
                case 2:
                    synchronized (connectTransferHandlerList) {
                        // obj is whatever fireConnectTransferHandlerFailListener stored, which may
                        // be null if the caller passed null.
                        ConnectType connectFailType = (ConnectType) msg.obj;
                        for (ConnectTransferHandler handler : connectTransferHandlerList) {
                            if (handler != null) {
                                handler.fail(connectFailType);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ConnectionService() {
        Log.d("ConnectionService", "Created");
    }

    /**
     * Returned by onBind. A client in the same process casts the IBinder to this class and calls
     * getService to reach this instance directly.
     */
    public class ConnectionServiceBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    /**
     * The contains check ignores a listener already in the list, so each listener gets one
     * callback per event.
     */
    public void addConnectTransferHandlerListener(ConnectTransferHandler listener) {
        if (!connectTransferHandlerList.contains(listener)) {
            connectTransferHandlerList.add(listener);
        }
    }

    public void removeConnectTransferHandlerListener(ConnectTransferHandler listener) {
        if (connectTransferHandlerList.contains(listener)) {
            connectTransferHandlerList.remove(listener);
        }
    }

    /**
     * Posts the event instead of calling the listeners directly, so they run on the Handler's
     * thread rather than on the login thread that still holds the write lock.
     */
    public void fireConnectTransferHandlerSuccessListener() {
        android.os.Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    public void fireConnectTransferHandlerFailListener(ConnectType connectFailType) {
        android.os.Message message = handler.obtainMessage(2);
        message.obj = connectFailType;
        handler.sendMessage(message);
    }

    /***
     * 发送文件
     */
    public UUID sendFile(PeerId user, PeerId target, File file, boolean recordMeg)
            throws IOException {
        // Each call draws a new random session id, so sending the same file twice yields two
        // independent transfers.
        return sendFile(UUID.randomUUID(), user, target, file, recordMeg);
    }

    /**
     * 单人发送文件
     *
     * @param sessionId
     * @param target
     * @param file
     * @return
     * @throws IOException
     */
    public UUID sendFile(UUID sessionId, PeerId user, PeerId target, File file, boolean recordMeg)
            throws IOException {
        // Only queues the transfer; the outgoing pool does the sending. With recordMeg true the
        // file is tagged with the "audio/exsyschat" MIME type. The given sessionId is returned
        // unchanged so the caller can match the transfer later.
        OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(file);
        if (recordMeg) {
            info.setMimeType("audio/exsyschat");
        }
        info.setSessionId(sessionId);
        info.setTarget(target);
        info.setReceiver(user);
        outgoingFileTransferPool.addOutgoingFileTransferInfo(info);
        return sessionId;
    }

    /***
     * 接收文件
     */
    public UUID receivedFile(UUID sessionId, PeerId target, UUID fileId, String fileName,
                             long fileSize, String mimeType, File folder) throws IOException {
        // Queued on the incoming pool, and the id returned is read back from the info object built
        // here.
        IncomingFileTransferInfo info = new IncomingFileTransferInfo(folder, target, fileId,
                sessionId, fileName, fileSize, mimeType);
        incomingFileTransferPool.addOutgoingFileTransferInfo(info);
        return info.getSessionId();
    }

    /***
     * 重连咯
     *
     * @throws ImException
     */
    public void reconnect() throws ImException {
        // Requires an earlier login or tryLogin, since serviceHandler and connection are
        // dereferenced here. Readers get null or false while this write lock is held. The handler
        // state is reset before the socket reconnects, and a missing session bind throws, which
        // skips every step after the try block. The session is updated before ServerTime and
        // readyToReceiveMessages, because the connection cannot talk until then.
        ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            serviceHandler.reset();
            connection.reconnect();
            UserSessionPacketExtension ext = serviceHandler.getSessionBind();
            if (ext == null) {
                throw new ImException("连接超时，服务器正在维护中");
            }
            OaApplication app = (OaApplication) getApplication();
            app.getCompanyAccountMgr().updateSession(connection.getUser(), ext); // 更新session之后，才可以通信
            connection.sendPacket(new ServerTime());
            connection.readyToReceiveMessages();
        } finally {
            wLock.unlock();
        }
        // Runs after the lock is released and only when the session bind succeeded, so the pools
        // and uploader are never told about a half-built session.
        outgoingFileTransferPool.notifyConnected();  // 文件发送管理服务启动
        incomingFileTransferPool.notifyConnected();  // 文件接收管理服务启动
        locationUploader.locationAvailable(); // 告知轨迹发送服务，可以发送消息
        // Only the constructor is called here, whereas login also calls check() on
        // ForegroundVersionCheck.
        new BackgroundVersionCheck(getApplicationContext());

        // Any exception from the reminder is printed and dropped, so it cannot turn a completed
        // reconnect into a failure seen by the caller.
        try {
            SignRemind.remind(this); //这句重要!!  请同时在登录的时候也处理一次!
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LocationUploader getLocationUploader() {
        return locationUploader;
    }

    /***
     * 注销自己
     *
     * @throws ImException
     */
    public void logout() throws ImException {
        // Resets the handler and logs out under the write lock. The connection and serviceHandler
        // fields stay assigned afterwards, so isConnected then depends on
        // connection.isConnected().
        ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            serviceHandler.reset();
            connection.logout();
        } finally {
            wLock.unlock();
        }
    }

    /***
     * 获取连接
     *
     * @return
     */
    public ImConnection getConnection() {
        // tryLock fails only while another thread holds the write lock. In that case this returns
        // null at once even if a connection exists, so callers must handle null during login or
        // reconnect.
        ImConnection conn = null;
        ReentrantReadWriteLock.ReadLock rLock = lock.readLock();
        if (rLock.tryLock()) {
            try {
                conn = connection;
            } finally {
                rLock.unlock();
            }
        }
        return conn;
    }

    /***
     * 是否在线
     *
     * @return
     */
    public boolean isConnected() {
        // Returns false both when there is no connection and when a writer holds the lock at that
        // moment.
        boolean isConnected = false;
        ReentrantReadWriteLock.ReadLock rLock = lock.readLock();
        if (rLock.tryLock()) {
            try {
                isConnected = (connection != null && connection.isConnected());
            } finally {
                rLock.unlock();
            }
        }
        return isConnected;
    }

    /***
     * 获取服务连接
     *
     * @return
     */
    public SyreniaServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // compareAndSet lets only the first caller through; later calls just log and return
        // START_STICKY.
        if (connectLock.compareAndSet(false, true)) {//只有一个启动
            try {
                // Only below API level 18 is the service moved to the foreground, with a blank
                // notification.
                if (Build.VERSION.SDK_INT < 18) {
                    startForeground(1120, new Notification());
                }
                // A null intent is what the system passes when it recreates a START_STICKY service
                // after killing it.
                if (intent != null) {
                    Log.d("syrenia_log", "Service onStartCommand BaseActivity");
                } else {
                    Log.d("syrenia_log", "Service onStartCommand for restart BaseActivity");
                }

                OaApplication app = (OaApplication) getApplication();
                SharedPreferences pre = getApplicationContext()
                        .getSharedPreferences("savepass", Context.MODE_PRIVATE);
                // The default "N" means the flag was never set, so no relogin happens on a first
                // start.
                String oldId = pre.getString(PROC_KILL_LOCK_ID, "N");
                if ("Y".equals(oldId) && app.getService() == null) {
                    String uid = pre.getString("loginnname", "");
                    String pwd = pre.getString("pwd", "");//未加密、
                    // The stored value is MD5-encoded before use. tryLogin never calls connect; it
                    // builds the connection and stores the credentials with setTryLogin. The
                    // ReconnectWorker is started whether or not tryLogin threw.
                    String pwdEnc = Md5Encode.encode(pwd);
                    try {
                        tryLogin(SERVICE_ADR, SERVER_PORT, uid, pwdEnc);
                    } catch (ImException e) {
                    }
                    startReconnectWorker();
                }

                // The job pool is registered as a connect listener before it starts, so it
                // receives the success and failure events fired by login.
                addConnectTransferHandlerListener(app.getJobPool());
                app.getJobPool().start();

                // These start calls run once per instance because of connectLock. locationUploader
                // was created in onCreate, which runs before onStartCommand, and its daemon flag
                // and name are set before start.
                outgoingFileTransferPool.start();//发送文件接口
                incomingFileTransferPool.start();//接收文件接口
                locationUploader.setDaemon(true);
                locationUploader.setName("locationUploader");
                locationUploader.start();

                try {
                    SignRemind.remind(this); //这句重要!!  请同时在登录的时候也处理一次!
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } finally {
            }
        } else {
            Log.d("syrenia_log", "Service is starting");
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("syrenia_log", "服务 onBind");
        return binder;
    }

    /**
     * Each call starts a separate daemon thread that is handed the connectivity manager and this
     * service. It is called from the connection-closed listeners and from the restart path.
     */
    public void startReconnectWorker() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        ReconnectWorker reconnectWorker = new ReconnectWorker(cm, ConnectionService.this);
        reconnectWorker.setDaemon(true);
        reconnectWorker.setName("Reconnect Worker");
        reconnectWorker.start();
    }

    /**
     * Unlike login, this returns without changes when a connection already exists. It never
     * connects or waits for a session. It only wires up listeners, sets wasLoggedOn, stores the
     * credentials and starts TraceService.
     */
    public void tryLogin(String server, int port, String uid, String password) throws ImException {
        ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
        SharedPreferences pre = getApplicationContext()
                .getSharedPreferences("savepass", Context.MODE_PRIVATE);
        String deviceId = pre.getString(DEVICE_ID, "");
        // An empty value means no id has been saved yet, so a random UUID is generated and
        // committed synchronously. A stored value that is not a valid UUID would make
        // UUID.fromString throw IllegalArgumentException.
        if (deviceId.length() == 0) {
            SharedPreferences.Editor edit = pre.edit();
            deviceId = UUID.randomUUID().toString();
            edit.putString(DEVICE_ID, deviceId);
            edit.commit();
        }

        wLock.lock();
        try {
            if (connection != null) {
                return;
            }
            Log.d("syrenia_log", "正在登录聊天服务器");
            ConnectionConfig cfg = new ConnectionConfig();
            cfg.setServer(server);
            cfg.setPort(port);
            cfg.setClientVersion(2);
            cfg.setClientType(1);
            cfg.setDeviceId(UUID.fromString(deviceId));
            DeviceInfo deviceInfo = DeviceInfo.newDeviceInfo(getApplicationContext());
            cfg.setClientVersionCode(deviceInfo.clientVersionCode);
            cfg.setDeviceName(deviceInfo.deviceName);
            cfg.setDeviceOsVersion(deviceInfo.deviceOsVersion);
            cfg.setSystemVersion(deviceInfo.systemVersion);
            ImConnection connection = new ImConnection(cfg);
            Log.d("syrenia_log", "正在登录....");
            SyreniaServiceHandler serviceHandler = new SyreniaServiceHandler(connection, this);

            // The field is set before the close listener is added, so the listener always belongs
            // to the connection this service exposes.
            this.connection = connection;
            // 连接断开时启动重连
            this.connection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosed(ImConnection connection) {
                    ConnectionService.this.startReconnectWorker();
                }
            });
            this.serviceHandler = serviceHandler;
            if (msgProcessService != null) {
                this.connection.removeIncomingPacketListener(msgProcessService);
            }
            msgProcessService = new MsgProcessService(this);
            this.connection.addIncomingPacketListener(msgProcessService);

            OaApplication app = (OaApplication) getApplication();
            app.wasLoggedOn.set(true); // 设置已经登陆标志
            this.connection.setTryLogin(uid, password);

            MyLog.print(getApplicationContext(), "重连成功 开始打开行程记录  ");
            TraceService.startTraceService(getApplicationContext());

        } finally {
            wLock.unlock();
        }
    }

    /***
     * 登录
     *
     * @param server
     * @param port
     * @param uid
     * @param password
     * @throws com.syrenia.im.client.ImException
     */
    public void login(String server, int port, String uid, String password) throws ImException {
        // Unlike tryLogin, this always builds a fresh connection, even if one already exists. The
        // order matters: connect, login, session bind check, saving ids, session update, packet
        // listener, ServerTime, and readyToReceiveMessages last. An ImException disconnects,
        // clears the connection field and is rethrown; other exceptions propagate without that
        // cleanup.
        ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
        SharedPreferences pre = getApplicationContext()
                .getSharedPreferences("savepass", Context.MODE_PRIVATE);

        String deviceId = pre.getString(DEVICE_ID, "");
        if (deviceId.length() == 0) {
            SharedPreferences.Editor edit = pre.edit();
            deviceId = UUID.randomUUID().toString();
            edit.putString(DEVICE_ID, deviceId);
            edit.commit();
        }

        wLock.lock();
        try {
            ImConnection connection = null;
            try {
                Log.d("syrenia_log", "正在登录聊天服务器");
                ConnectionConfig cfg = new ConnectionConfig();
                cfg.setServer(server);
                cfg.setPort(port);
                cfg.setClientVersion(2);
                cfg.setClientType(1);
                cfg.setDeviceId(UUID.fromString(deviceId));
                DeviceInfo deviceInfo = DeviceInfo.newDeviceInfo(getApplicationContext());
                cfg.setClientVersionCode(deviceInfo.clientVersionCode);
                cfg.setDeviceName(deviceInfo.deviceName);
                cfg.setDeviceOsVersion(deviceInfo.deviceOsVersion);
                cfg.setSystemVersion(deviceInfo.systemVersion);
                connection = new ImConnection(cfg);
                Log.d("syrenia_log", "正在登录....");

                try {
                    // A socket failure here is only logged, so the problem surfaces as the
                    // ImException thrown by login below.
                    connection.connect(); // 连接
                } catch (Throwable t) { //打开socket发生异常
                    Log.d("syrenia_log", t.getMessage(), t);
                }

                SyreniaServiceHandler serviceHandler = new SyreniaServiceHandler(connection, this);
                connection.login(uid, password);
                // Assigned only after login returns, so a login that throws leaves the field as it
                // was until the catch block clears it.
                this.connection = connection;

                // 连接断开时启动重连
                this.connection.addConnectionListener(new ConnectionListener() {
                    @Override
                    public void connectionClosed(ImConnection connection) {
                        ConnectionService.this.startReconnectWorker();
                    }
                });
                this.serviceHandler = serviceHandler;

                OaApplication app = (OaApplication) getApplication();
                // A null bind is treated as a timeout. The ImException thrown here is caught
                // below, which disconnects and clears the field before rethrowing.
                UserSessionPacketExtension ext = serviceHandler.getSessionBind();
                if (ext == null) {
                    throw new ImException("连接超时，服务器正在维护中");
                }

                // Must run after both connection and serviceHandler are assigned, because saveUUid
                // reads both fields.
                saveUUid(); //保存uuid

                app.getCompanyAccountMgr().updateSession(connection.getUser(), ext); // 更新session之后，才可以通信
                Log.d("syrenia_log", "登录成功");

                msgProcessService = new MsgProcessService(this);
                connection.addIncomingPacketListener(msgProcessService);

                connection.sendPacket(new ServerTime());
                connection.readyToReceiveMessages();

                // 设置已经登陆标志
                app.wasLoggedOn.set(true);
                // The success event fires only on this path. This method never fires the failure
                // event; callers have to report failures themselves.
                fireConnectTransferHandlerSuccessListener();
                Log.d("syrenia_log", "成功连接到服务器");

                outgoingFileTransferPool.notifyConnected();  // 文件发送管理服务启动
                incomingFileTransferPool.notifyConnected();  // 文件接收管理服务启动
                locationUploader.locationAvailable(); // 告知轨迹发送服务，可以发送消息
                // 版本更新
                new ForegroundVersionCheck(getApplicationContext()).check();

                try {
                    SignRemind.remind(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ImException e) {
                Log.d("syrenia_log", e.getMessage(), e);
                // Disconnects only a connection that is still connected; a socket that never
                // opened is just dropped.
                if (connection != null && connection.isConnected()) {
                    try {
                        connection.disconnect();
                    } catch (ImException e1) {
                        e1.printStackTrace();
                    }
                }
                // Cleared so getConnection returns null and a later tryLogin builds a new
                // connection instead of returning early.
                this.connection = null;
                throw e;
            }
        } finally {
            wLock.unlock();
        }
    }

    /***
     * 保存personID等信息
     */
    public void saveUUid() {
        try {
            // Reads the connection and serviceHandler fields directly. Any exception, including a
            // null field, is printed and swallowed, so login carries on.
            String uuid = connection.getUser();
            SharedPreferences pre = getApplicationContext()
                    .getSharedPreferences("savepass", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pre.edit();
            // Shifts the previous id into "uuid_old". For example, logging in as A and then as B
            // leaves uuid_old=A and uuid=B.
            String oldId = pre.getString("uuid", "");
            edit.putString("uuid_old", oldId);
            edit.putString("uuid", uuid);

            edit.putString("userName", serviceHandler.getNickName());
            edit.putString("mobile_phone", serviceHandler.getMobile()); // 用户的手机号码
            edit.commit();

            ReconnectService.initConnectState(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取消息回执
     *
     * @param msg
     */
    public void handProcessReceipt(com.syrenia.im.protocol.packet.Message msg) {
        String msgId = msg.getId().toString();
        MessageService msgService = MessageService.newMessageService(getApplicationContext());
        // The event fires only when the store reports the message was updated. Unlike
        // handDeliverFailed there is no catch here, so exceptions reach the caller.
        boolean result = msgService.setMessageSendSuccess(msgId);
        if (result) {
            MsgEventService eventService = MsgEventService.newInstance(ConnectionService.this);
            eventService.fireServerReceiptArrived(msg);
        }
    }

    /***
     * 消息发送失败
     *
     * @param msg
     */
    public void handDeliverFailed(com.syrenia.im.protocol.packet.Message msg) {
        try {
            String msgId = msg.getId().toString();
            MessageService msgService = MessageService.newMessageService(getApplicationContext());
            // Same flow as handProcessReceipt, except every exception is printed and swallowed.
            boolean result = msgService.setMessageSendFailed(msgId);
            if (result) {
                MsgEventService eventService = MsgEventService.newInstance(ConnectionService.this);
                eventService.fireDeliverFailed(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广播接收器
    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Only the connectivity action is handled, since that is the only action registered in
            // onCreate.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("syrenia_log", "网络状态已经改变");
                //获取手机的连接服务管理器
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Waiting threads are woken only when an active network is both available and
                // connected; a lost network is only logged.
                if (info != null && info.isAvailable() && info.isConnected()) {
                    String name = info.getTypeName();
                    Log.d("syrenia_log", "当前可用网络名称：" + name);
                    // notifyAll requires holding the signal's monitor, otherwise it throws
                    // IllegalMonitorStateException.
                    synchronized (ReconnectWorker.signal) {
                        ReconnectWorker.signal.notifyAll();
                    }
                } else {
                    Log.d("syrenia_log", "当前网络不可用");
                }
            }
        }
    };

    @Override public void onCreate() {
        super.onCreate();
        Log.d("syrenia_log", "首次创建服务 onCreate");
        //注册广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this service instance.
        registerReceiver(networkBroadcastReceiver, mFilter);
        // Created here so the uploader exists before onStartCommand starts it and before login or
        // reconnect calls locationAvailable on it.
        locationUploader = new LocationUploader(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.d("syrenia_log", "服务销毁 onDestroy");
        // Only the receiver is released here; the connection, pools and worker threads are left as
        // they are.
        unregisterReceiver(networkBroadcastReceiver);
    }

    /**
     * Service's default onStartCommand is what calls onStart. Since onStartCommand is overridden
     * here without calling super, normal starts do not reach this method.
     */
    @Override public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d("syrenia_log", "服务 onStart");
    }

}
