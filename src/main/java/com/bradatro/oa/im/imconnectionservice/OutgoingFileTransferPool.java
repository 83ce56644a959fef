/*
 * Runs a queue of outgoing file sends on one background thread and reports each outcome to the
 * stored transfer records, the message records and MsgEventService. Callers enqueue items with
 * addOutgoingFileTransferInfo. After the first notifyConnected, rows still marked as sending are
 * also reloaded from storage. The worker loop takes the head of the connecting queue, negotiates a
 * transfer over the service connection, moves the item into the working list and starts streaming.
 * A per-item listener then finishes, fails or requeues the item. The object's own monitor guards
 * connecting and current, and every state change calls notifyAll so the waiting worker re-checks
 * its conditions.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.util.Log;

import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.syrenia.im.client.filetransfer.FileContentInvalidException;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferException;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutgoingFileTransferPool implements Runnable {

    /**
     * Items whose data is being streamed. This list is synchronized itself because listener
     * callbacks remove from it without holding the pool lock, and it holds at most 10 entries
     * before the worker stops starting new items.
     */
    private List<OutgoingFileTransferInfo> working = java.util.Collections.synchronizedList(
            new ArrayList<OutgoingFileTransferInfo>());
    /**
     * Items waiting to be negotiated, in FIFO order. Guarded by the pool monitor and not
     * synchronized on its own.
     */
    private List<OutgoingFileTransferInfo> connecting = new ArrayList<OutgoingFileTransferInfo>();
    /**
     * Starts true so only the first notifyConnected reloads stored pending transfers.
     * compareAndSet flips it exactly once.
     */
    private AtomicBoolean loadPendingTransferWhenConnected = new AtomicBoolean(true);
    private ConnectionService service;
    /**
     * The single item the worker has dequeued but not yet placed in working. cancelFileTransfer
     * only flags it, and the worker acts on that flag at its next check.
     */
    private volatile OutgoingFileTransferInfo current = null;

    public OutgoingFileTransferPool(ConnectionService service) {
        this.service = service;
    }

    /**
     * Daemon thread, so the worker does not keep the process alive on its own. Call this only once
     * per pool, because each call starts another worker on the same queues.
     */
    public void start() {
        Thread t = new Thread(this, "Outgoing file transfer working thread");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Caller must already hold this object's monitor, or wait throws IllegalMonitorStateException.
     * An interrupt is swallowed and treated like a wakeup, and every caller re-checks its
     * condition afterwards.
     */
    private void waitSilent() {
        try {
            this.wait();
        } catch (InterruptedException e) {
        }
    }

    public void addOutgoingFileTransferInfo(OutgoingFileTransferInfo info) {
        synchronized (this) {
            connecting.add(info);
            notifyAll();
        }
    }
    /**
     * Builds event data from a stored row alone, for rows whose local file no longer exists. The
     * hash is set to a zero-length array.
     */
    private FileTransferInfo toFileTransferInfo(PendTransferFile file) {
        FileTransferInfo info = new FileTransferInfo();
        info.setFileName(file.getFileName());
        info.setFileSize(file.getFileSize());
        info.setMimeType(file.getMimeType());
        info.setSessionId(file.getSessionId());
        info.setWay(file.getWay());
        info.setHash(new byte[0]);
        return info;
    }
    /**
     * Selects stored rows whose status is Sending and whose way is Outgoing. If a row's file is
     * gone, the row is marked SendFail and an error event is fired. Other rows are rebuilt into
     * queue items with their target and receiver peers.
     */
    private void loadPendingTransfer() {
        Log.d("syrenia.file", "Loading pending transfer");
        List<OutgoingFileTransferInfo> tempList =
                new ArrayList<OutgoingFileTransferInfo>();
        try {
            String where= "transferStatuse =\"" + MessageSendStatusEnum.Sending.toString() + "\" and way =\""
                    + FileTransferInfo.FileTransferWay.Outgoing.toString() + "\" " ;
            ArrayList<PendTransferFile> pendTransferFileArrayList = PendTransferFile.getPendTransferFiles(service.getApplicationContext(),where);
                for (PendTransferFile item : pendTransferFileArrayList) {
                    File file = new File(item.getFilePath());
                    if (!file.exists()){
                        PendTransferFile.updateStatue(service.getApplicationContext(),item.getSessionId().toString(), MessageSendStatusEnum.SendFail.toString());
                        MsgEventService.newInstance(service).
                                fireError(toFileTransferInfo(item));
                        continue;
                    }
                    OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(  new File(item.getFilePath()));
                    info.setSessionId( item.getSessionId());
                    info.setTarget(new PeerId(item.getTarget(), item.getTargetComponentId()));
                    info.setReceiver(new PeerId(item.getReceiver(), item.getReceiverComponentId()));
                    info.setMimeType(item.getMimeType());
                    tempList.add(info);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All reloaded items are added under one lock and with one wakeup, so the worker sees them
        // as a batch.
        synchronized (this) {
            connecting.addAll(tempList);
            notifyAll();
        }
    }
    /**
     * Called when the connection comes up. Only the first call loads stored pending transfers,
     * which also wakes the worker. Later calls just wake a worker that is blocked waiting for the
     * connection.
     */
    public void notifyConnected() {
        if ( loadPendingTransferWhenConnected.compareAndSet(true, false)) {
            loadPendingTransfer();
        } else {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Looks for the session in three places, in order: the item being negotiated (current), the
     * waiting queue, then the working list. Returns false only if the session is in none of them.
     * The lock order is the pool monitor first, then working.
     */
    public boolean cancelFileTransfer(UUID sessionId) {
        synchronized (this) {
            if (current != null) {
                if (current.getSessionId().equals(sessionId)) {
                    // Only flags the item here. The worker checks the flag before negotiating and
                    // again before moving the item to working.
                    current.setCanceled();
                    return true;
                }
            }
            Iterator<OutgoingFileTransferInfo> iterator =
                    connecting.iterator();
            while (iterator.hasNext()) {
                OutgoingFileTransferInfo info = iterator.next();
                if (info.getSessionId().equals(sessionId)) {
                    // A queued item has no open transfer, so it is removed and stored as canceled
                    // at once.
                    connecting.remove(info);
                    storeCanceled(info);
                    return true;
                }
            }
            synchronized (working) {
                Iterator<OutgoingFileTransferInfo> workingIterator =
                        working.iterator();
                while (workingIterator.hasNext()) {
                    OutgoingFileTransferInfo info = workingIterator.next();
                    if (info.getSessionId().equals(sessionId)) {
                        OutgoingFileTransfer transfer = info.getOutgoingFileTransfer();
                        if (transfer != null) {
                            // An active transfer is canceled through the library. The listener's
                            // onCancel then frees resources and stores the cancel.
                            transfer.cancel();
                        } else {
                            info.setCanceled();
                        }
                        return true;
                    }
                }
                return false;
            }
        }
    }


    /**
     * Each pass of the loop handles exactly one dequeued item. Ending the pass with continue, or
     * leaving it normally, returns to the top, where connection, queue size and concurrency limit
     * are checked again.
     */
    public void run() {
        while (true) {
            OutgoingFileTransferInfo info = null;
            synchronized (this) {
                if (!service.isConnected()) {
                    Log.d("syrenia.file", "Connection broken, waiting for connection available");
                    // After waking it does not re-check the connection. It goes on to the queue
                    // check, and an item taken while still disconnected is requeued below.
                    waitSilent();
                }

                if (connecting.size() == 0) {
                    Log.d("syrenia.file", "No more outgoing file transfer item");
                    waitSilent();
                    continue;
                }

                // Caps concurrent streaming at 10. onComplete, onCancel and onError all notifyAll,
                // so the worker wakes when a slot frees up.
                if (working.size() >= 10) {
                    Log.d("syrenia.file", "Too many outgoing file transfer item working");
                    waitSilent();
                    continue;
                }

                info = connecting.get(0);
                current = info;
                Log.d("syrenia.file", "Get a file for outgoing transfer [" + info.getFileName() +
                        "]");
                connecting.remove(0);
            }
            boolean connected = false;
            if (service.isConnected()) {

                try {
                    if ( info.isCanceled()) {
                        MsgEventService.newInstance(service).
                                fireCanceled(info.getFileTransferInfo());
                        continue;
                    }
                    // initialize opens the local file. moveTo then seeks to the offset the peer
                    // reports, so a partly sent file resumes instead of starting over. For
                    // example, an offset of 4096 skips the first 4096 bytes.
                    info.initialize();
                    OutgoingFileTransfer fileTransfer = service.
                            getConnection().createOutgoingFileTransfer( info.getTarget(), info.getReceiver(), info.getFileName(), info.getFileSize(), info.getMimeType(), info.getHash(), info.getSessionId());
                    info.moveTo(fileTransfer.getStartTransferOffset());
                    connected = true;
                    Log.d("syrenia.file", "Negotiate outgoing file transfer success [" + info.getFileName() +
                                    "]");
                    info.setOutgoingFileTransfer(fileTransfer);
                } catch ( IOException e) {
                    Log.d("syrenia.file", "Negotiate outgoing file transfer error [" + info.getFileName() +
                                    "]. can not open local file.");
                    try {
                        PendTransferFile.updateStatue(service.getApplicationContext(),info.getSessionId().toString(), MessageSendStatusEnum.SendFail.toString());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    MsgEventService.newInstance(service).
                            fireError(info.getFileTransferInfo());
                    continue;
                } catch (FileTransferException e) {
                    try {
                        info.closeFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    Log.d("syrenia.file", "Negotiate outgoing file transfer error [" + info.getFileName() +
                                    "]. shutdown it.");
                    try {
                        PendTransferFile.updateStatue(service.getApplicationContext(),info.getSessionId().toString(), MessageSendStatusEnum.SendFail.toString());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    MsgEventService.newInstance(service).
                            fireError(info.getFileTransferInfo());
                    continue;
                } catch (Exception e) {
                    Log.d("syrenia.file", "Negotiate outgoing file transfer error [" + info.getFileName() +
                                    "]", e);
                }
            }

            if (connected) {
                // The listener is attached before the cancel check. If cancel is called here,
                // onCancel still finds a listener to clean up and store the result.
                info.getOutgoingFileTransfer().addFileTransferListener(new MyFileTransferListener(info));
                synchronized (this) {
                    if ( info.isCanceled()) {
                        info.getOutgoingFileTransfer().cancel();
                        continue;
                    }
                    working.add(info);
                    current = null;
                }
                // Streaming runs outside the lock, so cancelFileTransfer and the listeners are not
                // blocked during the send.
                info.getOutgoingFileTransfer().sendFile( info.getInputStream() );
                Log.d("syrenia.file", "Sending file data [" + info.getFileName() +
                        "]");
            } else {
                synchronized (this) {
                    // Items that were not negotiated, whether because the connection was down or
                    // because of an unexpected exception, go back to the tail of the queue unless
                    // they are flagged as canceled.
                    working.remove(info);
                    if ( info.isCanceled()) {
                        try {
                            info.closeFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MsgEventService.newInstance(service).
                                fireCanceled(info.getFileTransferInfo());
                    } else {
                        connecting.add(info);
                        current = null;
                        Log.d("syrenia.file", "Negotiate outgoing file transfer error [" + info.getFileName() +
                                "], scheduled transfer later");
                    }
                }
            }
        }
    }

    /**
     * Closes the local file and detaches the transfer. After this, cancelFileTransfer on a working
     * entry would only set the canceled flag.
     */
    private void clearResource(OutgoingFileTransferInfo info) {
        try {
            info.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        info.setOutgoingFileTransfer(null);
    }

    /** Stores the transfer and its message as canceled and tells the listeners. */
    private void storeCanceled(OutgoingFileTransferInfo info) {
        try {
            FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileCancel( info.getSessionId());
            PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
            // The message status is updated only when the stored row exists and links to a
            // message. The cancel event is fired either way.
            if (transferFile !=null && transferFile.getMsgId() != null)
            {
                MessageService.newMessageService(service.getApplicationContext()).
                        setMessageSendCancel(transferFile.getMsgId());
            }
            MsgEventService.newInstance(service).
                    fireCanceled(info.getFileTransferInfo());
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener per started transfer, bound to its item. It persists progress and the final
     * outcome, and it wakes the worker whenever a working slot is freed.
     */
    private class MyFileTransferListener implements FileTransferListener {
        private OutgoingFileTransferInfo info;
        /**
         * Time of the last progress event in milliseconds. -1 means no event has been fired yet.
         */
        private long lastFired = -1;

        private MyFileTransferListener(OutgoingFileTransferInfo info) {
            this.info = info;
        }
        @Override
        public void onDataProcessed(FileTransfer fileTransfer, long fileSize, long sent) {
            Log.d("syrenia.file","@@sent:" + sent+info.getFileTransferInfo().getSessionId().toString());
            // Every callback stores the sent byte count, but events are throttled in the condition
            // below.
            FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileSentSize(
                    info.getSessionId(),  sent);
            // Fires on the first call, when at least 1000 ms have passed, or when the send is
            // complete. For example, after firing at t=0, a call at t=600 ms is skipped unless
            // sent equals fileSize, and a call at t=1100 ms fires.
            if (lastFired == -1 || (System.currentTimeMillis() - lastFired) >= 1000 || sent == fileSize) {
                MsgEventService.newInstance(service).
                        fireDataProcessed(info.getFileTransferInfo(), fileSize, sent);
                lastFired = System.currentTimeMillis();
            }
        }

        @Override
        public void onComplete(FileTransfer fileTransfer) {
            Log.d("syrenia.file","@@sent :onComplete"+info.getFileTransferInfo().getSessionId().toString());
            clearResource(info);
            // Removing the item frees a slot under the limit of 10. The notifyAll below lets a
            // worker blocked on that limit continue.
            working.remove( info );
            try {
                // A failure in persistence or events is logged, and the worker is still woken
                // afterwards.
                FileTransferService.newFileTransferService(service.getApplicationContext()).updatePendTransferFileSuccess(
                            info.getSessionId());
                PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
                if (transferFile !=null && transferFile.getMsgId() != null)
                {
                    MessageService.newMessageService(service.getApplicationContext()).
                            setMessageSendSuccess(transferFile.getMsgId());
                }
                MsgEventService.newInstance(service).
                         fireCompleted(info.getFileTransferInfo());
            } catch ( Exception e) {
                e.printStackTrace();

            }
            synchronized (OutgoingFileTransferPool.this) {
                OutgoingFileTransferPool.this.notifyAll();
            }
        }

        @Override
        public void onCancel(FileTransfer fileTransfer) {
            Log.d("syrenia.file","@@sent :onCancel"+info.getFileTransferInfo().getSessionId().toString());
            clearResource(info);
            working.remove( info);
            storeCanceled(info);
            synchronized (OutgoingFileTransferPool.this) {
                OutgoingFileTransferPool.this.notifyAll();
            }
        }

        @Override
        public void onError(FileTransfer fileTransfer, Throwable cause) {
            clearResource(info);
            working.remove( info);
            // Errors other than FileContentInvalidException are treated as retryable, and the item
            // is queued again to be renegotiated later. The resume offset from the peer lets it
            // continue from where it stopped.
            if ( !(cause instanceof FileContentInvalidException) ) {
                synchronized (OutgoingFileTransferPool.this) {
                    connecting.add( info);
                    OutgoingFileTransferPool.this.notifyAll();
                }
            } else {
                try {
                    // Invalid file content fails permanently: the row, the linked message and the
                    // listeners are all told of the error.
                    FileTransferService.newFileTransferService(service.getApplicationContext())
                            .updatePendTransferFileError(
                                    info.getSessionId());
                    PendTransferFile transferFile = FileTransferService.newFileTransferService(service.getApplicationContext()).getPendTransferFile(info.getSessionId());
                    if (transferFile !=null && transferFile.getMsgId() != null)
                    {
                        MessageService.newMessageService(service.getApplicationContext()).
                                setMessageSendFailed(transferFile.getMsgId());
                    }
                    MsgEventService.newInstance(service).
                            fireError(info.getFileTransferInfo());
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                synchronized (OutgoingFileTransferPool.this) {
                    OutgoingFileTransferPool.this.notifyAll();
                }
            }
        }
    }

}
