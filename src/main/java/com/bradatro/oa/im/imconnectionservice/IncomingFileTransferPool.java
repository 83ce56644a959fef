/*
 * A background worker that takes queued incoming file transfers one at a time, negotiates each
 * with the server connection and hands the successful ones to a listener that finishes them. Items
 * wait in a queue guarded by this object's monitor until the worker thread is connected, finds a
 * queued item and has fewer than ten active transfers. It then negotiates the item from its
 * current offset and moves it into the active list. Listener callbacks for progress, completion,
 * cancel and error update stored transfer and message state, fire events, and either requeue the
 * item or drop it. Callers must start() the worker once, and notifyConnected() both wakes it and,
 * on its first call, reloads unfinished transfers from storage.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.Utils;
import com.syrenia.im.client.filetransfer.FileContentInvalidException;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferException;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.IncomingFileTransfer;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lock order is this object's monitor first, then the working list; cancelFileTransfer takes both
 * in that order.
 */
public class IncomingFileTransferPool implements Runnable {
    private ConnectionService service;
    /**
     * Queue of items waiting for negotiation; read and changed only while holding this object's
     * monitor.
     */
    private List<IncomingFileTransferInfo> connecting = new ArrayList<IncomingFileTransferInfo>();
    /**
     * Transfers that are receiving data, capped at ten by run(); iterating it needs a lock on the
     * list itself.
     */
    private List<IncomingFileTransferInfo> working = Collections.synchronizedList(new ArrayList<IncomingFileTransferInfo>());
    /**
     * The item taken off the queue and still being negotiated; it is in neither list, so
     * cancelFileTransfer checks it separately.
     */
    private volatile IncomingFileTransferInfo current = null;
    /**
     * Starts true and is cleared by the first notifyConnected(), so stored pending transfers are
     * loaded at most once.
     */
    private AtomicBoolean loadPendingTransferWhenConnected = new AtomicBoolean(true);

    public IncomingFileTransferPool(ConnectionService service) {
        this.service = service;
    }

    /**
     * Appends to the end of the queue and wakes the worker if it is blocked in waitSilent().
     */
    public void addOutgoingFileTransferInfo(IncomingFileTransferInfo info) {
        synchronized (this) {
            connecting.add(info);
            notifyAll();
        }
    }

    /**
     * Copies the stored record's fields into a new info, with an empty hash array rather than
     * null.
     */
    private FileTransferInfo toFileTransferInfo(PendTransferFile pend) {
        FileTransferInfo info = new FileTransferInfo();
        info.setFileName(pend.getFileName());
        info.setFileSize(pend.getFileSize());
        info.setMimeType(pend.getMimeType());
        info.setSessionId(pend.getSessionId());
        info.setWay(pend.getWay());
        info.setHash(new byte[0]);

        return info;
    }

    /**
     * Builds the whole batch outside the lock and then queues it in one step, so the worker never
     * sees a half-loaded list.
     */
    private void loadPendingTransfer() {
        Log.d("syrenia.file", "Loading pending transfer");
        List<IncomingFileTransferInfo> tempList = new ArrayList<IncomingFileTransferInfo>();
        try {
            // Selects incoming records still marked as sending, which are transfers left
            // unfinished.
            String where = "transferStatuse =\"" + MessageSendStatusEnum.Sending.toString() + "\" and way =\"" + FileTransferInfo.FileTransferWay.Incoming.toString() + "\" ";
            ArrayList<PendTransferFile> pendTransferFileArrayList = PendTransferFile.getPendTransferFiles(this.service.getApplicationContext(), where);
            for (PendTransferFile item : pendTransferFileArrayList) {
                // A missing local file is created empty so the transfer has a target to write
                // into.
                File file = new File(item.getFilePath());
                if (!file.exists()) {
                    file.createNewFile();
                }
                IncomingFileTransferInfo info = new IncomingFileTransferInfo(
                        file
                        , new PeerId(item.getTarget(), item.getTargetComponentId())
                        , item.getFileId()
                        , item.getSessionId()
                        , item.getFileName()
                        , item.getFileSize()
                        , item.getMimeType()
                );
                tempList.add(info);
            }
        } catch (Exception e) {
            // Any failure stops the loop, but items already built are still queued below.
            e.printStackTrace();
        }
        synchronized (this) {
            connecting.addAll(tempList);
            notifyAll();
        }
    }

    /**
     * Loading queues items and notifies on its own, so only later calls need the plain wake-up.
     */
    public void notifyConnected() {
        if (loadPendingTransferWhenConnected.compareAndSet(true, false)) {
            loadPendingTransfer();
        } else {
            synchronized (this) {
                notifyAll();
            }
        }

    }

    /**
     * Returns false when the session is in none of the three places: current, queued or working.
     */
    public boolean cancelFileTransfer(UUID sessionId) {
        synchronized (this) {
            // An item under negotiation is only flagged; run() sees the flag after negotiation and
            // cancels or reports it.
            if (current != null && current.getSessionId().equals(sessionId)) {
                current.setCanceled();
                return true;
            } else {
                // Removing inside the loop is safe here only because the method returns right
                // after.
                for (IncomingFileTransferInfo info : connecting) {
                    if (info.getSessionId().equals(sessionId)) {
                        connecting.remove(info);
                        storeCanceled(info);
                        return true;
                    }
                }
                // Iterating a synchronized list is not atomic, so the list itself is locked for
                // the whole scan.
                synchronized (working) {
                    for (IncomingFileTransferInfo info : working) {
                        if (info.getSessionId().equals(sessionId)) {
                            // With an active transfer, the cancel is left to it and to the
                            // listener's onCancel; otherwise only the flag is set.
                            IncomingFileTransfer transfer = info.getIncomingFileTransfer();
                            if (null != transfer) {
                                transfer.cancel();
                            } else {
                                info.setCanceled();
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs run() forever on a daemon thread, so it does not keep the process alive; call this
     * once.
     */
    public void start() {
        Thread t = new Thread(this, "Outgoing file transfer worker thread");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Swallows interrupts; the caller's loop rechecks its conditions after each wake-up.
     */
    private void waitSilent() {
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void run() {
        boolean connected;
        while (true) {
            IncomingFileTransferInfo info = null;
            synchronized (this) {
                // Waits once and then goes on without rechecking; if still disconnected, the item
                // is taken and requeued below.
                if (!service.isConnected()) {
                    Log.d("syrenia.file", "Connection broken, waiting for connection available");
                    waitSilent();
                }
                if (connecting.size() == 0) {
                    Log.d("syrenia.file", "No more incoming file transfer item");
                    waitSilent();
                    continue;
                }

                // Once there are ten active transfers, the worker sleeps until a completion,
                // cancel or error callback notifies it.
                if (working.size() >= 10) {
                    Log.d("syrenia.file", "To many incoming file transfer item working");
                    waitSilent();
                    continue;
                }
                // Takes the oldest item from the queue head; failed items go back to the tail, so
                // others get a turn.
                info = connecting.get(0);
                current = info;
                Log.d("syrenia.file", "Get a file for incoming transfer [" + info.getFileName() + "]");
                connecting.remove(0);

            }
            connected = false;
            if (service.isConnected()) {
                try {
                    // A cancel that arrived while the item sat at the head is reported without
                    // negotiating.
                    if (info.isCanceled()) {
                        MsgEventService.newInstance(service).fireCanceled(info.getFileTransferInfo());
                        continue;
                    }
                    info.initialize();

                    // Negotiation resumes from the info's current offset, and the size the server
                    // reports replaces the stored size.
                    IncomingFileTransfer fileTransfer = service.getConnection().createIncomingFileTransfer(info.getSessionId(), info.getTarget(), info.getFileId(), info.getCurrentOffset());
                    info.setFileSize(fileTransfer.getFileSize());
                    connected = true;
                    Log.d("syrenia.file", "Negotiate incoming file transfer success [" + info.getFileName() + "]");
                    info.setIncomingFileTransfer(fileTransfer);
                } catch (IOException e1) {
                    Log.d("syrenia.file", "Negotiate incoming file transfer error [" + info.getFileName() + "], shutdown it. " + "Can not open local file", e1);
                    try {
                        PendTransferFile.updateStatue(this.service.getApplicationContext(), info.getFileTransferInfo().getSessionId().toString(), MessageSendStatusEnum.SendFail.toString());
                        Log.d("Feng", "fail……3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MsgEventService.newInstance(service).fireError(info.getFileTransferInfo());
                    continue;
                } catch (FileTransferException e) {
                    Log.d("syrenia.file", "Negotiate incoming file transfer error [" + info.getFileName() + "], shutdown it.", e);
                    try {
                        info.closeFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        PendTransferFile.updateStatue(this.service.getApplicationContext(), info.getFileTransferInfo().getSessionId().toString(), MessageSendStatusEnum.SendFail.toString());
                        Log.d("Feng", "fail……3");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    MsgEventService.newInstance(service).fireError(info.getFileTransferInfo());
                    continue;
                } catch (Exception e) {
                    Log.d("syrenia.file", "Negotiate incoming file transfer error [" + info.getFileName() + "]", e);
                }
            }

            if (connected) {
                // The listener is attached before the item becomes visible in working, so early
                // callbacks are not lost.
                info.getIncomingFileTransfer().addFileTransferListener(new MyFileTransferListener(info));
                synchronized (this) {
                    // Rechecks the cancel flag under the lock, since cancelFileTransfer may have
                    // flagged current during negotiation.
                    if (info.isCanceled()) {
                        info.getIncomingFileTransfer().cancel();
                        continue;
                    } else {
                        working.add(info);
                        current = null;
                    }
                }
                // Starts receiving into the info's output stream; the rest of the work runs in the
                // listener callbacks.
                info.getIncomingFileTransfer().startReceiveFile(info.getOutputStream());
                Log.d("syrenia.file", "Receiving file data [" + info.getFileName() + "]");
            } else {
                synchronized (this) {
                    working.remove(info);

                    // Reached when negotiation fell through or the service was disconnected; a
                    // flagged item is closed and reported instead of retried.
                    if (info.isCanceled()) {
                        try {
                            info.closeFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MsgEventService.newInstance(service).fireCanceled(info.getFileTransferInfo());
                        continue;
                    } else {
                        // Negotiation failed: requeue for a later attempt
                        connecting.add(info);
                        current = null;
                        Log.d("syrenia.file", "Negotiate incoming file transfer error [" + info.getFileName() + "], scheduled transfer later");
                    }
                }
            }
        }
    }

    /**
     * Closes the local file and detaches the transfer; a close error is only printed.
     */
    private void clearResource(IncomingFileTransferInfo info) {
        try {
            info.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        info.setIncomingFileTransfer(null);
    }

    /** Stores the transfer and its message as canceled and tells the listeners. */
    private void storeCanceled(IncomingFileTransferInfo info) {
        // Each step runs only if the ones before it succeed, since one catch covers the whole
        // sequence.
        try {
            FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileCancel(info.getSessionId());
            PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
            if (null != transferFile && null != transferFile.getMsgId()) {
                MessageService.newMessageService(service.getApplicationContext()).setMessageSendCancel(transferFile.getMsgId());
            }
            MsgEventService.newInstance(service).fireCanceled(info.getFileTransferInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks one info, and every terminal callback removes it from working and wakes the worker.
     */
    private class MyFileTransferListener implements FileTransferListener {
        private IncomingFileTransferInfo info;
        /**
         * Time of the last progress event in milliseconds, or -1 before the first.
         */
        private long lastFired = -1;

        private MyFileTransferListener(IncomingFileTransferInfo info) {
            this.info = info;
        }

        @Override
        public void onDataProcessed(FileTransfer fileTransfer, long fileSize, long sent) {
            Log.d("syrenia.file", "@@sent:" + sent + info.getFileTransferInfo().getSessionId().toString());
            // The received size is stored on every callback, though events are throttled below.
            FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileSentSize(info.getSessionId(), sent);

            // Fires on the first call, then at most once per second, and always at the end; with
            // callbacks at 0, 400 and 1100 ms and no completion, only 0 and 1100 fire.
            if (lastFired == -1 || System.currentTimeMillis() - lastFired >= 1000 || fileSize == sent) {
                MsgEventService.newInstance(service).fireDataProcessed(info.getFileTransferInfo(), fileSize, sent);
                lastFired = System.currentTimeMillis();
            }
        }

        @Override
        public void onComplete(FileTransfer fileTransfer) {
            // An empty expected hash skips verification; a mismatch goes through onError as a
            // content error, so it is failed rather than retried.
            if (info.getHash().length > 0) {
                if (!Utils.isBytesEquals(info.getHash(), info.getLocalHash())) {
                    onError(fileTransfer, new FileContentInvalidException("Local file content invalid"));
                    return;
                }
            }

            // The file is closed before the success state is stored and events are fired.
            clearResource(info);
            working.remove(info);

            Log.d("syrenia.file", "@@sent :onComplete" + info.getFileTransferInfo().getSessionId().toString());
            try {
                FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileSuccess(info.getSessionId());
                PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
                if (null != transferFile && null != transferFile.getMsgId()) {
                    MessageService.newMessageService(service.getApplicationContext()).setMessageSendSuccess(transferFile.getMsgId());
                    MessageService.newMessageService(service.getApplicationContext()).updateVoiceMessageLength(transferFile.getMsgId(),new File(transferFile.getFilePath()));
                }
                MsgEventService.newInstance(service).fireCompleted(info.getFileTransferInfo());
                // It runs inside the try, so a failure here is printed and does not stop the final
                // notify.
                sendReceiveSuccMsg();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Wakes the worker, which may be blocked on the ten-transfer limit.
            synchronized (IncomingFileTransferPool.this) {
                IncomingFileTransferPool.this.notifyAll();
            }
        }

        /**
         * Sends a receipt message back to the sender, looking up the message id by session and
         * then the message row.
         */
        public void sendReceiveSuccMsg() throws Exception {
            String mimType = info.getMimeType();
            // Skipped for image types and the exact type audio/exsyschat; an empty or null type
            // still sends.
            if (TextUtils.isEmpty(mimType) || (!mimType.startsWith("image/") && !mimType.equals("audio/exsyschat"))) {
                Cursor cursor = service.getContentResolver().query(PendTransferFile.CONTENT_URI, null, CursorUtil.getWhere("sessionId", info.getFileTransferInfo().getSessionId().toString()), null, null);
                if (null != cursor && cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                    Cursor c = service.getContentResolver().query(ImMessage.CONTENT_URI, null, CursorUtil.getWhere("msgId", msgId), null, null);
                    // Only message rows whose msgType is 0 get a receipt.
                    if (null != c && c.moveToNext() && c.getInt(c.getColumnIndex("msgType")) == 0) {
                        Message msg = new Message();
                        // From and to are swapped from the stored message, so the receipt goes
                        // back to whoever sent the file.
                        msg.setFrom(new PeerId(c.getString(c.getColumnIndex("msgTo"))));
                        msg.setTo(new PeerId(c.getString(c.getColumnIndex("msgFrom"))));
                        msg.setArrivedTime(System.currentTimeMillis());
                        // The body is a fixed receipt text followed by the file name in brackets.
                        msg.setMessageBody("成功接收文件[" + info.getFileName() + "]");
                        msg.setMessageType(0);
                        msg.setBusinessType(4);
                        ServiceUtils.sendMessage(service.getApplicationContext(), new PeerId(c.getString(c.getColumnIndex("msgFrom"))), msg);
                    }
                    CursorUtil.close(c);
                }
                CursorUtil.close(cursor);
            }
        }

        @Override
        public void onCancel(FileTransfer fileTransfer) {
            // Stores the cancel state and fires the event after the file is closed and the item
            // leaves working.
            clearResource(info);
            working.remove(info);
            Log.d("syrenia.file", "@@sent :onCancel" + info.getFileTransferInfo().getSessionId().toString());
            storeCanceled(info);
            synchronized (IncomingFileTransferPool.this) {
                IncomingFileTransferPool.this.notifyAll();
            }
        }

        @Override
        public void onError(FileTransfer fileTransfer, Throwable cause) {
            Log.d("syrenia.file", "@@sent :onError" + cause.toString());
            clearResource(info);
            working.remove(info);
            // Errors other than a content mismatch requeue the item at the tail, so it is
            // negotiated again later.
            if (!(cause instanceof FileContentInvalidException)) {
                synchronized (IncomingFileTransferPool.this) {
                    connecting.add(info);
                    IncomingFileTransferPool.this.notifyAll();
                }
            } else {
                // A content mismatch is final: the transfer is marked errored, its message marked
                // failed, and listeners told.
                FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileError(info.getSessionId());
                PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
                if (null != transferFile && null != transferFile.getMsgId()) {
                    MessageService.newMessageService(service.getApplicationContext()).setMessageSendFailed(transferFile.getMsgId());
                }
                MsgEventService.newInstance(service).fireError(info.getFileTransferInfo());
                synchronized (IncomingFileTransferPool.this) {
                    IncomingFileTransferPool.this.notifyAll();
                }
            }
        }
    }

}
