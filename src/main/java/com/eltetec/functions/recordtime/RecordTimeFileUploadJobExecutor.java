/*
 * Uploads locally stored record files to the IM server one at a time through a pooled job
 * executor. load() turns waiting rows from RecordTimeService into tasks, and uploadFile() queues a
 * single record directly. Each task hashes the file with MD5 in initialize(). run() then opens an
 * outgoing transfer from a negotiation packet, resumes at the offset the transfer reports and
 * streams the rest. On completion or a fatal failure the stored state is updated first and
 * registered listeners are told only if that update returns a non-negative value; retryable errors
 * go through reset(), which rewinds the stream and closes the connection.
 */
package com.eltetec.functions.recordtime;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.OutgoingFileTransferInfo;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 记录文件上传服务
 */
public class RecordTimeFileUploadJobExecutor extends AbstractPoolJobExecutor {
    public static final String KEY = "RECORD_FILE_UPLOAD";
    private EventListenerList<RecordTimeFileListener> listenerList = new EventListenerList<RecordTimeFileListener>();

    /**
     * 添加文件上传监听器
     */
    public void addUploadRecordFileListener(RecordTimeFileListener recordTimeFileListener) {
        listenerList.addListener(recordTimeFileListener);
    }

    /**
     * 删除文件上传监听器
     */
    public void removeRecordFileListener(RecordTimeFileListener recordTimeFileListener) {
        listenerList.removeListener(recordTimeFileListener);
    }

    /**
     * 文件发送完毕,同时可以更新监听器之间的状态
     */
    public void finish(final Long id) {
        // A null id does nothing. Listeners hear of completion only when updateSignState returns
        // zero or more.
        if (id != null) {
            Long msg = RecordTimeService.getInstance(application).updateSignState(id, RecordFileStatuse.finish);
            if(msg >= 0) {
                listenerList.fireListener(new EventListenerList.ListenerCallable<RecordTimeFileListener>() {
                    @Override
                    public void call(RecordTimeFileListener listener) {
                        listener.finish(id);
                    }
                });
            }
        }
    }

    /**
     * 发送出错 同时可以更新监听器之间的状态
     */
    public void fireTransferFailed(final Long id, final Throwable throwable) {
        // Only FileTransferFatalException changes the stored state, so calls made with a plain
        // FileTransferException leave the state and the listeners untouched.
        if (id != null && throwable != null && throwable instanceof FileTransferFatalException) {
            Long msg =  RecordTimeService.getInstance(application).updateSignState(id,RecordFileStatuse.error);
            if (msg >= 0) {
                listenerList.fireListener(new EventListenerList.ListenerCallable<RecordTimeFileListener>() {
                    @Override
                    public void call(RecordTimeFileListener listener) {
                        listener.fial(id);
                    }
                });
            }
        }
    }

    @Override
    protected List<PoolTask> load() {
        List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
        RecordTimeService ar = RecordTimeService.getInstance(application);
        List<RecordTimeFile> recordTimeFileList = ar.findWaitUploadFile();
        for (RecordTimeFile tf : recordTimeFileList) {
            // Rows missing any key field, or already uploaded or already holding a fileId, are
            // skipped silently; they are neither queued nor marked invalid.
            if (tf == null || tf.getId() == null || tf.getRecordId() == null || tf.getUploadSessionId() == null || tf.getStatuse() == null || tf.getFileUploaded() || tf.getFileId() != null) {
                continue;
            }
            // A missing path, a missing file or a zero-length file counts as unusable and is
            // marked invalid through invalidFile.
            if (tf.getFilePath() != null && new File(tf.getFilePath()).exists()&&new File(tf.getFilePath()).length() != 0) {
                try {
                    uploadFileList.add(new UploadRecordFileTransferTask(tf));
                } catch (IllegalArgumentException e) {
                    Logger.w(e.getMessage(), e);
                }
            }else {
                ar.invalidFile(tf.getId());
            }
        }
        return uploadFileList;
    }

    /**
     * 上传记录文件
     */
    public boolean uploadFile(RecordTimeFile tf) {
        boolean flag = false;
//		文件存在 则上传
        if (tf != null && tf.getId() != null && tf.getRecordId() != null && tf.getUploadSessionId() != null && tf.getStatuse() != null && tf.getFilePath() != null && new File(tf.getFilePath()).exists()&&new File(tf.getFilePath()).length() != 0) {
            addTask(new UploadRecordFileTransferTask(tf));
            flag = true;
        }
        return flag;
    }

    @Override
    protected int getMaxWorkingTasks() {
        // 同一时间只上传一个文件
        return 1;
    }


    /**
     * 负责上传记录文件
     *
     */
    private class UploadRecordFileTransferTask implements PoolTask {
        /**
         * oft is created in run(), while raf is opened in initialize() and read in run(); reset()
         * and cleanup() close or rewind whichever of them exists.
         */
        private OutgoingFileTransfer oft;
        private OutgoingFileTransferInfo info;
        private boolean initialized;
        private RecordTimeFile file;
        private RandomAccessFile raf;
        private NegotiateUploadFile_V4 packet;

        private UploadRecordFileTransferTask(RecordTimeFile recordFile) {
            file = recordFile;
            // The info is built from the record id as a string, the upload session id and the
            // local file.
            info = new OutgoingFileTransferInfo(recordFile.getId().toString(), recordFile.getUploadSessionId(), new File(recordFile.getFilePath()));
            packet = createPacket();
        }

        @Override
        public void run() {
            // 只上传处于发送状态的文件
            if (file != null && file.getStatuse() != null && file.getStatuse() == RecordFileStatuse.sending) {
                try {
//                    建立传输连接
                    oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
                    // When the result status is 2, no data is sent, yet the record is still marked
                    // finished below.
                    if (oft.getResult().getStatus() != 2) {
//                        连接并传送文件
                        oft.connect();
                        // 文件流定位到已传输的文件大小
                        raf.seek(oft.getSent());
                        byte[] data = new byte[10240];
                        int count = 0;
                        // The loop ends when the transfer reports completion or read returns -1 at
                        // end of file; each pass sends at most 10240 bytes.
                        while (!oft.isCompleted() && (count = raf.read(data)) > 0) {
                            oft.sendData(data, 0, count);
                        }
                    }
//                    文件上传完毕
                    file.setStatuse(RecordFileStatuse.finish);
//                    更新监听器状态
                    finish(file.getId());
                    Logger.d("job:文件上传完成:" + info.getFileName());
                } catch (IOException e) {
                    // The IOException is wrapped without a cause, so onError treats it as fatal
                    // and no retry follows. The FileTransferException below keeps its cause, so
                    // onError can unwrap it and allow a retry.
                    throw new TaskExecutionException("文件读取错误");
                } catch (FileTransferException e) {
                    throw new TaskExecutionException(e.getMessage(), e);
                }
            }
        }

        @Override
        public String getTaskId() {
            return info.getId();
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onCancelFromQueue() {

        }

        @Override
        public String getTaskDescription() {
            return "Outgoing file recodr_file transfer for -- " + info.getFileName();
        }

        /**
         * 上传前准备
         */
        @Override
        public void initialize(EltetecApplication application) {
//            计算文件MD5
            try {
                // The file handle opened here stays open for run() and is released only in
                // cleanup().
                raf = new RandomAccessFile(info.getFile(), "r");
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[102400];
                int c = raf.read(buffer);
                // Reading in 100 KB chunks continues until read returns -1, so every byte of the
                // file enters the digest.
                while (c >= 0) {
                    md.update(buffer, 0, c);
                    c = raf.read(buffer);
                }
                byte[] hash = md.digest();
                // The hash must be on the packet before run() passes the packet to
                // createOutgoingFileTransfer.
                packet.setHash(hash);
//                恢复raf位置
                raf.seek(0);
                // The flag is set only after hashing succeeds, so a failed initialize leaves
                // isInitialized() false.
                initialized = true;
            } catch (IOException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            } catch (NoSuchAlgorithmException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            }
        }

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        /**
         * 文件上传过程出错
         */
        @Override
        public boolean onError(Throwable t) {
            // The return value tells the pool whether a retry is allowed. For example, a
            // TaskExecutionException wrapping a FileTransferException recurses into the cause, and
            // that branch returns true.
            boolean canRetry = false;
            if (t instanceof FileTransferFatalException) {
//                不能重试
                fireTransferFailed(file.getId(), t);
            } else if (t instanceof FileTransferException) {
                // fireTransferFailed ignores non-fatal exceptions, so this call changes nothing,
                // and the method returns true.
                fireTransferFailed(file.getId(), t);
                canRetry = true;
            } else if (t instanceof TaskExecutionException) {
                Throwable c = t.getCause();
                // A TaskExecutionException with no cause comes from the IOException paths in run()
                // and initialize(); it is wrapped as fatal so the record is marked as an error.
                if (c == null) {
//                    不能重试
                    fireTransferFailed(file.getId(), new FileTransferFatalException(t.getMessage(), t));
                } else {
                    canRetry = onError(c);
                }
            } else {
                // Any other throwable is also treated as fatal, which sets the error state and
                // blocks a retry.
                fireTransferFailed(file.getId(), new FileTransferFatalException(t.getMessage(), t));
            }
            return canRetry;
        }

        /**
         * 可以重试 将RandomAccessFile定位到0
         */
        @Override
        public void reset() {
            try {
                if (raf != null) {
                    // run() seeks to the transfer's reported offset again, so this rewind matters
                    // only until that seek happens.
                    raf.seek(0);
                }
            } catch (IOException e) {
                Logger.w(e.getMessage(), e);
            }
            if (oft != null) {
                oft.close();
            }
            // createPacket already sets relay mode, so every retry also goes through the relay.
            packet.setRelayTransfer(true);
        }

        /**
         * 用完以后 释放字节流或链接
         */
        @Override
        public void cleanup() {
            // The connection is closed before the file; a failure while closing the file is only
            // logged.
            if (oft != null) {
                oft.close();
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                Logger.w(e.getMessage(), e);
            }
        }

        private NegotiateUploadFile_V4 createPacket() {
//            构建上传参数
            NegotiateUploadFile_V4 p = new NegotiateUploadFile_V4();
            // A session id that is not a valid UUID throws IllegalArgumentException here, during
            // construction.
            p.setFileId(UUID.fromString(this.file.getUploadSessionId()));
            p.setFileName(new File(file.getFilePath()).getName());
            // Size and MIME type are read from the path when the task is built, so later changes
            // to the file are not reflected in the packet.
            p.setFileSize(new File(file.getFilePath()).length());
            p.setMimeType(FileUtils.getMimeType(new File(file.getFilePath())));
//            强制中转上传
            p.setRelayTransfer(true);
            Command cmd = new Command();
            // The command goes from the current user to a PeerId built from two empty strings.
            cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", ""));
            cmd.setCommandType(0);
            cmd.setCommandId(255);
//            上传完成后调用的命令
            cmd.setStringAttribute(1, CmdUrl.setFreeTipsFileUploaded.name());
//            记录文件ID 和 文件上传标识符
            JSONObject params = JsonUtil.toJsonObject(
                    "id", file.getId(),
                    "fileId", file.getUploadSessionId()
            );
            // Attribute 2 carries JSON with the record id and the upload session id, which goes
            // with the command named in attribute 1.
            cmd.setStringAttribute(2, params.toString());
            // 设置 类型
            CommandFileTransferType commandFileTransferType = new CommandFileTransferType();
            commandFileTransferType.setCommand(cmd);
            // The command travels with the packet by being wrapped in a CommandFileTransferType
            // set as its type.
            p.setType(commandFileTransferType);
            return p;
        }
    }
}
