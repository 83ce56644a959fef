/*
 * Wraps a connected socket in a session driven by daemon threads that share one TaskQueue. The
 * reader thread copies each chunk of input into a ReadTask. Calls to write and close add WriteTask
 * and CloseSessionTask. The optional idle monitor pushes an IdleTask to the front when a read,
 * write or combined idle period passes. A single worker thread takes the tasks in order and runs
 * them against the encoder, decoder and IoHandler, so every handler call made by these tasks
 * happens on that thread. A CloseSessionTask closes the queue and stops the worker, which then
 * stops the monitor and closes the streams and the socket.
 */
package cn.pelmero.net.core;

import cn.pelmero.net.impl.DefaultIoHandler;
import cn.pelmero.net.impl.DefaultProtocolDecoder;
import cn.pelmero.net.impl.DefaultProtocolEncoder;
import cn.pelmero.net.impl.NetException;
import cn.pelmero.net.impl.ProtocolDecoderOutputImpl;
import cn.pelmero.net.impl.ProtocolEncoderOutputImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocket;

/**
 * IO会话，它是对{@link Socket}的一个封装，所有要通过TCP传输的数据都将被封装为IO消息。
 *
 * 读线程将收到的数据作为任务放入内部的io队列，工作线程从队列头部依次取出任务并执行，
 * 由{@link IoHandler}处理各类事件。
 */
public class IoSession {

    /**
     * 空闲监视
     * socket空闲时触发，一般用于发送心跳帧保活
     */
    private IdleMonitor idleMonitor;

    /**
     * 一个简单的队列，用来在读线程和工作线程之间传递任务
     */
    private TaskQueue ioQueue = new TaskQueue();

    /**
     * 键值对，用来保存自定义的属性
     */
    private ConcurrentHashMap<String, Object> attributes
            = new ConcurrentHashMap<>();

    /**
     * 用于传输协议消息
     */
    private Socket socket;

    /**
     * 协议编码器
     */
    private ProtocolEncoder encoder;

    /**
     * 协议解码器
     */
    private ProtocolDecoder decoder;

    /**
     * 消息处理器
     */
    private IoHandler ioHandler;

    /**
     * 读空闲时间，毫秒
     */
    private long readIdle;

    /**
     * 写空闲时间，毫秒
     */
    private long writeIdle;

    /**
     * 读写空闲时间，毫秒
     */
    private long bothIdle;

    /**
     * Taken once in the constructor; the reader thread reads inputStream, and encoderOutput wraps
     * outputStream.
     */
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * 编码器内容输出对象
     */
    private ProtocolEncoderOutputImpl encoderOutput;

    /**
     * 解码器内容输出对象
     */
    private ProtocolDecoderOutputImpl decoderOutput;

    /**
     * 由连接器在连接成功后创建，禁止外部实例化
     */
    IoSession(Socket socket, ProtocolEncoder encoder,
              ProtocolDecoder decoder, IoHandler ioHandler,
              long readIdle, long writeIdle, long bothIdle) throws IOException {
        this.socket = socket;
        this.encoder = encoder;
        this.decoder = decoder;
        this.ioHandler = ioHandler;
        // Missing collaborators fall back to shared default instances, so the tasks never check
        // them for null.
        if (this.ioHandler == null) {
            this.ioHandler = DefaultIoHandler.INSTANCE;
        }
        if (this.encoder == null) {
            this.encoder = DefaultProtocolEncoder.INSTANCE;
        }
        if (this.decoder == null) {
            this.decoder = DefaultProtocolDecoder.INSTANCE;
        }
        this.readIdle = readIdle;
        this.writeIdle = writeIdle;
        this.bothIdle = bothIdle;
        // Either call can throw IOException, which the connector reports through its future.
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        encoderOutput = new ProtocolEncoderOutputImpl(outputStream);
        // Receives this.ioHandler after the default substitution above, not the raw constructor
        // argument.
        decoderOutput = new ProtocolDecoderOutputImpl(this.ioHandler, this);
    }

    /**
     * 由连接器在连接成功后调用
     * Create the reading and writing threads
     */
    void start() {
        // The monitor exists only if at least one threshold is positive; otherwise idleMonitor
        // stays null, and every use of it checks for that.
        if (readIdle > 0 || writeIdle > 0 || bothIdle > 0) {
            idleMonitor = new IdleMonitor();
            idleMonitor.setDaemon(true);
            idleMonitor.start();
        }
        // Queued before the worker and reader start, so onSessionCreated runs before any read
        // task.
        SessionCreateTask created = new SessionCreateTask();
        ioQueue.offer(created);
        // idleMonitor is assigned before these threads start, so both see its value.
        WorkerThread worker = new WorkerThread();
        worker.setDaemon(true);
        worker.start();
        ReaderThread reader = new ReaderThread();
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * 判断会话是否已经被关闭
     */
    public boolean isClosed() {
        // Turns true once a CloseSessionTask has run, not when close() is called.
        return ioQueue.isClosed();
    }

    /**
     * 判断会话是否采用了SSL安全连接
     */
    public boolean isSecure() {
        return socket instanceof SSLSocket;
    }

    /**
     * 返回存储在会话里的属性对象
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * 返回存储在会话里的属性对象，如果属性对象没有找到，那么将返回默认对象
     */
    public Object getAttribute(String key, Object defaultValue) {
        // setAttribute removes the key instead of storing null, so a null lookup means the key is
        // absent.
        Object answer = attributes.get(key);
        if (answer != null) {
            return answer;
        }
        return defaultValue;
    }

    /**
     * 向会话里设置一个属性对象，值为null时删除该属性
     */
    public Object setAttribute(String key, Object value) {
        // Returns the previous value, or null if there was none.
        if (value == null) {
            return attributes.remove(key);
        }
        return attributes.put(key, value);
    }

    /**
     * 设置一个新的会话属性，当已经有一个存在的属性对象时则不做任何事情
     */
    public Object setAttributeIfAbsent(String key, Object value) {
        // Returns the value already present, or null when the new value was stored or when the
        // given value was null.
        if (value == null) {
            return null;
        }
        return attributes.putIfAbsent(key, value);
    }

    /**
     * 删除会话里已经有的属性
     */
    public Object removeAttribute(String key) {
        return attributes.remove(key);
    }

    /**
     * 关闭会话，关闭任务被放到队列最前端，会话关闭后将不能再使用。
     * 参数immediately未被使用。
     */
    public void close(boolean immediately) {
        // Put at the front so it runs before tasks already waiting; once it runs the worker stops,
        // so writes still queued behind it are never sent.
        CloseSessionTask task = new CloseSessionTask();
        ioQueue.putToFront(task);
    }

    /**
     * 将消息作为写任务放入队列，由工作线程编码后发出。消息为null时忽略。
     *
     * @param message 将要写入的消息
     */
    public void write(Object message) {
        if (message != null) {
            WriteTask writeTask = new WriteTask(message);
            // offer ignores tasks once the queue is closed, so writes after the session closes are
            // dropped without error.
            ioQueue.offer(writeTask);
        }
    }

    /**
     * 空闲监视器
     */
    class IdleMonitor extends Thread {

        /**
         * Set by close() under lock and checked by run between waits.
         */
        private boolean closed;

        /**
         * 已启用的空闲对象，包含readIdleObject等
         */
        private List<IdleObject> idleObjects;

        private Lock lock;

        private IdleObject currentIdleObject;
        private IdleObject readIdleObject;
        private IdleObject writeIdleObject;
        private IdleObject bothIdleObject;

        /**
         * Every object starts its first window at the same creation time; a threshold of 0 or less
         * leaves the matching field null and keeps it out of the list.
         */
        IdleMonitor() {
            super("Idle Monitor");
            idleObjects = new ArrayList<>(3);
            long currentTime = System.currentTimeMillis();
            lock = new ReentrantLock();
            if (readIdle > 0) {
                readIdleObject = new IdleObject(readIdle,
                        IdleStatus.READ_IDLE, currentTime, lock, lock.newCondition());
                idleObjects.add(readIdleObject);
            }
            if (writeIdle > 0) {
                writeIdleObject = new IdleObject(writeIdle,
                        IdleStatus.WRITE_IDLE, currentTime, lock, lock.newCondition());
                idleObjects.add(writeIdleObject);
            }
            if (bothIdle > 0) {
                bothIdleObject = new IdleObject(bothIdle,
                        IdleStatus.BOTH_IDLE, currentTime, lock, lock.newCondition());
                idleObjects.add(bothIdleObject);
            }
        }

        /**
         * 返回最早超时的空闲对象
         */
        private IdleObject nextIdleObject() {
            // The list is non-empty because the monitor is created only when some threshold is
            // positive. Example: read idle 5000 ms and write idle 3000 ms created together give
            // deadlines now+5000 and now+3000, so the write object is waited on first; on a tie
            // the earlier list entry is kept.
            IdleObject earliest = idleObjects.get(0);
            int count = idleObjects.size();
            int i = 1;
            while (i < count) {
                IdleObject idleObject = idleObjects.get(i);
                if (idleObject.getTimeout() < earliest.getTimeout()) {
                    earliest = idleObject;
                }
                i++;
            }
            return earliest;
        }

        public void run() {
            // The lock stays held for the whole loop; waitIdle releases it only while awaiting,
            // and that is when read(), write() and close() can get in.
            lock.lock();
            while (!closed) {
                currentIdleObject = nextIdleObject();
                // The wait is on the chosen object's own condition, so activity that resets only
                // another object does not wake it; a new earliest object is picked after each
                // wake.
                currentIdleObject.waitIdle();
            }
            lock.unlock();
        }

        /**
         * 记录发出的消息，空闲监视器更新写空闲对象的最后通讯时间
         */
        void write() {
            try {
                lock.lock();
                if (writeIdleObject != null) {
                    // A sent message restarts the write and combined windows and clears their idle
                    // counts.
                    writeIdleObject.notIdle();
                }
                if (bothIdleObject != null) {
                    bothIdleObject.notIdle();
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * 记录读线程收到的消息，空闲监视器更新读空闲对象的最后通讯时间
         */
        void read() {
            try {
                lock.lock();
                if (readIdleObject != null) {
                    // Received data restarts the read and combined windows and clears their idle
                    // counts.
                    readIdleObject.notIdle();
                }
                if (bothIdleObject != null) {
                    bothIdleObject.notIdle();
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * 关闭空闲监视器，由工作线程调用
         *
         * @see IoSession#idleMonitor
         * @see IoSession.WorkerThread#run()
         */
        void close() {
            try {
                lock.lock();
                closed = true;
                // Signalling the object being waited on ends the wait early so run sees closed;
                // the reset also keeps that wake from queuing an IdleTask.
                if (currentIdleObject != null) {
                    currentIdleObject.notIdle();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 空闲对象，每种空闲状态对应一个，记录最后一次通讯时间，
     * 超过设定的空闲时间没有通讯时向队列放入空闲任务。
     */
    class IdleObject {

        /**
         * idleCount counts consecutive idle periods since the last activity; timeout is the
         * absolute time the current wait should end; lastTime is the last activity or the last
         * reported idle period.
         */
        private int idleCount;
        private long idleTime;
        private IdleStatus idleStatus;
        private long timeout;
        private long lastTime;
        private Condition condition;
        private Lock lock;

        /**
         * 构造实例
         *
         * @param idleTime     空闲时间设置，毫秒
         * @param idleStatus   空闲状态
         * @param currentTime  当前时刻，毫秒
         * @param lock         锁，下面的条件变量依赖它
         * @param condition    条件变量，由调用者从指定锁里获得
         */
        IdleObject(long idleTime, IdleStatus idleStatus, long currentTime,
                   Lock lock, Condition condition) {
            this.idleTime = idleTime;
            this.idleStatus = idleStatus;
            // The first window ends idleTime after creation.
            timeout = currentTime + idleTime;
            lastTime = currentTime;
            this.condition = condition;
            this.lock = lock;
        }

        void notIdle() {
            try {
                lock.lock();
                // Activity restarts the window from now and clears the consecutive-idle count;
                // signalAll wakes the monitor if it is waiting on this object.
                idleCount = 0;
                lastTime = System.currentTimeMillis();
                timeout = (lastTime + idleTime);
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Wait for the idle timeout
         */
        void waitIdle() {
            try {
                lock.lock();
                long currentTime = System.currentTimeMillis();
                // If the deadline has already passed, the elapsed-time check below runs at once.
                if (timeout <= currentTime) {
                /* Don't sleep if timed out already */
                } else {
                    try {
                        condition.await(timeout - currentTime,
                                TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                currentTime = System.currentTimeMillis();
                // Elapsed time is checked again after waking, because the wait also ends on
                // notIdle, on an interrupt or spuriously; only a full idle period queues a task.
                // Example: idleTime 3000 ms, lastTime 10000 and a wake at 13000 give idleCount 1
                // and a new deadline of 16000; a second quiet period gives count 2, and any
                // activity resets it to 0.
                if (currentTime - lastTime >= idleTime) {
                    idleCount++;
                    IdleTask task = new IdleTask(idleStatus, idleCount);
                    // Put at the front so the handler hears about idleness ahead of queued reads
                    // and writes.
                    ioQueue.putToFront(task);
                    timeout = currentTime + idleTime;
                    lastTime = currentTime;
                }
            } finally {
                lock.unlock();
            }
        }

        long getTimeout() {
            return this.timeout;
        }
    }

    /**
     * 读空闲、写空闲或者读写空闲超过阈值时由空闲监视器创建，并放到队列最前端
     */
    class IdleTask implements IoTask {

        private IdleStatus idleStatus;
        private int idleCount;

        IdleTask(IdleStatus idleStatus, int idleCount) {
            this.idleStatus = idleStatus;
            this.idleCount = idleCount;
        }

        @Override
        public boolean execute() {
            // Returning false keeps the worker running.
            ioHandler.onSessionIdle(IoSession.this, idleStatus, idleCount);
            return false;
        }
    }

    /**
     * 任务执行发生异常时被创建，此任务将异常对象交给{@link IoHandler#onException}处理
     */
    class ExceptionTask implements IoTask {

        private Throwable exception;

        ExceptionTask(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean execute() {
            // Returning false keeps the session open after the handler has seen the error.
            ioHandler.onException(IoSession.this, exception);
            return false;
        }
    }

    /**
     * 读写异常、连接断开或收到关闭会话的要求时被创建。此任务关闭队列，
     * 并向{@link IoHandler#onSessionClosed}交付会话对象。
     */
    class CloseSessionTask implements IoTask {

        @Override
        public boolean execute() {
            // 关闭队列后不再接受新的任务
            ioQueue.close();
            // The queue is already closed when the handler runs, so any write it makes here is
            // ignored.
            ioHandler.onSessionClosed(IoSession.this);
            // 通知工作线程终止
            return true;
        }
    }

    /**
     * 写消息时被创建，并放入io队列，此任务将消息对象交给编码器编码后发出，
     * 并向{@link IoHandler#onMessageSent}交付消息对象
     */
    class WriteTask implements IoTask {

        /**
         * 将要写的消息
         */
        private Object message;

        WriteTask(Object message) {
            this.message = message;
        }

        @Override
        public boolean execute() {
            try {
                // onMessageSent and the idle-monitor update happen only after encode and flush
                // have both succeeded.
                encoder.encode(IoSession.this, message, encoderOutput);
                encoderOutput.flush();
                ioHandler.onMessageSent(IoSession.this, message);
                if (idleMonitor != null) {
                    idleMonitor.write();
                }
            } catch (NetException netException) {
                // A NetException ends the session, but the close task goes to the tail, so tasks
                // already queued still run first. Any other failure is only reported through
                // onException.
                ioQueue.offer(new CloseSessionTask());
            } catch (Throwable throwable) {
                ioQueue.offer(new ExceptionTask(throwable));
            }
            return false;
        }
    }

    /**
     * 读到数据时被创建，并放入io队列，此任务将数据写入解码器输出的缓冲区后交给解码器解码
     */
    class ReadTask implements IoTask {

        private byte[] data;

        ReadTask(byte[] data, int len) {
            // Copies just the bytes read, because the reader thread reuses its 1024-byte buffer
            // for the next read while this task waits in the queue.
            this.data = new byte[len];
            System.arraycopy(data, 0, this.data, 0, len);
        }

        @Override
        public boolean execute() {
            try {
                // 将data写入了decoderOutput
                decoderOutput.writeBuffer(data, data.length);
                // Each true from decode means one message was produced, and decoding is tried
                // again on the same buffer; false ends this round until the next ReadTask writes
                // more data.
                while (decoder.decode(IoSession.this,
                        decoderOutput.getIoBuffer(), decoderOutput)) {
                    // 只要还有消息可以解码则不停地解码，当不能解码一条消息
                    // 了则停止等待解码新的字节块。
                    // decoder.decode执行过程中抛出的异常会被上面try捕获
                }
            } catch (Throwable t) {
                // Decode errors are reported through onException and do not close the session.
                ioQueue.offer(new ExceptionTask(t));
            }
            return false;
        }
    }

    /**
     * 打开会话时创建，并放入io队列中，工作线程启动后执行此任务。向{@link
     * IoHandler#onSessionCreated} 交付会话对象
     *
     * @see IoSession#start()
     */
    class SessionCreateTask implements IoTask {

        @Override
        public boolean execute() {
            ioHandler.onSessionCreated(IoSession.this);
            return false;
        }
    }

    /**
     * 读线程
     */
    class ReaderThread extends Thread {

        public ReaderThread() {
            super("IO Writer Thread");
        }

        public void run() {
            // A single buffer is reused for every read, which is why ReadTask copies its bytes.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int len = inputStream.read(buffer);
                    // A return of 0 queues nothing and reads again; a negative return means the
                    // peer closed the stream.
                    if (len > 0) {
                        ReadTask readTask = new ReadTask(buffer, len);
                        ioQueue.offer(readTask);
                        if (idleMonitor != null) {
                            // Activity is recorded when the data is queued, not when it is
                            // decoded.
                            idleMonitor.read();
                        }
                    } else if (len < 0) {
                        ioQueue.offer(new CloseSessionTask());
                        return;
                    }
                } catch (IOException e) {
                    // Also reached when the worker closes the socket during a blocked read; the
                    // queue is closed by then, so this offer is ignored.
                    ioQueue.offer(new CloseSessionTask());
                    break;
                }
            }
        }

    }

    /**
     * 工作线程，从队列中依次取出任务并执行，会话关闭后释放资源。
     */
    class WorkerThread extends Thread {

        public WorkerThread() {
            super("IO Worker Thread");
        }

        public void run() {
            while (true) {
                // Blocks until a task is available; tasks run one at a time in queue order.
                IoTask task = ioQueue.peek();
                try {
                    // Of the tasks here, only CloseSessionTask returns true, which ends the loop.
                    if (task.execute()) {
                        break;
                    }
                } catch (Throwable t) {
                    // An escaped exception is reported next, ahead of everything else queued.
                    ioQueue.putToFront(new ExceptionTask(t));
                }
            }
            // 终止空闲监视
            if (idleMonitor != null) {
                // The queue is already closed here, so any IdleTask the monitor still creates is
                // dropped; close() ends its wait loop.
                idleMonitor.close();
            }
            // 关闭底层的Socket连接
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            try {
                // Closing the socket makes the reader's blocked read fail, which ends the reader
                // thread.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
