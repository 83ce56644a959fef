/*
 * Runs file downloads as pooled tasks and reports a limit of five working tasks. receiveFile
 * queues a new task, and load rebuilds tasks from database rows still marked Receiving, resuming
 * each from its local file's current length. A task hashes the bytes already on disk in
 * initialize, then in run connects, appends incoming data while extending the MD5 and compares the
 * result with the transfer's hash. Every outcome goes through the fire* methods: they first write
 * the new status or received size through DownloadFileService, and they notify listeners only when
 * that write does not return a negative result. onError sorts failures by exception type, direct
 * or one level down as a cause.
 */
package com.eltetec.services.file.download;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.eltetec.client.filetransfer.DownloadFileTransfer;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.StringUtils;
import com.eltetec.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * jobExecutor管理器
 * <p/>
 */
public class DownloadFileJobExecutor extends AbstractPoolJobExecutor {
    public static final String KEY = "DOWNLOAD_FILE_JOB";
    private EventListenerList<DownloadFileListener> listenerList = new EventListenerList<DownloadFileListener>();


    public void addDownloadFileListener(DownloadFileListener downloadFileListener) {
        listenerList.addListener(downloadFileListener);
    }

    public void removeDownloadFileListener(DownloadFileListener downloadFileListener) {
        listenerList.removeListener(downloadFileListener);
    }

    /**
     * Needs the id, session id and file id; otherwise it returns without storing or notifying
     * anything.
     */
    public void fireTransferComplete(final DownloadFile downloadFile) {
        if (downloadFile == null || downloadFile.getId() == null || downloadFile.getDownloadSessionId() == null ||
                downloadFile.getDownloadFileId() == null) return;
        // The receipt and the voice completion below run only when this is false, meaning the
        // message and its properties both exist.
        boolean messageNotExist = this.readyOnlyMsgFileDownload(downloadFile.getId());
        if (!messageNotExist) {
            DownloadFileService.getInstance(this.application).sendFileReceivedReptMsg(downloadFile.getDownloadFileId());
        }
        long result = DownloadFileService.getInstance(this.application).updateDownloadFileTransferProperties(
                downloadFile.getId(), DownLoadFileStatus.Received);
        // A negative result stops listener notification, although the receipt may already have
        // been sent by then.
        if (result < 0) return;
        if (!messageNotExist && downloadFile.getMimeType() != null && downloadFile.getMimeType().equals("audio/exsyschat")) {
            application.getMessageService().completeDownloadVoiceMessage(downloadFile.getId(), downloadFile.getFilePath());
        }
        listenerList.fireListener(new EventListenerList.ListenerCallable<DownloadFileListener>() {
            public void call(DownloadFileListener listener) {
                listener.transferComplete(downloadFile);
            }
        });
    }

    /**
     * Only a FileTransferFatalException marks the row ReceiveFailed and notifies listeners; any
     * other throwable, including the one onError passes for a FileTransferException, returns here
     * with no effect.
     */
    public void fireTransferFailed(final DownloadFile downloadFile, Throwable throwable) {
        if (downloadFile == null || downloadFile.getId() == null || downloadFile.getDownloadSessionId() == null ||
                downloadFile.getDownloadFileId() == null || throwable == null ||
                !(throwable instanceof FileTransferFatalException)) {
            return;
        }
        long result = DownloadFileService.getInstance(this.application).updateDownloadFileTransferProperties(
                downloadFile.getId(), DownLoadFileStatus.ReceiveFailed);
        if (result < 0) return;
        listenerList.fireListener(new EventListenerList.ListenerCallable<DownloadFileListener>() {
            public void call(DownloadFileListener listener) {
                listener.transferFailed(downloadFile);
            }
        });
    }

    /**
     * A cancellation is stored as Pause, so the row stays out of load, which only picks Receiving
     * rows.
     */
    public void fireTransferCanceled(final DownloadFile downloadFile) {
        if (downloadFile == null || downloadFile.getId() == null || downloadFile.getDownloadSessionId() == null ||
                downloadFile.getDownloadFileId() == null) return;
        long result = DownloadFileService.getInstance(this.application).updateDownloadFileTransferProperties(
                downloadFile.getId(), DownLoadFileStatus.Pause);
        if (result < 0) return;
        listenerList.fireListener(new EventListenerList.ListenerCallable<DownloadFileListener>() {
            public void call(DownloadFileListener listener) {
                listener.transferCanceled(downloadFile);
            }
        });
    }

    /**
     * The service returns -1 for a received size of zero or less, so such a progress event never
     * reaches listeners.
     */
    public void fireTransferDataSending(final DownloadFile downloadFile, final long fileSize, final long receiced) {

        if (downloadFile == null || downloadFile.getId() == null || downloadFile.getDownloadSessionId() == null ||
                downloadFile.getDownloadFileId() == null) return;
        long result = DownloadFileService.getInstance(this.application).updateDownloadTransferFileRecieveSize(
                downloadFile.getId(), receiced);
        if (result < 0) return;
        listenerList.fireListener(new EventListenerList.ListenerCallable<DownloadFileListener>() {
            public void call(DownloadFileListener listener) {
                listener.transferDataSending(downloadFile, fileSize, receiced);
            }
        });
    }

    /**
     * The message id is the first DownloadFileTransferInfo argument, and cancelFileDownload passes
     * the same message id to cancelTask.
     */
    public void receiveFile(IncomingFile incomingFile, String messageId) {
        if (incomingFile == null || incomingFile.getFile_v4() == null
                || incomingFile.getFilePath() == null) return;
        DownloadFileTransferTask task = null;

        DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(
                messageId,
                incomingFile.getFile_v4().getSessionId().toString(),
                incomingFile.getFile_v4().getDownloadFileId().toString(),
                new File(incomingFile.getFilePath()));
        task = new DownloadFileTransferTask(
                incomingFile.getFile_v4(), downloadFileTransferInfo);
        this.addTask(task);
    }

    public void cancelFileDownload(String messageId) {
        if (messageId != null) {
            cancelTask(messageId);
        }

    }

    /**
     * Returns true when the id is empty, no message exists for it, or the message has no
     * MessageProperties; it returns false only when both are found.
     */
    private boolean readyOnlyMsgFileDownload(String messageId) {
        if (!StringUtils.isEmpty(messageId)) {
            Message message = this.application.getMessageService().getMessage(messageId);
            if (message != null) {
                MessageProperties messageProp = this.application.getMessageService().getMessageProperties(messageId);
                if (messageProp == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    @Override
    protected List<PoolTask> load() {
        List<DownloadFileTransferProperties> dbDownloadingList = DownloadFileService.getInstance(application).
                finddownloadingFile();

        List<IncomingFile> tempList = new ArrayList<IncomingFile>();

        // 需要马上重新下载的文件任务
        List<PoolTask> list = new ArrayList<PoolTask>();

        for (DownloadFileTransferProperties props : dbDownloadingList) {
            if (props != null && props.getId() != null && props.getDownloadSessionId() != null
                    && props.getDownloadFileId() != null && props.getFilePath() != null) {
                File msgFile = new File(props.getFilePath());
                // A missing local file is recreated empty, so that download restarts from offset
                // 0.
                if (!msgFile.exists()) {
                    // Creates the parent folders, then an empty file; if createNewFile fails the
                    // row is skipped.
                    File parentDir = msgFile.getParentFile();
                    if (parentDir != null) parentDir.mkdirs();
                    try {
                        msgFile.createNewFile();
                    } catch (IOException e) {
                        continue;
                    }
                }
                NegotiateDownloadFile_V4 v4 = new NegotiateDownloadFile_V4();
                v4.setSessionId(UUID.fromString(props.getDownloadSessionId()));
                v4.setDownloadFileId(UUID.fromString(props.getDownloadFileId()));
                // Resume point is the bytes already on disk; e.g. a 40960-byte file makes the
                // negotiation packet ask for data from offset 40960.
                v4.setStartOffset(msgFile.length());

                DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(props.getId(),
                        props.getDownloadSessionId(),
                        props.getDownloadFileId(),
                        msgFile);
                tempList.add(new IncomingFile(v4,
                        props.getFilePath()));

                DownloadFileTransferTask task = new DownloadFileTransferTask(
                        v4, downloadFileTransferInfo);

                list.add(task);

            }

        }
        return list;
    }

    @Override
    protected int getMaxWorkingTasks() {
        // Reported to the pool as the number of download tasks allowed to work at once.
        return 5;
    }

    /**
     * Holds one download's state. initialize has to run before run, because run uses the file
     * handle and the digest that initialize creates.
     */
    private class DownloadFileTransferTask implements PoolTask {
        private NegotiateDownloadFile_V4 packet;

        /**
         * Atomic, so a cancel set from another thread is seen by the read loop in run.
         */
        private AtomicBoolean canceled = new AtomicBoolean(false);
        private DownloadFileTransfer dft;
        private RandomAccessFile raf;

        private DownloadFileTransferInfo info;

        private boolean initialized;
        private MessageDigest messageDigest;


        private DownloadFileTransferTask(NegotiateDownloadFile_V4 packet, DownloadFileTransferInfo info) {
            this.packet = packet;
            this.info = info;
        }


        public String getTaskId() {
            return info.getId();
        }

        public String getTaskDescription() {
            return "download file transfer for -- " + info.getFileName();
        }

        public void run() {

            try {
                dft = application.getImService().getConnection().
                        createIncomingFileTransfer(packet);
                dft.connect();
                // A cancel that arrives during connect is reported as canceled before any data is
                // written.
                if (canceled.get()) {
                    fireTransferCanceled(info);
                    return;
                }

                // Writing starts at the start offset, and progress counts from the current file
                // length; load and reset set these two to the same value.
                raf.seek(packet.getStartOffset());
                long totalReceived = raf.length();
                int recivedbytes;
                long lastTime = -1;

                byte[] buffer = new byte[10 * 1024];
                // The loop ends on cancel or when readData returns zero or less.
                while (!canceled.get() && (recivedbytes = dft.readData(buffer)) > 0) {
                    raf.write(buffer, 0, recivedbytes);
                    // initialize already fed the existing bytes into the digest, so the final
                    // digest covers the whole file, not just this session's bytes.
                    messageDigest.update(buffer, 0, recivedbytes);
                    totalReceived += recivedbytes;

                    // 进度通知至多每1.5秒一次，最后一块除外
                    if (lastTime != -1 && System.currentTimeMillis() - lastTime < 1500 && totalReceived != dft.getFileSize())
                        continue;

                    // The first chunk is always reported because lastTime is -1. After that a
                    // chunk is reported once 1500 ms have passed, or when it completes the file;
                    // with chunks every 500 ms, roughly every third one is reported.
                    fireTransferDataSending(info, dft.getFileSize(),
                            totalReceived);
                    lastTime = System.currentTimeMillis();
                    Logger.d("job:" + info.getFileName() + ":" + totalReceived);
                }

                if (canceled.get()) {
                    fireTransferCanceled(info);
                    return;
                }

                // Compares the MD5 of all local bytes with the hash supplied by the transfer.
                if (Utils.isBytesEquals(dft.getHash(),
                        messageDigest.digest())) {
                    Logger.d("job:文件下载完成:"
                            + info.getDownloadFileId());
                    fireTransferComplete(info);
                    return;
                } else {
                    Logger.d("文件下载失败 Hash不匹配："
                            + info.getDownloadFileId());
                    // On a mismatch the file is closed and replaced by an empty one, so reset
                    // computes a start offset of 0 for any retry.
                    String filePath = info.getFile().getAbsolutePath();
                    File file = new File(filePath);
                    raf.close();
                    if (file.delete()) {
                        File newFile = new File(filePath);
                        newFile.createNewFile();
                    }
                    // This is caught just below and wrapped with itself as the cause, which
                    // onError unwraps.
                    throw new FileTransferException("Hash不匹配");
                }
            } catch (IOException e) {
                // Only a message is passed here, not e.
                throw new TaskExecutionException("文件读取错误");
            } catch (FileTransferException e) {
                throw new TaskExecutionException(e.getMessage(), e);
            }

        }

        /**
         * 初始化文件Hash
         *
         * @throws TaskExecutionException
         *
         */
        public void initialize(EltetecApplication application) {
            try {
                // Seeds the digest by reading the whole existing file in 100 KB blocks, then
                // rewinds to 0; run later seeks to the start offset.
                messageDigest = MessageDigest.getInstance("MD5");
                raf = new RandomAccessFile(info.getFile(), "rw");
                byte[] buffer = new byte[100 * 1024];

                int count = raf.read(buffer);

                while (count >= 0) {
                    messageDigest.update(buffer, 0, count);
                    count = raf.read(buffer);
                }
                raf.seek(0);
                initialized = true;
            } catch (NoSuchAlgorithmException ex) {
                throw new TaskExecutionException("计算文件Hash失败");
            } catch (IOException ex) {
                // Closes the handle before rethrowing, so a failed initialize leaves no file open.
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                throw new TaskExecutionException("计算文件Hash失败");
            }

        }

        /**
         * Checks run in this order: a fatal error marks the download failed and returns false; a
         * FileTransferException returns true; a TaskExecutionException recurses on its cause;
         * anything else is wrapped as fatal. E.g. a hash mismatch arrives as a
         * TaskExecutionException around a FileTransferException, and the recursion returns true.
         */
        public boolean onError(Throwable throwable) {
            //去掉包装
            if (throwable instanceof FileTransferFatalException || (throwable.getCause() != null && throwable.getCause() instanceof FileTransferFatalException)) {
                fireTransferFailed(info, throwable instanceof FileTransferFatalException ? throwable : throwable.getCause());
                return false;
            }
            if (throwable instanceof FileTransferException || (throwable.getCause() != null && throwable.getCause() instanceof FileTransferException)) {
                fireTransferFailed(info, throwable);
                return true;
            }
            if (throwable instanceof TaskExecutionException || (throwable.getCause() != null && throwable.getCause() instanceof TaskExecutionException)) {
                Throwable cause = throwable.getCause();
                if (cause == null) {
                    //实际不可能出现的情况
                    fireTransferFailed(info, new FileTransferFatalException(throwable.getMessage(), throwable));
                    return false;
                }
                return onError(cause);
            }
            //其他未预料到的异常都认为是致命异常
            fireTransferFailed(info, new FileTransferFatalException(throwable.getMessage(), throwable));
            return false;
        }

        /**
         * Reopens the file, closes the current transfer and moves the start offset to the file's
         * length, so a retry resumes after the bytes already written.
         */
        public void reset() {
            try {
                // cleanup has closed the file, so the next attempt writes through a new handle.
                raf = new RandomAccessFile(info.getFile(), "rw");
            } catch (IOException e) {
                Logger.w(e.getMessage(), e);
            }
            if (dft != null)
                dft.close();
            packet.setStartOffset(info.getFile().length());
        }

        /**
         * 清除本次下载
         */
        public void cleanup() {
            // Errors while closing the file are only logged, so cleanup itself never throws an
            // IOException.
            if (dft != null)
                dft.close();
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                Logger.w(e.getMessage(), e);
            }

        }


        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Only raises the flag; run acts on it after connect or at the next loop check.
         */
        public void cancel() {
            canceled.set(true);

        }

        /**
         * A task removed before it started is still stored as Pause, and listeners are notified.
         */
        public void onCancelFromQueue() {
            fireTransferCanceled(info);
        }
    }
}
