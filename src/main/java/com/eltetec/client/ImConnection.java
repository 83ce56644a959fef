/*
 * Keeps one client connection to an IM server: it opens a session, runs a handshake and
 * authentication, and pairs each request with its reply. A request puts a filter and a future into
 * a shared waiting list and then writes the packet. ProtocolHandler tests every incoming packet
 * against those filters and completes each future that matches. It then hands the packet to packet
 * listeners on a single-threaded io executor. The session, connector, saved credential and session
 * info are shared state under a read/write lock, and login, logout and reconnect take the write
 * lock. A ReconnectWorker thread, started by login or setLoginCredential, wakes when a session
 * closes or notifyReconnect is called, and logs in again with the saved credential until it is
 * stopped.
 */
package com.eltetec.client;

import android.content.Context;

import cn.pelmero.net.core.IdleStatus;
import cn.pelmero.net.core.IoConnector;
import cn.pelmero.net.core.IoHandler;
import cn.pelmero.net.core.IoSession;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.VersionPacketDecoder;
import com.syrenia.im.protocol.v2.VersionPacketEncoder;
import com.syrenia.im.protocol.v2.packets.PacketTypes;
import com.syrenia.im.protocol.v2.packets.Ping;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunction;
import com.syrenia.im.protocol.v2.packets.ext.v4.UploadFilePathPacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Handshake;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateFailed_V4;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.ClientAuthenticate_V4;
import com.syrenia.im.protocol.v2.packets.v4.FileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessages_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.syrenia.im.protocol.v2.packets.v4.SetMessageReceiverReady_V4;
import com.eltetec.client.filetransfer.DownloadFileTransfer;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.entity.Function;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.Md5Encode;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class ImConnection {
    private EltetecApplication eltetecApplication;
    private Context context;
    private ConnectionConfig config;
    private IoConnector connector;
    private IoSession session;
    /**
     * Requests waiting for a reply. sendPacketAndWait adds an entry, and the entry leaves the list
     * in one of three ways: the receiving handler removes it when its filter accepts a packet, a
     * session close removes it, or the sender removes it on failure. synchronizedList does not
     * lock its iterators, so every iteration must hold the list's own monitor, as the handler
     * does.
     */
    private List<ResponseEvent> waitingResponseEvents = Collections.synchronizedList(new ArrayList<ResponseEvent>());
    /**
     * Gets every incoming packet except offline-message batches. Dispatch runs on ioExecutor and
     * holds this list's monitor, so a thread that adds or removes a listener waits until the
     * current dispatch ends.
     */
    private List<PacketListener> incomingPacketListeners = Collections.synchronizedList(new ArrayList<PacketListener>());
    private EventListenerList<ConnectionListener> connectionListeners = new EventListenerList<ConnectionListener>();
    /**
     * True from login or setLoginCredential until logout. It means the connection should be kept
     * alive, not that a session is open, which is why isConnected also checks session.
     */
    private boolean connected;
    /**
     * Login id and plain password used by reconnect. Only logout clears it.
     */
    private Credential savedCredential;
    /**
     * Set only after authentication succeeds, and cleared whenever the session is closed or torn
     * down. sendPacket reads it to stamp the session id onto outgoing Commands.
     */
    private UserSessionInfo userSessionInfo;
    /**
     * Login holds the write lock across the whole network exchange, so readers such as isConnected
     * and sendPacket on other threads wait until login ends.
     */
    private ReentrantReadWriteLock readWriteLock;
    private Lock readLock;
    private Lock writeLock;
    private ReconnectWorker reconnectWorker;
    /**
     * Has one thread, so listener dispatch, connection events and posted tasks run one at a time,
     * in the order they were submitted.
     */
    private ExecutorService ioExecutor;
    /**
     * Becomes true once a worker exists, and notifyReconnect checks it before it touches
     * reconnectWorker. Only logout sets it back to false.
     */
    private AtomicBoolean reconnecting = new AtomicBoolean(false);

    /**
     * Both context fields hold the application context. The cast needs the application object to
     * be an EltetecApplication, or it throws ClassCastException.
     */
    public ImConnection(ConnectionConfig config, Context context) {
        this.ioExecutor = Executors.newSingleThreadExecutor();
        this.context = context.getApplicationContext();
        this.eltetecApplication = (EltetecApplication) context.getApplicationContext();
        this.config = config;
        this.readWriteLock = new ReentrantReadWriteLock();
        this.readLock = readWriteLock.readLock();
        this.writeLock = readWriteLock.writeLock();
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    public void addPacketListener(PacketListener listener) {
        incomingPacketListeners.add(listener);
    }

    public void removePacketListener(PacketListener listener) {
        incomingPacketListeners.remove(listener);
    }

    /**
     * Asks the server for a storage path with a Command request. The payload is the type byte
     * followed by the encoded FileTransferType, stored as byte-array attribute 2. Blocks for up to
     * the response timeout. Returns string attribute 1 of the reply. Returns null when the type is
     * null, when the reply has command type 2, or on any exception, including a timeout.
     */
    private String getImFilePath(final FileTransferType fileTransferType) {
        String filePath = null;
        if (fileTransferType != null) {
            PacketBuffer bodyBuffer = new PacketBuffer();
            PacketCodecContext packetCodecContext = new PacketCodecContext(config.getProtocolVersion());
            try {
                fileTransferType.encode(bodyBuffer, packetCodecContext);
                final Command cmd = new Command();
                cmd.setFrom(new PeerId(eltetecApplication.getUserPreference().getUserId()));
                cmd.setTo(new PeerId("", eltetecApplication.getUserPreference().getUserInfo().getCompanyAccountDomain()));
                cmd.setCommandType(0);
                cmd.setCommandId(160);
                PacketBuffer buffer = new PacketBuffer();
                buffer.writeByte(fileTransferType.getType());
                buffer.write(bodyBuffer.toByteArray());
                cmd.setByteArrayAttribute(2, buffer.toByteArray());
                Command ret = (Command) sendPacketAndWait(cmd, new PacketFilter() {
                    @Override
                    public boolean accept(Packet packet) {
                        if (packet instanceof Command) {
                            Command command = (Command) packet;
                            // Matches on the command id, so only the reply to this exact Command
                            // ends the wait. Other Commands that arrive meanwhile are ignored.
                            return command.getId().toString().equals(cmd.getId().toString());
                        }
                        return false;
                    }
                });
                // 命令类型 2 表示失败，此时不返回路径
                if (ret != null && ret.getCommandType() != 2) {
                    filePath = ret.getStringAttribute(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Returns null when no user is stored or when the company account is off. When it does return
     * an extension, the path inside may still be null if getImFilePath failed.
     */
    private UploadFilePathPacketExtension getUploadFilePathPacketExtension(FileTransferType fileTransferType) {
        UserInfo userInfo = eltetecApplication.getUserPreference().getUserInfo();
        if (userInfo == null) {
            return null;
        }
        if (!userInfo.isEnableCompanyAccount()) {
            return null;
        }
        UploadFilePathPacketExtension uploadFilePathPacketExtension = new UploadFilePathPacketExtension();
        uploadFilePathPacketExtension.setFilePath(getImFilePath(fileTransferType));
        uploadFilePathPacketExtension.setAccountId(userInfo.getCompanyAccountId());
        uploadFilePathPacketExtension.setUserId(userInfo.getUserId());
        uploadFilePathPacketExtension.setOther(null);
        return uploadFilePathPacketExtension;
    }

    /**
     * Attaches the path extension under key 9 when there is one, then negotiates the upload.
     * Status 1 or 2 returns an OutgoingFileTransfer. Status 200 throws FileTransferFatalException.
     * Status 100 throws FileTransferException, and any other status throws FileTransferException
     * with the number in its message, for example "(7)" for status 7.
     */
    public OutgoingFileTransfer createOutgoingFileTransfer(final NegotiateUploadFile_V4 uploadFile_v4)
            throws FileTransferException {
        // 获取企业用户通信文件存放路径
        UploadFilePathPacketExtension uploadFilePathPacketExtension = getUploadFilePathPacketExtension(uploadFile_v4.getType());
        if (uploadFilePathPacketExtension != null) {
            uploadFile_v4.getExtensions().addExtension(9, uploadFilePathPacketExtension);
        }
        NegotiateUploadFileResult_V4 result;
        try {
            result = (NegotiateUploadFileResult_V4) sendPacketAndWait(uploadFile_v4, new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    if (packet instanceof NegotiateUploadFileResult_V4) {
                        NegotiateUploadFileResult_V4 negotiateUploadFileResult_v4 =
                                (NegotiateUploadFileResult_V4) packet;
                        // Replies are matched by file id, so several uploads can negotiate at once
                        // without taking each other's results.
                        return negotiateUploadFileResult_v4.
                                getFileId().toString().equals(uploadFile_v4.getFileId().toString());
                    }

                    return false;
                }
            });
        } catch (ImException e) {
            throw new FileTransferException("与服务器协商异常");
        }

        if (result.getStatus() == 1 || result.getStatus() == 2) {
            return new OutgoingFileTransfer(uploadFile_v4, result, context);
        } else {
            if (result.getStatus() == 200) {
                throw new FileTransferFatalException("服务器内部错误，上传失败");
            } else if (result.getStatus() == 100) {
                throw new FileTransferException("上传任务已存在，不能重复上传");
            } else {
                throw new FileTransferException("上传出错 (" + result.getStatus() + ")");
            }
        }
    }

    /***
     * 将文件下载到 H5 临时目录并返回该文件；本地已有时直接返回，未连接时返回 null
     */
    public File createImFileInputStream(UUID fileId) throws IOException {
        try {
            // The cached file is named by the file id string. If a file with that name exists, it
            // is returned as is.
            File h5TempFile = new File(FileUtils.getH5TempFileDir().getAbsolutePath()
                    + File.separator + fileId.toString());
            //本地当没有相应文件时再请求服务器
            if (!h5TempFile.exists()) {
                if (isConnected()) {
                    //创建连接
                    final DownloadFileTransfer incomingFileTransfer;
                    NegotiateDownloadFile_V4 packet = new NegotiateDownloadFile_V4();
                    packet.setDownloadFileId(fileId);
                    // Each call gets a new random session id, and createIncomingFileTransfer uses
                    // it to match the server's reply.
                    packet.setSessionId(UUID.randomUUID());
                    // Offset 0 asks for the whole file from its start.
                    packet.setStartOffset(0L);
                    incomingFileTransfer = createIncomingFileTransfer(packet);
                    incomingFileTransfer.connect();
                    // The output file is created only after negotiation and connect have worked,
                    // so a failure before this point leaves no file behind.
                    FileOutputStream outputStream = new FileOutputStream(h5TempFile);
                    // Stays false if reading or writing throws. The finally block then closes the
                    // stream and deletes the partial file, so a later call does not take it as a
                    // finished cached copy.
                    boolean copied = false;
                    try {
                        ImFileInputStream inputStream = new
                                ImFileInputStream(fileId,
                                incomingFileTransfer,
                                MessageDigest.getInstance("MD5"));
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        copied = true;
                    } finally {
                        if (!copied) {
                            try {
                                outputStream.close();
                            } catch (IOException ignored) {
                            }
                            h5TempFile.delete();
                        }
                    }
                } else {
                    // Returns null when not connected and nothing is cached. A cached file is
                    // still returned while offline.
                    h5TempFile = null;
                }
            }
            return h5TempFile;
        } catch (FileTransferException e) {
            throw new IOException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Negotiates a download and matches the reply by session id. Status 1 returns a
     * DownloadFileTransfer. Statuses 100, 101 and 200 throw FileTransferFatalException. Status 102
     * throws a plain FileTransferException, and any other status throws one with the number in its
     * message.
     */
    public DownloadFileTransfer createIncomingFileTransfer(final NegotiateDownloadFile_V4 downloadFile_v4)
            throws FileTransferException {
        NegotiateDownloadFileResult_V4 result;
        try {
            result = (NegotiateDownloadFileResult_V4) sendPacketAndWait(downloadFile_v4, new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    if (packet instanceof NegotiateDownloadFileResult_V4) {
                        NegotiateDownloadFileResult_V4 negotiateDownloadFileResult_v4 =
                                (NegotiateDownloadFileResult_V4) packet;
                        return negotiateDownloadFileResult_v4.getSessionId().
                                toString().equals(downloadFile_v4.getSessionId().toString());
                    }
                    return false;
                }
            });
        } catch (ImException e) {
            throw new FileTransferException("与服务器协商异常");
        }

        if (result.getStatus() == 1) {
            return new DownloadFileTransfer(downloadFile_v4, result, context);
        } else if (result.getStatus() == 100) {
            throw new FileTransferFatalException("服务器不存在该文件，下载失败");
        } else if (result.getStatus() == 101) {
            throw new FileTransferFatalException("无效的文件下载");
        } else if (result.getStatus() == 102) {
            throw new FileTransferException("下载任务已存在，不能下载");
        } else if (result.getStatus() == 200) {
            throw new FileTransferFatalException("服务器内部错误，下载失败");
        } else {
            throw new FileTransferException("下载出错 (" + result.getStatus() + ")");
        }
    }

    /**
     * Drops the current session and session info but keeps connected, the credential and the
     * worker, so the worker can try again later. The worker uses it after a maintenance-mode
     * refusal or an ordinary failure. Errors are swallowed.
     */
    private void disconnect() {
        try {
            executeInWriteLock(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    userSessionInfo = null;
                    if (session != null) {
                        session.close(true);
                        session = null;
                        connector = null;
                    }
                    return null;
                }
            });
        } catch (ImException e) {
            return;
        }
    }

    /**
     * Does anything only while connected. It stops the worker, forgets the credential and closes
     * the session.
     */
    public void logout() {
        try {
            executeInWriteLock(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    if (connected) {
                        // connected is cleared before the session is closed. The close handler
                        // signals the worker only while connected, so this order keeps a close
                        // from starting a reconnect.
                        connected = false;
                        // Non-null here, because login and setLoginCredential both create the
                        // worker whenever they set connected to true.
                        reconnectWorker.setStop();
                        reconnectWorker = null;
                        savedCredential = null;
                        userSessionInfo = null;
                        if (session != null) {
                            session.close(true);
                            session = null;
                            connector = null;
                        }
                        reconnecting.set(false);
                    }
                    return null;
                }
            });
        } catch (ImException e) {
            return;
        }
    }


    /**
     * Runs on the same single thread as listener dispatch, so the task runs after any dispatches
     * already queued.
     */
    public void postIoTask(Runnable task) {
        ioExecutor.execute(task);
    }


    /**
     * Runs the whole login under the write lock: build the connector, connect, handshake,
     * authenticate, then store the user data. The lock is reentrant, so login can call this while
     * it already holds the lock. A nested sendPacket can also take the read lock, because a thread
     * holding the write lock may take the read lock too.
     */
    private void loginInternal(final String userId, final String password, final boolean kickout) throws ImException {

        executeInWriteLock(new Callable<Object>() {
            @Override
            public Object call() throws Exception {


                IoConnector ioConnector;
                // TLS is used when the application's ImService reports that SSL is enabled.
                // Otherwise a plain socket connector is built.
                boolean useSSL = ((EltetecApplication) context.getApplicationContext()).getImService().enableSSL();
                if (useSSL) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // An empty KeyManager array means no client certificate is offered to the
                    // server.
                    KeyManager[] keyManagers = new KeyManager[0];
                    // 使用系统默认的证书校验
                    sslContext.init(keyManagers, null, null);
                    ioConnector = new IoConnector(sslContext.getSocketFactory(), config.getServer(), config.getPort());
                } else {
                    ioConnector = new IoConnector(config.getServer(), config.getPort());
                }
                // onSessionIdle closes the session on the second read-idle event in a row, so this
                // value sets how fast a silent connection is dropped.
                ioConnector.setReadIdle(config.getIdleTimeout());
                ioConnector.setConnectionTimeout(config.getConnectionTimeout());
                ioConnector.setDecoder(new VersionPacketDecoder());
                ioConnector.setEncoder(new VersionPacketEncoder());
                ioConnector.setIoHandler(new ProtocolHandler());
                Future<IoSession> future = ioConnector.connect();
                // Blocks until the connection is made. A failure comes out as ExecutionException,
                // which executeInWriteLock wraps in ImException. That happens before the try
                // below, so no cleanup is needed.
                session = future.get();

                session.setAttribute("PROTOCOL_VERSION", VersionManager.getInstance().getVersion(config.getProtocolVersion()));
                // connector is set only after the session exists.
                connector = ioConnector;
                try {
                    session.setAttribute("PROTOCOL_VERSION",
                            VersionManager.getInstance().getVersion(config.getProtocolVersion()));
                    // Send handshake
                    Handshake handshake = new Handshake();
                    handshake.setConnectionType(0);
                    handshake.setVersion(config.getProtocolVersion());
                    // The handshake accepts any Handshake packet, and its timeout is three times
                    // the login auth wait. With a connection timeout of 10, the handshake waits
                    // 30000 ms and authentication waits 10000 ms.
                    Handshake hsp = (Handshake) sendPacketAndWait(handshake, new PacketFilter() {
                        @Override
                        public boolean accept(Packet packet) {
                            return (packet instanceof Handshake);
                        }
                    }, config.getConnectionTimeout() * 3000);
                    // A reply version of 0 means the server rejected the protocol version, and the
                    // login stops with IncompatibleProtocolException.
                    if (hsp.getVersion() == 0) {
                        throw new IncompatibleProtocolException("Unsupported protocol");
                    }
                    ClientAuthenticate_V4 clientAuth = new ClientAuthenticate_V4();


                    clientAuth.setDeviceId(config.getDeviceId());
                    clientAuth.setClientType(1);
                    clientAuth.setClientVersionCode(config.getClientVersionCode());
                    clientAuth.setClientVersionName(config.getClientVersionName());
                    clientAuth.setDeviceName(config.getDeviceName());
                    clientAuth.setDevIOSDevice(false);
                    clientAuth.setSystemVersion(config.getSystemVersion());
                    clientAuth.setDeviceOsVersion(config.getDeviceOsVersion());
                    // An explicit login passes true here and reconnect passes false.
                    clientAuth.setKickOut(kickout);
                    // When a provider is set, it reports the current network type at each login.
                    // Without one, the fixed value from config is sent.
                    if (config.getNetworkTypeProvider() != null) {
                        clientAuth.setNetworkType(config.getNetworkTypeProvider().getNetworkType());
                    } else {
                        clientAuth.setNetworkType(config.getNetworkType());
                    }

                    clientAuth.setUser(userId);
                    // The server gets the MD5 hash. The plain password is what Credential and
                    // UserInfo keep, because each reconnect hashes it again here.
                    String passMd5 = Md5Encode.encode(password);
                    clientAuth.setPassword(passMd5);

                    Packet authResult = sendPacketAndWait(clientAuth, new PacketFilter() {
                        @Override
                        public boolean accept(Packet packet) {
                            return packet instanceof AuthenticateFailed_V4 || packet instanceof AuthenticateSuccess_V4;
                        }
                    }, config.getConnectionTimeout() * 1000);
                    // Each refusal reason becomes its own exception type, and ReconnectWorker
                    // picks its action by type. For example, reason 6 becomes
                    // MaintainModeException, which makes the worker wait ten minutes. Reason 2 and
                    // unknown reasons become plain ImException, which is retried after 15 seconds.
                    if (authResult instanceof AuthenticateFailed_V4) {
                        AuthenticateFailed_V4 failed = (AuthenticateFailed_V4) authResult;
                        switch (failed.getReason()) {
                            case 0:
                                throw new InvalidUserPasswordException("User or password not valid");
                            case 1:
                                throw new UserLoggedOnAnotherDeviceException("User logged on another device");
                            case 2:
                                throw new ImException("Duplicate login");
                            case 3:
                                throw new UserLockedException("User is locked");
                            case 4:
                                throw new AccountNotActivateException("User not activate",
                                        failed.getUserId(), failed.getUserName());
                            case 5:
                                throw new OldClientVersionException("Client version not supported");
                            case 6:
                                throw new MaintainModeException("Server is under maintain");
                            default:
                                throw new ImException("Login failed");
                        }
                    }
                    // The filter accepts only failure or success packets, and failure has already
                    // thrown, so this cast holds.
                    AuthenticateSuccess_V4 success = (AuthenticateSuccess_V4) authResult;
                    // The credential is replaced only after success. A failed login with new
                    // values keeps the earlier credential for reconnects.
                    savedCredential = new Credential(userId, password);
                    userSessionInfo = new UserSessionInfo();
                    userSessionInfo.setLoginServerTime(success.getServerTime());
                    userSessionInfo.setSessionId(success.getSessionId());
                    userSessionInfo.setUserId(success.getUserId());
                    userSessionInfo.setUserName(success.getUserName());


                    // 保存服务器时间
                    EltetecApplication app = (EltetecApplication) context;
                    app.saveServerTime(success.getServerTime());

                    // 保存登录服务器
                    app.getUserPreference().setLoginSite(config.getServer() + ":" + config.getPort());

                    // 保存用户信息
                    UserInfo userInfo = new UserInfo();
                    userInfo.setLoginId(userId);
                    userInfo.setPassword(password);
                    userInfo.setUserId(success.getUserId());
                    userInfo.setUserName(success.getUserName());
                    userInfo.setMobile(success.getMobile());

                    // Copies the server's function list index by index, so the array has the same
                    // length and order.
                    Function[] functions = new Function[success.getUserFunctions().getFunctions().length];
                    for (int i = 0; i < success.getUserFunctions().getFunctions().length; i++) {
                        UserFunction userFunction = success.getUserFunctions().getFunctions()[i];
                        Function function = new Function();
                        function.setFunctionId(userFunction.getId());
                        function.setFunctionName(userFunction.getName());
                        functions[i] = function;
                    }
                    userInfo.setUserFunctions(functions);

                    userInfo.setEnableCompanyAccount(success.isEnableCompanyAccount());

                    // Company fields are filled only when the feature is on.
                    // getUploadFilePathPacketExtension checks the same flag before it reads them.
                    if (success.isEnableCompanyAccount()) {
                        userInfo.setCompanyAccountDomain(success.getCompanyAccountDomain());
                        userInfo.setCompanyAccountId(success.getCompanyAccountId());
                        userInfo.setCompanyName(success.getCompanyName());
                        userInfo.setCompanyShortName(success.getCompanyShortName());
                        userInfo.setCompanyUserId(success.getCompanyUserId());
                        userInfo.setCompanyUserName(success.getCompanyUserName());
                    }
                    app.getUserPreference().setUserInfo(userInfo);
                    // The function update goes to ioExecutor, so it does not lengthen the time
                    // login holds the write lock.
                    ioExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            app.getFunctionService().updateUserFunctions(success.getUserFunctions().getFunctions());
                        }
                    });
                    return null;
                } catch (Exception e) {
                    session.close(true);
                    session = null;
                    userSessionInfo = null;
                    throw e;
                }
            }
        });
    }

    /**
     * Needs both values. Between a dropped session and a successful reconnect, connected is still
     * true but session is null, so this returns false.
     */
    public boolean isConnected() {
        try {
            return executeInReadLock(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    return connected && session != null;
                }
            });
        } catch (ImException e) {
            return false;
        }
    }

    /**
     * Everything runs under the write lock. If loginInternal throws, connected stays as it was, no
     * worker is started and no listener is called. The onConnected callbacks run on the calling
     * thread while the lock is held, while reconnect posts them to ioExecutor.
     */
    public void login(final String userId, final String password) throws ImException {
        executeInWriteLock(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                loginInternal(userId, password, true);
                connected = true;

                reconnectWorker = new ReconnectWorker();
                reconnectWorker.setName("Reconnect worker");
                reconnectWorker.setDaemon(true);
                reconnectWorker.start();

                connectionListeners.fireListener(new EventListenerList.ListenerCallable<ConnectionListener>() {
                    @Override
                    public void call(ConnectionListener listener) {
                        listener.onConnected(ImConnection.this);
                        MyLog.print(context, "onConnected");
                    }
                });
                reconnecting.set(true);
                return null;
            }
        });
    }

    /**
     * Returns false when logout ran first, and the worker then stops. Without a saved credential
     * it throws InvalidUserPasswordException, which leads the worker to log out. Listener events
     * are posted to ioExecutor, so they run after the write lock is released. Failures are
     * rethrown so the worker can choose between retrying and stopping.
     */
    private boolean reconnect() throws ImException {
        return executeInWriteLock(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (!connected) {
                    return false;
                }
                try {
                    if (savedCredential == null) {
                        throw new InvalidUserPasswordException("Connection not logged on");
                    }
                    loginInternal(savedCredential.getLoginId(),
                            savedCredential.getPassword(), false);

                    // successful
                    ioExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            connectionListeners.fireListener(new EventListenerList.ListenerCallable<ConnectionListener>() {
                                @Override
                                public void call(ConnectionListener listener) {
                                    listener.onConnected(ImConnection.this);
                                    MyLog.print(context, "onConnected");
                                }
                            });
                        }
                    });
                } catch (final ImException e) {
                    ioExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            connectionListeners.fireListener(new EventListenerList.ListenerCallable<ConnectionListener>() {
                                @Override
                                public void call(ConnectionListener listener) {
                                    listener.onReconnectFailed(ImConnection.this, e);
                                    if (e != null && e.getMessage() != null) {
                                        MyLog.print(context, "onReconnectFailed" + e.getMessage());
                                    }
                                }
                            });
                        }
                    });
                    throw e;
                }
                return true;
            }
        });

    }

    /**
     * Tells the server the receiver is ready without an immediate fetch, then gathers
     * OfflineMessages_V4 batches. Each batch's messages are added to the list, and the filter
     * accepts only the batch whose hasMore is false, so one wait spans all batches for up to
     * 120000 ms. Listeners then get a single merged packet. For example, a batch of 50 with more
     * set, then a batch of 20 without it, gives one packet of 70. If the wait times out,
     * ResponseTimeoutException is thrown and the batches gathered so far are dropped.
     */
    public void receiveOfflineMessage() throws ImException {
        final List<OfflinePacket> list = new ArrayList<>();
        SetMessageReceiverReady_V4 setMessageReceiverReady = new SetMessageReceiverReady_V4();
        setMessageReceiverReady.setFetchOfflineMessageImmediately(false);
        sendPacketAndWait(setMessageReceiverReady, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof OfflineMessages_V4) {
                    OfflineMessages_V4 offlineMessages_v4 = (OfflineMessages_V4) packet;
                    // This filter runs on the receiving thread under the waiting list's monitor,
                    // so the list is filled from that thread.
                    for (OfflinePacket offlinePacket : offlineMessages_v4.getMessages()) {
                        list.add(offlinePacket);
                    }
                    return !offlineMessages_v4.hasMore();
                }
                return false;
            }
        }, 2L * 60 * 1000);
        // Posted to ioExecutor so the merged packet reaches listeners in order with the other
        // dispatches from that executor.
        postIoTask(new Runnable() {
            @Override
            public void run() {
                OfflineMessages_V4 msg = new OfflineMessages_V4();
                msg.setMessages(list.toArray(new OfflinePacket[list.size()]));
                msg.setMore(false);
                synchronized (incomingPacketListeners) {
                    for (PacketListener packetListener : incomingPacketListeners) {
                        packetListener.processPacket(ImConnection.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Throws ImException with "Connection closed" when there is no session. Otherwise it returns
     * the info stored at the last successful authentication.
     */
    public UserSessionInfo getUserSessionInfo() throws ImException {
        return checkConnectionAndGet(new Callable<UserSessionInfo>() {
            @Override
            public UserSessionInfo call() throws Exception {
                return userSessionInfo;
            }
        });
    }

    private <T> T checkConnectionAndGet(final Callable<T> callback) throws ImException {
        return executeInReadLock(new Callable<T>() {
            @Override
            public T call() throws Exception {
                if (session == null) {
                    throw new ImException("Connection closed");
                }
                return callback.call();
            }
        });
    }

    /**
     * The configured response timeout is multiplied by 1000 to give milliseconds, so 30 becomes
     * 30000.
     */
    public Packet sendPacketAndWait(Packet packet, PacketFilter filter) throws ImException {
        return sendPacketAndWait(packet, filter, config.getResponseTimeout() * 1000);
    }

    /**
     * Blocks until a packet accepted by the filter arrives, the session closes, or the timeout
     * passes. A timeout becomes ResponseTimeoutException. An ImException cause is rethrown as is,
     * and any other cause is wrapped. CancellationException is unchecked and is not caught here.
     */
    public Packet sendPacketAndWait(Packet packet, PacketFilter filter, long timeout)
            throws ImException {
        ResponseEvent event = new ResponseEvent();
        event.future = new PacketFuture<Packet>();
        event.filter = filter;
        // The event is registered before the packet is written, so a reply that arrives at once
        // still finds its waiter.
        waitingResponseEvents.add(event);
        boolean success = false;
        try {
            sendPacket(packet);
            Packet result = event.future.get(timeout, TimeUnit.MILLISECONDS);
            success = true;
            return result;
        } catch (InterruptedException e) {
            throw new ImException(e.getMessage(), e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ImException) {
                throw (ImException) e.getCause();
            }
            throw new ImException(e.getCause().getMessage(), e.getCause());
        } catch (TimeoutException e) {
            throw new ResponseTimeoutException(e.getMessage(), e);
        } finally {
            // On success the receiving thread has already removed the event when it matched. On
            // any failure the event is removed here, so a late reply completes nothing.
            if (!success) {
                waitingResponseEvents.remove(event);
            }
        }
    }

    public void sendPacket(final Packet packet) throws ImException {
        try {
            /*设置发送命令包的from的sessionID由login中获取*/
            if (packet != null && userSessionInfo != null) {
                if (packet instanceof Command) {
                    Command command = (Command) packet;
                    command.getFrom().setSessionId(userSessionInfo.getSessionId());
                }
            }

            // The write is done under the read lock. Many senders can write at once, but none can
            // write while login or logout holds the write lock.
            executeInReadLock(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (session == null) {
                        throw new ConnectionBrokenException("Connection not connected");
                    }
                    session.write(packet);
                    return null;
                }
            });
        } catch (ImException e) {
            throw e;
        } catch (Exception e) {
            throw new ImException(e.getMessage(), e);
        }
    }

    /**
     * Wraps any non-ImException from the callable in ImException, keeping its message and cause.
     * The lock is released even when the callable throws.
     */
    private <T> T executeInReadLock(Callable<T> callable) throws ImException {
        readLock.lock();
        try {
            return callable.call();
        } catch (Exception e) {
            if (e instanceof ImException) {
                throw (ImException) e;
            }
            throw new ImException(e.getMessage(), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same exception handling as executeInReadLock. The write lock is reentrant, so nested calls
     * on the same thread do not block.
     */
    private <T> T executeInWriteLock(Callable<T> callable) throws ImException {
        writeLock.lock();
        try {
            return callable.call();
        } catch (Exception e) {
            if (e instanceof ImException) {
                throw (ImException) e;
            }
            throw new ImException(e.getMessage(), e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Starts keep-alive without logging in now. It stores the credential, marks the connection
     * connected and starts the worker, which finds no session and calls reconnect. It does nothing
     * when already connected.
     */
    public void setLoginCredential(final String userId, final String password) {
        try {
            executeInWriteLock(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (!connected) {
                        connected = true;
                        savedCredential = new Credential(userId, password);
                        reconnectWorker = new ReconnectWorker();
                        reconnectWorker.setName("Reconnect worker");
                        reconnectWorker.setDaemon(true);
                        reconnectWorker.start();
                        reconnecting.set(true);
                    }
                    return null;
                }
            });
        } catch (ImException e) {
            // ignore exception
        }
    }

    /**
     * Reports only the keep-alive flag, so it stays true while the worker is retrying and no
     * session is open.
     */
    public boolean isStarted() {
        try {
            return executeInReadLock(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return connected;
                }
            });
        } catch (ImException e) {
            return false;
        }
    }

    /**
     * Wakes the worker so it checks the network and the session again. It does nothing before the
     * first login and while an attempt is running.
     */
    public void notifyReconnect() {
        if (reconnecting.get()) {
            reconnectWorker.signal();
        }
    }

    private class ProtocolHandler implements IoHandler {

        @Override
        public void onSessionCreated(IoSession ioSession) {
        }

        /**
         * Every received message is cast to Packet. Each waiting event whose filter accepts the
         * packet is removed and completed, so one packet can end several waits. For example, two
         * concurrent handshakes would both take the same Handshake.
         */
        @Override
        public void onMessageReceived(IoSession ioSession, Object message) {
            final Packet packet = (Packet) message;
            synchronized (waitingResponseEvents) {
                Iterator<ResponseEvent> iter = waitingResponseEvents.iterator();
                while (iter.hasNext()) {
                    ResponseEvent event = iter.next();
                    if (event.filter.accept(packet)) {
                        iter.remove();
                        event.future.processPacket(packet);
                    }
                }
            }
            // Listeners get every other packet, including packets that already answered a waiter.
            // Offline-message batches reach listeners only through the merged packet built by
            // receiveOfflineMessage.
            if (packet.getPacketType() != PacketTypes.OFFLINE_MESSAGES) {
                ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (incomingPacketListeners) {
                            for (PacketListener packetListener : incomingPacketListeners) {
                                packetListener.processPacket(ImConnection.this, packet);
                            }
                        }
                    }
                });
            }

            // A server Ping is answered with a new Ping. A send failure is only printed.
            if (message instanceof Ping) {
                try {
                    sendPacket(new Ping());
                } catch (ImException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageSent(IoSession ioSession, Object message) {
        }

        /**
         * Fails every pending wait at once, so callers get a connection-closed error instead of
         * waiting out their timeout. It then clears the session state and signals the worker if
         * still connected.
         */
        @Override
        public void onSessionClosed(IoSession ioSession) {
            Logger.i("gxLog sessionClosed() Connection closed");
            synchronized (waitingResponseEvents) {
                Iterator<ResponseEvent> iter = waitingResponseEvents.iterator();
                while (iter.hasNext()) {
                    ResponseEvent event = iter.next();
                    event.future.connectionClosed();
                    iter.remove();
                }
            }
            // onClosed fires only if a session was still set. Closes after disconnect, logout or a
            // failed login have already cleared session produce no onClosed event.
            final AtomicBoolean hadSession = new AtomicBoolean(false);
            try {
                executeInReadLock(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        hadSession.set(session != null);
                        session = null;
                        if (connector != null) {
                        }
                        connector = null;
                        userSessionInfo = null;
                        return null;
                    }
                });
            } catch (ImException e) {
                Logger.e(e.getMessage(), e);
            }
            try {
                // After logout connected is false, so a close there does not wake the worker.
                if (connected) {
                    reconnectWorker.signal();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
            if (hadSession.get()) {
                ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        connectionListeners.fireListener(new EventListenerList.ListenerCallable<ConnectionListener>() {
                            @Override
                            public void call(ConnectionListener listener) {
                                listener.onClosed(ImConnection.this);
                                MyLog.print(context, "Connection closed");
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onSessionIdle(IoSession ioSession, IdleStatus idleStatus, int idleCount) {
            if (idleStatus == IdleStatus.READ_IDLE && idleCount >= 2) {
                session.close(true);
            }
        }

        @Override
        public void onException(IoSession ioSession, Throwable throwable) {
            throwable.printStackTrace();
            Logger.e(throwable.getMessage(), throwable);
            session.close(true);
        }
    }

    /**
     * Pairs a reply filter with the future its waiting sender blocks on.
     */
    private static class ResponseEvent {
        PacketFuture<Packet> future;
        PacketFilter filter;
    }

    /**
     * A latch of one, released once by processPacket, connectionClosed or cancel, whichever comes
     * first. The type parameter is named Packet and hides the imported class, so inside this class
     * Packet is only a type variable.
     */
    private static class PacketFuture<Packet> implements Future<Packet> {
        private CountDownLatch flag = new CountDownLatch(1);
        private Packet result;
        private boolean cancelled = false;
        private boolean connectionClosed = false;

        public void processPacket(Packet packet) {
            this.result = packet;
            flag.countDown();
        }

        public void connectionClosed() {
            this.connectionClosed = true;
            flag.countDown();
        }

        public boolean isConnectionClosed() {
            return connectionClosed;
        }

        /**
         * Always returns true, even when the latch was already released.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            this.cancelled = true;
            flag.countDown();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public boolean isDone() {
            return flag.getCount() == 0;
        }

        /**
         * Treats any missing result as a closed connection, including after a cancel.
         */
        @Override
        public Packet get() throws InterruptedException, ExecutionException {
            flag.await();
            if (result == null) {
                throw new ExecutionException("Connection closed", new ConnectionBrokenException("Connection closed"));
            }
            return result;
        }

        /**
         * Checks run in this order: latch timeout, cancelled, connection closed, then missing
         * result. So a close gives ExecutionException wrapping ConnectionBrokenException, and
         * processPacket called with null gives TimeoutException.
         */
        @Override
        public Packet get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
                TimeoutException {
            if (!flag.await(timeout, unit)) {
                throw new TimeoutException("Operation time out");
            }
            if (cancelled) {
                throw new CancellationException("Operation cancelled");
            }
            if (connectionClosed) {
                throw new ExecutionException("Connection closed", new ConnectionBrokenException("Connection closed"));
            }
            if (result == null) {
                throw new TimeoutException("Operation time out");
            }
            return result;
        }
    }

    /**
     * Holds its own monitor for the whole loop. wait releases the monitor, which lets signal and
     * setStop notify it. With no network, or with a live connection, it waits with no time limit.
     * Otherwise it tries to reconnect.
     */
    private class ReconnectWorker extends Thread {
        private boolean stopped = false;
        /**
         * True during an attempt, so signal returns at once instead of blocking on the monitor,
         * which the worker holds for the whole attempt.
         */
        private AtomicBoolean working = new AtomicBoolean(false);

        /**
         * Interrupts are swallowed, and the loop simply checks its state again.
         */
        private void waitFor() {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        private void waitFor(long timeout) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                while (!stopped) {
                    // Waits with no timeout, so only notifyReconnect, a session close or setStop
                    // makes it check the network again.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Logger.i("Network unavailable. try again after network available");
                        MyLog.print(context, "Network unavailable. try again after network available");
                        waitFor();
                    } else if (!isConnected()) {
                        working.set(true);
                        try {
                            Logger.i("Trying reconnect");
                            MyLog.print(context, "Trying reconnect");
                            // false means logout ran first, so the loop ends.
                            if (reconnect()) {
                                // After a reconnect, asks the server to push offline messages at
                                // once, unlike receiveOfflineMessage.
                                SetMessageReceiverReady_V4 packet = new SetMessageReceiverReady_V4();
                                packet.setFetchOfflineMessageImmediately(true);
                                sendPacket(packet);
                                Logger.i("Reconnect success");
                                MyLog.print(context, "Reconnect success");
                            } else {
                                stopped = true;
                            }
                            working.set(false);
                        } catch (InvalidUserPasswordException e) {
                            stopped = true;
                            working.set(false);
                            logout();
                        } catch (AccountNotActivateException e) {
                            stopped = true;
                            working.set(false);
                            logout();
                        } catch (OldClientVersionException e) {
                            stopped = true;
                            working.set(false);
                            logout();
                        } catch (UserLockedException e) {
                            working.set(false);
                            stopped = true;
                            logout();
                        } catch (MaintainModeException e) {
                            working.set(false);
                            disconnect();
                            Logger.i("Server under maintain mode, try again after 10 minutes");
                            MyLog.print(context, "Server under maintain mode, try again after 10 minutes");
                            waitFor(600000);
                        } catch (UserLoggedOnAnotherDeviceException e) {
                            working.set(false);
                            stopped = true;
                            logout();
                        } catch (Exception e) {
                            working.set(false);
                            disconnect();
                            Logger.i("Could not connect to server, try again after 15 seconds");
                            MyLog.print(context, "Could not connect to server, try again after 15 seconds");
                            waitFor(15000);
                        }
                    } else {
                        // While connected, sleeps until a session close or notifyReconnect signals
                        // it.
                        waitFor();
                    }
                }
                Logger.i("Exiting reconnect worker");
                MyLog.print(context, "Exiting reconnect worker");
            }
        }

        /**
         * notifyAll wakes a waiting loop so it sees stopped and exits.
         */
        public void setStop() {
            synchronized (this) {
                stopped = true;
                notifyAll();
            }
        }

        /**
         * notifyAll wakes every kind of wait, so a signal also cuts short the 15-second and
         * 10-minute delays.
         */
        public void signal() {
            if (working.get()) {
                return;
            }
            synchronized (this) {
                notifyAll();
            }
        }

    }

    /**
     * Login id and password exactly as passed in, kept so reconnect can log in again.
     */
    private static class Credential {
        private String loginId;
        private String password;

        private Credential(String loginId, String password) {
            this.loginId = loginId;
            this.password = password;
        }

        public String getLoginId() {
            return loginId;
        }

        public String getPassword() {
            return password;
        }

    }
}
