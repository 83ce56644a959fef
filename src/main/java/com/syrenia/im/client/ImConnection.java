/*
 * Maintains one client connection to an IM server over Apache MINA. connect opens the socket and
 * exchanges a Handshake, login sends ClientAuthenticate and stores the session details, and later
 * calls send packets or ask the server to start file transfers. Request/response exchanges go
 * through sendPacketAndWait, which registers a filter and future before sending. The handler
 * thread completes matching futures in messageReceived, or fails them all in sessionClosed. One
 * read/write lock guards session, connector, flags and credentials. Calls run in the order
 * connect, login, readyToReceiveMessages; reconnect repeats connect and login with the stored
 * credentials.
 */
package com.syrenia.im.client;

import com.syrenia.im.client.filetransfer.FileTransferException;
import com.syrenia.im.client.filetransfer.IncomingFileTransfer;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.client.filetransfer.ProxyConnection;
import com.syrenia.im.protocol.PacketCodecFactory;
import com.syrenia.im.protocol.packet.AuthenticateFailed;
import com.syrenia.im.protocol.packet.AuthenticateSuccess;
import com.syrenia.im.protocol.packet.ClientAuthenticate;
import com.syrenia.im.protocol.packet.ClientInfoPacketExtension;
import com.syrenia.im.protocol.packet.DeviceIdPacketExtension;
import com.syrenia.im.protocol.packet.Handshake;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.Ping;
import com.syrenia.im.protocol.packet.ProviderManager;
import com.syrenia.im.protocol.packet.ReconnectPacketExtension;
import com.syrenia.im.protocol.packet.SetMessageReceiverReady;
import com.syrenia.im.protocol.packet.StartDownloadFileTransfer;
import com.syrenia.im.protocol.packet.StartDownloadFileTransferResult;
import com.syrenia.im.protocol.packet.StartUploadFileTransfer;
import com.syrenia.im.protocol.packet.StartUploadFileTransferResult;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ImConnection
{
    /**
     * Created fresh by every connect and disposed on close; null before the first connect and
     * after the session closes.
     */
    private NioSocketConnector connector;

    /**
     * Non-null only between a successful connect and sessionClosed; sendPacket refuses to write
     * while it is null.
     */
    private IoSession session;

    private boolean connected = false;

    /**
     * Set by login and setTryLogin and cleared only by logout; reconnect requires it, and the idle
     * handler only drops connections that have it set.
     */
    private boolean authenticated = false;

    private String user;

    /**
     * The login name and password are kept so that reconnect can repeat login without the caller.
     */
    private String loginId;

    private String password;

    /**
     * Server session id from the last AuthenticateSuccess; while it is non-empty, login sends it
     * back in a ReconnectPacketExtension.
     */
    private String sessionId=null;

    /**
     * Both locks come from one ReentrantReadWriteLock made in the constructor. The write lock is
     * reentrant, and its holder may also take the read lock, which lets reconnect call connect and
     * login, and lets connect call sendPacket, while the write lock is already held.
     */
    private ReentrantReadWriteLock.ReadLock readLock = null;

    private ReentrantReadWriteLock.WriteLock writeLock = null;

    /**
     * Pending request/response pairs. The list is synchronized for single adds, but every
     * iteration locks it explicitly. It is not guarded by the read/write lock, so replies can
     * still complete waiters while connect or reconnect hold the write lock.
     */
    private List<ResponseEvent> waitResponseCmds = Collections.synchronizedList(new ArrayList<ResponseEvent>());

    private List<PacketListener> incomingPacketListeners = Collections.synchronizedList(new ArrayList<PacketListener>());

    private List<ConnectionListener> connectionListeners = Collections.synchronizedList(new ArrayList<ConnectionListener>());

    /**
     * Pairs the predicate that picks a reply with the future its waiter blocks on.
     */
    private static class ResponseEvent
    {
        PacketFilter filter;
        PacketFuture<Packet> future;
    }

    /**
     * One-shot future completed by a reply, a cancel or a closed connection, whichever counts the
     * latch down first. The type parameter named Packet hides the imported Packet class inside
     * this class.
     */
    private static class PacketFuture<Packet> implements Future<Packet>
    {
        private Packet result;

        private CountDownLatch flag = new CountDownLatch(1);

        private boolean cancelled = false;

        private boolean connectionClosed = false;

        /**
         * Called from the handler thread; counting the latch down makes the stored result visible
         * to the waiting thread.
         */
        public void processPacket(Packet packet)
        {
            this.result = packet;
            flag.countDown();
        }

        public void connectionClosed()
        {
            this.connectionClosed = true;
            this.flag.countDown();
        }

        public boolean isConnectionClosed()
        {
            return this.connectionClosed;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning)
        {
            this.cancelled = true;
            flag.countDown();
            return true;
        }

        @Override
        public boolean isCancelled()
        {
            return this.cancelled;
        }

        @Override
        public boolean isDone()
        {
            return this.flag.getCount() == 0;
        }

        @Override
        public Packet get() throws InterruptedException, ExecutionException
        {
            flag.await();
            if (this.result == null)
                throw new ExecutionException("Connection closed", new ImException("Connection closed"));
            return result;
        }

        /**
         * After the wait returns, a null result is classified by the flags: cancel wins over
         * connection close, and with neither set the wait ran out of time. For example, a 5000 ms
         * wait with no reply ends in TimeoutException.
         */
        @Override
        public Packet get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException
        {
            flag.await(timeout, unit);
            if (this.result == null)
            {
                if (this.cancelled)
                    throw new CancellationException("Operation cancelled");
                else if (connectionClosed)
                    throw new ExecutionException("Connection closed", new ImException("Connection closed"));
                else
                    throw new TimeoutException("Operation time out");
            }
            return result;
        }
    }

    private ConnectionConfig config;

    /**
     * MINA callbacks for the session; they run on MINA's I/O threads, not on the caller's thread.
     */
    private class ProtocolHandler extends IoHandlerAdapter
    {
        @Override
        public void sessionCreated(IoSession session) throws Exception
        {
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception
        {
        }

        /**
         * Fails every pending waiter first, so threads in sendPacketAndWait wake with a
         * connection-closed error instead of waiting out their timeout. It then clears the
         * connection state and tells the connection listeners.
         */
        @Override
        public void sessionClosed(IoSession session) throws Exception
        {
            synchronized (waitResponseCmds)
            {
                Iterator<ResponseEvent> iter = waitResponseCmds.iterator();
                while (iter.hasNext())
                {
                    ResponseEvent next = iter.next();
                    next.future.connectionClosed();
                    iter.remove();
                }
            }

            clearResourceOnClose();

            synchronized (connectionListeners)
            {
                for (ConnectionListener listener : connectionListeners)
                {
                    listener.connectionClosed(ImConnection.this);
                }
            }
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception
        {
            // Drop an authenticated connection after two consecutive reader-idle periods
            if (status == IdleStatus.READER_IDLE)
            {
                // Example: with an idle timeout of 30 (MINA counts idle time in seconds), the
                // event fires after 30 idle seconds with count 1 and again after 60 with count 2,
                // and only the second one closes the session. Unauthenticated connections are
                // never closed here.
                if (ImConnection.this.isAuthenticated()
                        && session.getIdleCount(status) >= 2)
                    session.close(true);
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception
        {
            // Closing the session makes MINA call sessionClosed, which does the cleanup.
            cause.printStackTrace();
            session.close(true);
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception
        {
            // The cast assumes the codec filter installed in connect only produces Packet objects.
            Packet packet = (Packet) message;
            // One packet may satisfy several waiters; each match is removed and completed before
            // the listeners see the packet.
            synchronized (waitResponseCmds)
            {
                Iterator<ResponseEvent> iter = waitResponseCmds.iterator();
                while (iter.hasNext())
                {
                    ResponseEvent next = iter.next();
                    if (next.filter.accept(packet))
                    {
                        iter.remove();
                        next.future.processPacket(packet);
                    }
                }
            }

            synchronized (incomingPacketListeners)
            {
                // Listeners run on the I/O thread for every packet, including packets already
                // handed to a waiter.
                for (PacketListener l : incomingPacketListeners)
                {
                    l.processPacket(ImConnection.this, packet);
                }
            }

            // Answer pings and acknowledge received messages and receipts
            if (message instanceof Ping)
            {
                // A server Ping is echoed with a new Ping.
                sendPacket(new Ping());
            }
            else if (message instanceof com.syrenia.im.protocol.packet.Message)
            {
                // Each incoming Message is acknowledged to the server with a success receipt.
                MessageReceipt r = MessageReceipt.createReceipt((Message) message,
                        MessageReceipt.WAY_CLIENT_TO_SERVER, MessageReceipt.STATUS_SUCCESS);
                sendPacket(r);
            }
            else if (message instanceof MessageReceipt)
            {
                MessageReceipt mr=(MessageReceipt)message;
                // Only client-to-client receipts get a confirmation reply; receipts of other ways
                // reach the listeners only.
                if(mr.getWay()== MessageReceipt.WAY_CLIENT_TO_CLIENT)
                {
                    MessageReceipt r = MessageReceipt.createReceipt(mr.getMessageId(),
                            MessageReceipt.WAY_CLIENT_TO_CLIENT_CONFIRM, MessageReceipt.STATUS_SUCCESS);
                    sendPacket(r);
                }
            }
        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception
        {
            super.messageSent(session, message);
        }
    }

    /**
     * Only stores the config and builds the locks; no connection is made until connect.
     */
    public ImConnection(ConnectionConfig config)
    {
        this.config = config;

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    public void addConnectionListener(ConnectionListener listener)
    {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener)
    {
        connectionListeners.remove(listener);
    }

    public void addIncomingPacketListener(PacketListener listener)
    {
        incomingPacketListeners.add(listener);
    }

    public void removeIncomingPacketListener(PacketListener listener)
    {
        incomingPacketListeners.remove(listener);
    }

    /**
     * Asks the server, through sendPacketAndWait, to start a download, then opens the proxy
     * connection the reply names. The filter matches the StartDownloadFileTransferResult by the
     * caller's session id, so replies for other transfers are ignored.
     */
    public IncomingFileTransfer createIncomingFileTransfer(final UUID sessionId, PeerId target,
                                                           final UUID fileId, long startTransferOffset) throws ImException
    {
        StartDownloadFileTransfer sdf = new StartDownloadFileTransfer();
        sdf.setFrom(new PeerId(getUser()));
        sdf.setTo(target);
        sdf.setRequestFileId(fileId);
        sdf.setSessionId(sessionId);

        try
        {
            Packet packet = sendPacketAndWait(sdf, new PacketFilter()
            {
                @Override
                public boolean accept(Packet packet)
                {
                    boolean equals = false;
                    if(packet instanceof StartDownloadFileTransferResult)
                    {
                        StartDownloadFileTransferResult result=(StartDownloadFileTransferResult)packet;
                        equals=result.getSessionId().equals(sessionId);
                    }
                    return equals;
                }
            });
            StartDownloadFileTransferResult result = (StartDownloadFileTransferResult) packet;

            // A refusal raises FileTransferException before any proxy connection is made.
            if(!result.isAccept())
                throw new FileTransferException("File downloading is refused by server");

            ProxyConnection proxy = new ProxyConnection(result.getProxyHost(), result.getProxyPort());
            // The proxy is told how many bytes remain: for a 1000-byte file resumed at offset 400,
            // it expects 600.
            proxy.connect(result.getSessionId(), true, result.getFileSize() - startTransferOffset);

            IncomingFileTransfer ift = new IncomingFileTransfer(proxy, this, target, sessionId, fileId,
                    result.getFileName(), result.getFileSize(), startTransferOffset, result.getMimeType(),
                    result.getHash());
            return ift;
        }
        catch (ImException e)
        {
            throw e;
        }
    }

    public OutgoingFileTransfer createOutgoingFileTransfer(PeerId target, PeerId receiver, String fileName,
                                                           long fileSize, String mimeType, byte[] fileHash) throws ImException
    {
        return createOutgoingFileTransfer(target, receiver, fileName, fileSize, mimeType, fileHash, null);
    }

    /**
     * Passing oldSessionId reuses that id and sets the relay flag in the request; without it, a
     * random id is created. The reply is matched by that id.
     */
    public OutgoingFileTransfer createOutgoingFileTransfer(PeerId target, PeerId receiver, String fileName,
                                                        long fileSize, String mimeType, byte[] fileHash, UUID oldSessionId) throws ImException
    {
        boolean replayTransfer = false;
        if (oldSessionId != null)
        {
            replayTransfer = true;
        }

        final UUID sessionId;
        if(oldSessionId!=null)
            sessionId=oldSessionId;
        else
            sessionId=UUID.randomUUID();
        StartUploadFileTransfer sft = new StartUploadFileTransfer();
        sft.setFrom(new PeerId(getUser()));
        sft.setTo(target);
        sft.setReceiver(receiver);
        sft.setFileName(fileName);
        sft.setFileSize(fileSize);
        sft.setHash(fileHash);
        sft.setMimeType(mimeType);
        sft.setRelayTransfer(replayTransfer);
        sft.setSessionId(sessionId);

        try
        {
            Packet packet = sendPacketAndWait(sft, new PacketFilter()
            {
                @Override
                public boolean accept(Packet packet)
                {
                    boolean b=false;
                    if(packet instanceof StartUploadFileTransferResult)
                    {
                        StartUploadFileTransferResult result=(StartUploadFileTransferResult)packet;
                        b=result.getSessionId().equals(sessionId);
                    }
                    return b;
                }
            });
            StartUploadFileTransferResult result = (StartUploadFileTransferResult) packet;
            // A negative start offset means the reply refuses the upload; otherwise the transfer
            // begins at that offset.
            if (result.getStartOffset() < 0)
                throw new FileTransferException("Can not start file transfer");

            ProxyConnection proxy = new ProxyConnection(result.getProxyHost(), result.getProxyPort());
            // The upload side passes false and 0 to the proxy, unlike the download side, which
            // passes true and the remaining byte count.
            proxy.connect(result.getSessionId(), false, 0);

            OutgoingFileTransfer oft = new OutgoingFileTransfer(proxy, sessionId, fileName, fileSize, result.getStartOffset(), mimeType, fileHash);
            return oft;
        }
        catch (ImException e)
        {
            throw e;
        }
    }

    /**
     * Reads the flag under the read lock; a failure is printed and reported as false.
     */
    public boolean isAuthenticated()
    {
        boolean b = false;
        try
        {
            b = executeInReadLock(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    return authenticated;
                }
            });
        }
        catch (ImException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    public boolean isConnected()
    {
        boolean b = false;
        try
        {
            b = executeInReadLock(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    return connected;
                }
            });
        }
        catch (ImException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Returns the user id from the last AuthenticateSuccess, or null before login or on failure.
     */
    public String getUser()
    {
        String user = null;
        try
        {
            user = executeInReadLock(new Callable<String>()
            {
                @Override
                public String call() throws Exception
                {
                    return ImConnection.this.user;
                }
            });
        }
        catch (ImException e)
        {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Fails with ImException unless authenticated. The check and the send happen under one read
     * lock, so logout cannot clear the flag in between.
     */
    public void readyToReceiveMessages() throws ImException
    {
        executeInReadLock(new Callable<String>()
        {

            @Override
            public String call() throws Exception
            {
                if (!authenticated)
                    throw new ImException("Connection not authenticated");

                sendPacket(new SetMessageReceiverReady());

                return null;
            }
        });
    }

    /**
     * Returns the server session id as a string, or null before the first successful login.
     */
    public String getSessionId()
    {
        String sessionId = null;
        try
        {
            sessionId = executeInReadLock(new Callable<String>()
            {
                @Override
                public String call() throws Exception
                {
                    return ImConnection.this.sessionId;
                }
            });
        }
        catch (ImException e)
        {
            e.printStackTrace();
        }

        return sessionId;
    }

    /**
     * Runs the callable under the read lock, passing ImException through and wrapping any other
     * exception in one; the lock is released in every case.
     */
    private <T> T executeInReadLock(Callable<T> callable) throws ImException
    {
        this.readLock.lock();
        try
        {
            return callable.call();
        }
        catch (ImException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ImException(e.getMessage(), e);
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    /**
     * Works like executeInReadLock but is exclusive; it is used for every change to the connection
     * state.
     */
    private <T> T executeInWriteLock(Callable<T> callable) throws ImException
    {
        this.writeLock.lock();
        try
        {
            return callable.call();
        }
        catch (ImException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ImException(e.getMessage(), e);
        }
        finally
        {
            this.writeLock.unlock();
        }
    }

    /**
     * Closes the session and disposes the connector but keeps authenticated and the credentials,
     * so reconnect can log in again. Closing the session triggers sessionClosed, which resets
     * connector, session and connected.
     */
    public void disconnect() throws ImException
    {
        executeInWriteLock(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                if (session != null)
                    session.close(true);
                if (connector != null)
                    connector.dispose();
                return null;
            }
        });
    }

    /**
     * Works like disconnect, but clears authenticated first, so a later reconnect is refused until
     * login or setTryLogin runs.
     */
    public void logout() throws ImException
    {
        executeInWriteLock(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {
                authenticated = false;
                if (session != null)
                    session.close(true);
                if (connector != null)
                    connector.dispose();
                return null;
            }
        });
    }

    /**
     * Called from sessionClosed; errors are printed, not thrown, because no caller is there to
     * receive them.
     */
    private void clearResourceOnClose()
    {
        try
        {
            executeInWriteLock(new Callable<Object>()
            {

                @Override
                public Object call() throws Exception
                {
                    connector.dispose();
                    connector = null;
                    session = null;
                    connected = false;

                    return null;
                }
            });
        }
        catch (ImException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the credentials and marks the connection authenticated without contacting the server,
     * so reconnect will connect and log in with them.
     */
    public void setTryLogin(final String user, final String password) throws ImException
    {
        executeInWriteLock(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {
                ImConnection.this.loginId = user;
                ImConnection.this.password = password;
                authenticated = true;

                return null;
            }
        });
    }

    /**
     * Refuses when already connected or never authenticated; connect and login then run while this
     * thread still holds the write lock.
     */
    public void reconnect() throws ImException
    {
        executeInWriteLock(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {
                if (connected)
                    throw new ImException("Already connected, could not reconnect");
                if (!authenticated)
                    throw new ImException("Connection was not authenticated, try login");

                ImConnection.this.connect();

                ImConnection.this.login(loginId, password);

                return null;
            }
        });
    }

    /**
     * Opens the socket, installs the codec and handler, and completes the Handshake exchange, all
     * under the write lock.
     */
    public void connect() throws ImException
    {
        executeInWriteLock(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {
                NioSocketConnector connector = new NioSocketConnector();

                // Connect attempts give up after 30000 ms; the reader idle time comes from the
                // config and drives sessionIdle.
                connector.setConnectTimeoutMillis(30000);
                connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, config.getIdleTimeout());
                connector.setHandler(new ProtocolHandler());

                DefaultIoFilterChainBuilder chain = connector.getFilterChain();
                chain.addLast("protocol", new ProtocolCodecFilter(new PacketCodecFactory()));


                ConnectFuture cf = connector.connect(new InetSocketAddress(config.getServer(), config.getPort()));
                // Blocks until the attempt finishes. On failure, the new connector is disposed and
                // the cause, if any, is wrapped in ImException.
                cf.awaitUninterruptibly();
                if (!cf.isConnected())
                {
                    Throwable t = cf.getException();
                    connector.dispose();
                    if (t != null)
                        throw new ImException(t.getMessage(), t);
                    else
                        throw new ImException("Connect failed");
                }

                IoSession session = cf.getSession();
                // State is published before the handshake because sendPacket refuses to write
                // while session is null.
                ImConnection.this.connector = connector;
                ImConnection.this.session = session;
                ImConnection.this.connected = true;

                Handshake handshake = new Handshake();
                handshake.setVersion(Handshake.VERSION);
                handshake.setConnectionType(Handshake.CON_TYPE_CLIENT);
                if (config.getDeviceId() != null)
                {
                    DeviceIdPacketExtension deviceIdPacketExtension = new DeviceIdPacketExtension();
                    deviceIdPacketExtension.setDeviceId(config.getDeviceId());
                    // The device id is added as extension 4 only when the config has one.
                    handshake.getPacketExtensions().addExtension(4,
                            deviceIdPacketExtension);
                }
                Handshake ret = null;
                try
                {
                    ret = (Handshake) sendPacketAndWait(handshake, new PacketFilter()
                    {
                        @Override
                        public boolean accept(Packet packet)
                        {
                            return packet instanceof Handshake;
                        }
                    });
                    // A reply with version 0 means the server rejected the protocol version.
                    if (ret.getVersion() == 0)
                        throw new IncompatibleProtocolException("Incompatible protocol version");
                }
                catch (Exception e)
                {
                    // Any failure, including a handshake timeout, closes the session;
                    // sessionClosed then resets the shared state.
                    session.close(true);

                    throw e;
                }

                return null;
            }
        });
    }

    /**
     * Writes under the read lock so that no concurrent connect, disconnect or close can swap the
     * session mid-call. The write is queued by MINA and not awaited.
     */
    public void sendPacket(final Packet packet) throws ImException
    {
        try
        {
            executeInReadLock(new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    if (session == null)
                        throw new ImException("Connection not connected");

                    session.write(packet);
                    return null;
                }
            });
        }
        catch (ImException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ImException(e.getMessage(), e);
        }
    }

    /**
     * Uses the config's packet response timeout, in milliseconds.
     */
    public Packet sendPacketAndWait(final Packet packet, PacketFilter filter) throws ImException
    {
        return sendPacketAndWait(packet, filter, config.getPacketResponseTimeout());
    }

    /**
     * Registering the event before sending means a reply that arrives at once still finds its
     * waiter. Interrupts become ImException, errors from get are unwrapped to their ImException
     * cause, and timeouts become ConnectionTimeoutException; a cancel surfaces as the unchecked
     * CancellationException.
     */
    public Packet sendPacketAndWait(final Packet packet, PacketFilter filter, long timeout) throws ImException
    {
        ResponseEvent event = new ResponseEvent();
        event.future = new PacketFuture<Packet>();
        event.filter = filter;

        waitResponseCmds.add(event);

        sendPacket(packet);

        try
        {
            Packet result = event.future.get(timeout, TimeUnit.MILLISECONDS);

            return result;
        }
        catch (InterruptedException e)
        {
            throw new ImException(e.getMessage(), e);
        }
        catch (ExecutionException e)
        {
            if (e.getCause() instanceof ImException)
                throw (ImException) e.getCause();

            throw new ImException(e.getCause().getMessage(), e.getCause());
        }
        catch (TimeoutException e)
        {
            throw new ConnectionTimeoutException(e.getMessage(), e);
        }

    }

    public void login(final String user, final String password) throws ImException
    {
        ClientAuthenticate auth = new ClientAuthenticate();
        auth.setClientType(config.getClientType());
        auth.setClientVersion(config.getClientVersion());
        auth.setUser(user);
        auth.setPassword(password);
        // A stored session id from an earlier login is sent back as extension 2, the id registered
        // in the static block.
        if (this.sessionId != null && this.sessionId.length() > 0)
        {
            ReconnectPacketExtension extension = new ReconnectPacketExtension();
            extension.setSessionId(UUID.fromString(this.sessionId));
            auth.getPacketExtensions().addExtension(2, extension);
        }

        // Client information is added as extension 5 when any of its four config values is set;
        // unset values are passed as null.
        if (config.getClientVersionCode() != null || config.getDeviceName() != null
                || config.getDeviceOsVersion() != null || config.getSystemVersion() != null)
        {
            ClientInfoPacketExtension extension = new ClientInfoPacketExtension();
            extension.setClientVersion(config.getClientVersionCode());
            extension.setDeviceName(config.getDeviceName());
            extension.setDeviceOsVersion(config.getDeviceOsVersion());
            extension.setSystemVersion(config.getSystemVersion());
            auth.getPacketExtensions().addExtension(5, extension);
        }
        Packet p = sendPacketAndWait(auth, new PacketFilter()
        {
            @Override
            public boolean accept(Packet packet)
            {
                return (packet instanceof AuthenticateFailed) ||
                        (packet instanceof AuthenticateSuccess);
            }
        });

        // Each failure reason maps to an exception. Wrong credentials and security control give
        // LoginFailedException, and a session conflict gives DuplicateLoginException. REASON_OTHER
        // gives a plain ImException without the packet, and any other reason gives
        // LoginFailedException.
        if (p instanceof AuthenticateFailed)
        {
            AuthenticateFailed failed = (AuthenticateFailed) p;
            if (failed.getReason() == AuthenticateFailed.REASON_USER_OR_PASSWORD_VALID)
                throw new LoginFailedException("用户或密码不正确", failed);
            else if (failed.getReason() == AuthenticateFailed.REASON_SESSION_CONFLICT)
                throw new DuplicateLoginException("在其他终端登录了系统，不允许重复登录", failed);
            else if (failed.getReason() == AuthenticateFailed.REASON_SECURITY_CONTROL)
                throw new LoginFailedException("账号受到了安全限制，不允许登录", failed);
            else if(failed.getReason()==AuthenticateFailed.REASON_OTHER)
                throw new ImException("登录失败");
            else
                throw new LoginFailedException("登录失败", failed);
        }
        
        final AuthenticateSuccess success = (AuthenticateSuccess) p;

        // State is updated only after success. The user field becomes the id the server returns,
        // while loginId keeps the name given here for reconnect.
        executeInWriteLock(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                sessionId = success.getSessionId().toString();
                ImConnection.this.user = success.getUserId();

                ImConnection.this.loginId = user;
                ImConnection.this.password = password;

                authenticated = true;

                return null;
            }
        });
    }

    /**
     * Registers ReconnectPacketExtension under id 2 with the ProviderManager once, when the class
     * loads.
     */
    static
    {
        ProviderManager.getInstance().registerPacketExtension(
                2,
                ReconnectPacketExtension.class);
    }
}
