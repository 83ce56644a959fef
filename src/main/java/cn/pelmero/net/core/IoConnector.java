/*
 * Opens a TCP connection on a background daemon thread and hands back a Future that completes with
 * a started IoSession. connect() creates an unconnected socket from the factory. The thread
 * connects it, with a timeout in seconds if one is set, and builds the session from the encoder,
 * decoder, handler and idle settings. It then passes either the session or the IOException to
 * ConnectionFuture. ConnectionFuture keeps one terminal state (result, exception or cancel) under
 * a single lock, and the first one set wins. The thread reads the configuration fields when it
 * runs, so they should be set before connect() is called.
 */
package cn.pelmero.net.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

/**
 * 连接器
 */
public class IoConnector {

    /**
     * TCP连接的目的主机
     */
    private String host;

    /**
     * TCP连接的目的主机的端口号
     */
    private int port;

    /**
     * 用来创建TCP Socket的套接字工厂
     */
    private SocketFactory socketFactory;

    /**
     * 建立TCP连接的超时时限，单位为秒
     */
    private int connectionTimeout;

    /**
     * 协议编码器
     */
    private ProtocolEncoder encoder;

    /**
     * 协议解码器
     */
    private ProtocolDecoder decoder;

    /**
     * IO消息处理器
     */
    private IoHandler ioHandler;

    /**
     * Idle thresholds passed unchanged to each IoSession, which treats them as milliseconds; a
     * value of 0 or less turns that kind of idle check off.
     */
    private long readIdle;
    private long writeIdle;
    private long bothIdle;

    /**
     * The factory decides the socket type; an SSL socket factory yields an SSLSocket, which
     * IoSession.isSecure reports. connectionTimeout starts at 0, meaning the untimed connect.
     */
    public IoConnector(SocketFactory socketFactory, String host, int port) {
        this.socketFactory = socketFactory;
        this.host = host;
        this.port = port;
    }

    public IoConnector(String host, int port) {
        this(SocketFactory.getDefault(), host, port);
    }

    public ProtocolEncoder getEncoder() {
        return encoder;
    }

    public void setEncoder(ProtocolEncoder encoder) {
        this.encoder = encoder;
    }

    public ProtocolDecoder getDecoder() {
        return decoder;
    }

    public void setDecoder(ProtocolDecoder decoder) {
        this.decoder = decoder;
    }

    public IoHandler getIoHandler() {
        return ioHandler;
    }

    public void setIoHandler(IoHandler ioHandler) {
        this.ioHandler = ioHandler;
    }

    public long getReadIdle() {
        return readIdle;
    }

    public void setReadIdle(long readIdle) {
        this.readIdle = readIdle;
    }

    public long getWriteIdle() {
        return writeIdle;
    }

    public void setWriteIdle(long writeIdle) {
        this.writeIdle = writeIdle;
    }

    public long getBothIdle() {
        return bothIdle;
    }

    public void setBothIdle(long bothIdle) {
        this.bothIdle = bothIdle;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Seconds; 0 or less makes the connect thread use the untimed socket connect.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * 连接指定的远程主机，将会产生一个{@link Socket}实例，并使用它作为底层传输通道。
     * 连接的结果不会立即返回，而是由{@link Future}将结果返回。
     *
     * @return 返回一个{@link Future}实例，达到连接目的，或者撤销了连接
     */
    public Future<IoSession> connect() throws Exception {
        // The socket is created unconnected here so the future can hold it and close it on cancel
        // before the connect finishes.
        final Socket socket = socketFactory.createSocket();
        ConnectionFuture future = new ConnectionFuture(socket);

        Thread connectThread = new Thread("Connect Thread") {
            @Override
            public void run() {
                try {
                    // Example: a timeout of 5 becomes 5000 ms; a connect that takes longer throws
                    // SocketTimeoutException, which get(timeout, unit) reports as
                    // TimeoutException.
                    if (connectionTimeout > 0) {
                        // 按秒设置，socket.connect需要的是毫秒
                        socket.connect(new InetSocketAddress(host, port),
                                connectionTimeout * 1000);
                    } else {
                        socket.connect(new InetSocketAddress(host, port));
                    }
                    // 连接成功
                    IoSession session = new IoSession(socket, encoder,
                            decoder, ioHandler, readIdle, writeIdle, bothIdle);
                    // setResult starts the session only if the future is still open; otherwise it
                    // closes the socket and the session is dropped unstarted.
                    future.setResult(session);
                } catch (IOException e) {
                    // Also receives an IOException thrown by the IoSession constructor while it
                    // opens the socket streams.
                    future.setException(e);
                }
            }
        };
        // Daemon, so a pending connect does not keep the JVM alive.
        connectThread.setDaemon(true);
        connectThread.start();
        // Returns at once; the caller blocks in get() when it needs the session.
        return future;
    }

    /**
     * 内部类，Future接口的具体实现，等待连接建立
     */
    class ConnectionFuture implements Future<IoSession> {

        /**
         * Three terminal markers; once any of cancel, exception or result is set, the setters
         * leave the state alone. All are read and written only under lock, and condition is
         * signalled on each change.
         */
        private boolean cancel;
        private Throwable exception;
        private IoSession result;
        private Socket socket;
        private Lock lock;
        private Condition condition;

        ConnectionFuture(Socket socket) {
            this.socket = socket;
            lock = new ReentrantLock();
            condition = lock.newCondition();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Closing the socket makes a connect still running on the connect thread fail; its
            // later setException call is ignored because cancel is already true. Returns false if
            // the future had already finished or been cancelled; mayInterruptIfRunning is not
            // consulted.
            boolean canceled = true;
            lock.lock();
            try {
                if (exception != null || result != null || cancel) {
                    return false;
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    // 什么都不做
                }
                cancel = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
            return canceled;
        }

        void setResult(IoSession session) {
            lock.lock();
            try {
                // Late arrival after a cancel, an error or a get timeout: the new session is never
                // started and its socket is closed.
                if (exception != null || result != null || cancel) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // 什么都不做
                    }
                } else {
                    // The session is started before it is published under the lock, so get() only
                    // ever returns a session whose threads are running.
                    session.start();
                    result = session;
                    condition.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }

        void setException(Exception ex) {
            lock.lock();
            try {
                // First terminal state wins; a later exception is dropped.
                if (exception != null || result != null || cancel) {
                    // Do nothing
                } else {
                    exception = ex;
                    condition.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean isCancelled() {
            lock.lock();
            try {
                return cancel;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean isDone() {
            lock.lock();
            try {
                // True for any of the three terminal states, cancellation included.
                return (exception != null || result != null || cancel);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public IoSession get() throws InterruptedException, ExecutionException {
            lock.lock();
            try {
                // The loop rechecks after every wake-up in a fixed order: cancellation first, then
                // error, then result.
                while (true) {
                    if (cancel) {
                        throw new CancellationException("Connection canceled");
                    }
                    if (exception != null) {
                        throw new ExecutionException(exception.getMessage(),
                                exception);
                    }
                    if (result != null) {
                        return result;
                    }
                    // await releases the lock so the connect thread can call setResult or
                    // setException.
                    condition.await();
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public IoSession get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException,
                TimeoutException {
            lock.lock();
            try {
                while (true) {
                    if (cancel) {
                        throw new CancellationException("Connection canceled");
                    }
                    if (exception != null) {
                        // A connect that exceeded connectionTimeout shows up as
                        // SocketTimeoutException and is reported as TimeoutException, the same as
                        // a get timeout.
                        if (exception instanceof SocketTimeoutException) {
                            throw new TimeoutException("Connection timeout");
                        } else if (exception instanceof TimeoutException) {
                            throw ((TimeoutException) exception);
                        } else {
                            throw new ExecutionException(exception.getMessage(),
                                    exception);
                        }
                    }
                    if (result != null) {
                        return result;
                    }
                    // When the wait runs out, the TimeoutException is stored as the future's
                    // exception, so the next pass throws it and isDone turns true; a connect that
                    // finishes afterwards has its socket closed by setResult.
                    if (!condition.await(timeout, unit)) {
                        exception = new TimeoutException("Connection timeout");
                    }
                }
            } finally {
                lock.unlock();
            }

        }

    }

}
