/*
 * Queues and runs uploads of zone files to the IM server, with at most one task working at a time.
 * load() turns waiting records from ZoneService into tasks, invalidating records whose file is
 * missing or empty; uploadFile() queues a single record directly. Each task builds a negotiate
 * packet whose embedded command carries the record id and upload session id, hashes the file in
 * initialize(), then in run() streams the file from the offset the server reports. When a task
 * finishes, or fails with a fatal error, the record state is updated through ZoneService and the
 * registered RecordTimeFileListeners are notified.
 */
package com.eltetec.chat.zone;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.functions.recordtime.RecordTimeFileListener;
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

public class ZoneFileUploadJobExecutor extends AbstractPoolJobExecutor {

    public static final String KEY = "ZONE_FILE_UPLOAD";

    /**
     * Listeners hear about state changes only through finish and fireTransferFailed.
     */
    private EventListenerList<RecordTimeFileListener> listenerList;


    public ZoneFileUploadJobExecutor() {
        super();
        listenerList = new EventListenerList<RecordTimeFileListener>();
    }


    public void addUploadRecordFileListener(RecordTimeFileListener listener) {
        listenerList.addListener(listener);
    }

    public void removeRecordFileListener(RecordTimeFileListener listener) {
        listenerList.removeListener(listener);

    }


    /**
     * A null id is ignored, and listeners are called only when updateZoneFileState returns a
     * non-negative value, so a failed update notifies nobody.
     */
    public void finish(Long id) {
        if (id != null) {
            if (ZoneService.getInstance(application).updateZoneFileState(id, RecordFileStatuse.finish) >= 0) {
                listenerList.fireListener(new EventListenerList.ListenerCallable<RecordTimeFileListener>() {
                    @Override
                    public void call(RecordTimeFileListener l) {
                        l.finish(id);
                    }
                });
            }
        }
    }


    /**
     * Only a FileTransferFatalException sets the error state and calls fial on listeners; any
     * other cause, including a plain FileTransferException passed from onError, leaves the record
     * and listeners untouched.
     */
    public void fireTransferFailed(Long id, Throwable cause) {
        if (id != null && cause != null) {
            if (cause instanceof FileTransferFatalException) {
                if (ZoneService.getInstance(application).updateZoneFileState(id, RecordFileStatuse.error) >= 0) {
                    listenerList.fireListener(new EventListenerList.ListenerCallable<RecordTimeFileListener>() {
                        @Override
                        public void call(RecordTimeFileListener l) {
                            l.fial(id);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected List<PoolTask> load() {
        List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
        List<GxZoneFileManage> recordTimeFileList = ZoneService.getInstance(application).findWaitUploadFile();
        for (GxZoneFileManage tf : recordTimeFileList) {
            // Records already marked uploaded, or already holding a fileId, are skipped without
            // being invalidated.
            if (tf != null && tf.getId() != null && tf.getZoneId() != null
                    && tf.getStatuse() != null && !tf.getFileUploaded() && tf.getFileId() == null) {
                // A null path, a missing file or a zero-length file marks the record invalid so
                // later loads stop returning it.
                if (tf.getFilePath() != null && new File(tf.getFilePath()).exists() && new File(tf.getFilePath()).length() != 0) {
                    uploadFileList.add(new UploadRecordFileTransferTask(tf));
                } else {
                    //文件不存在
                    ZoneService.getInstance(application).invalidFile(tf.getId());
                }
            }
        }
        return uploadFileList;
    }

    /**
     * Unlike load, this also requires an upload session id but does not check fileUploaded or
     * fileId; it returns false when nothing was queued.
     */
    public boolean uploadFile(GxZoneFileManage tf) {
        boolean result = false;
        if (tf != null && tf.getId() != null && tf.getZoneId() != null
                && tf.getUploadSessionId() != null
                && tf.getStatuse() != null && tf.getFilePath() != null
                && new File(tf.getFilePath()).exists() && new File(tf.getFilePath()).length() != 0) {
            addTask(new UploadRecordFileTransferTask(tf));
            result = true;
        }
        return result;
    }

    @Override
    protected int getMaxWorkingTasks() {
        // A limit of 1 makes queued uploads run one after another.
        return 1;
    }


    private class UploadRecordFileTransferTask implements PoolTask {

        /**
         * The transfer is created in run, the file is opened in initialize, and both are released
         * in cleanup.
         */
        private OutgoingFileTransfer oft;
        private NegotiateUploadFile_V4 packet;
        private RandomAccessFile raf;
        private GxZoneFileManage zoneFile;
        private OutgoingFileTransferInfo info;
        private boolean initialized;

        private UploadRecordFileTransferTask(GxZoneFileManage recordFile) {
            zoneFile = recordFile;
            // The record id as a string becomes the task id returned by getTaskId.
            info = new OutgoingFileTransferInfo(recordFile.getId().toString(), recordFile.getUploadSessionId(),
                    new File(recordFile.getFilePath()));
            packet = createPacket();
        }

        @Override
        public void run() {
            // Records not in the sending state return without uploading or being marked finished.
            if (zoneFile != null && zoneFile.getStatuse() != null && zoneFile.getStatuse() == RecordFileStatuse.sending) {
                try {
                    oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
                    // status 2: the server already has the file
                    if (oft.getResult().getStatus() != 2) {
                        // Seeking to getSent resumes a partial upload: if the server reports 20480
                        // bytes sent, reading starts at the third 10240-byte block.
                        oft.connect();
                        raf.seek(oft.getSent());
                        byte[] data = new byte[10240];
                        int count = 0;
                        // The loop ends when the transfer reports completion or when read reaches
                        // the end of the file.
                        while (!oft.isCompleted()) {
                            count = raf.read(data);
                            if (count > 0) {
                                oft.sendData(data, 0, count);
                            } else {
                                break;
                            }
                        }
                    }
                    // Reached both after streaming and when the server reports status 2, so a file
                    // the server already holds is still marked finished.
                    zoneFile.setStatuse(RecordFileStatuse.finish);
                    ZoneFileUploadJobExecutor.this.finish(zoneFile.getId());
                    Logger.d("job:文件上传完成:" + info.getFileName());
                } catch (IOException e) {
                    //文件读取异常结束job
                    throw new TaskExecutionException("文件读取错误");
                } catch (FileTransferException e) {
                    // The original exception is kept as the cause so onError can unwrap it and
                    // choose fatal or non-fatal handling.
                    throw new TaskExecutionException(e.getMessage(), e);
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCancelFromQueue() {
        }

        @Override
        public String getTaskId() {
            return info.getId();
        }

        @Override
        public String getTaskDescription() {
            return "Outgoing file zone_file transfer for -- " + info.getFileName();
        }

        /**
         * Reads the whole file in 100 KB blocks to build the MD5 hash sent in the packet, then
         * rewinds so run can seek from position 0. Either failure throws with no cause, which
         * onError treats as fatal.
         */
        @Override
        public void initialize(EltetecApplication eltetecApplication) {
            try {
                raf = new RandomAccessFile(info.getFile(), "r");
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[100 * 1024];
                for (int c = raf.read(buffer); c >= 0; c = raf.read(buffer)) {
                    md.update(buffer, 0, c);
                }
                byte[] hash = md.digest();
                packet.setHash(hash);
                raf.seek(0);
                initialized = true;
            } catch (IOException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            } catch (NoSuchAlgorithmException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            }
        }

        @Override
        public boolean onError(Throwable e) {
            boolean result = false;
            if (e instanceof FileTransferFatalException) {
                ZoneFileUploadJobExecutor.this.fireTransferFailed(zoneFile.getId(), e);
            } else if (e instanceof FileTransferException) {
                result = true;
                ZoneFileUploadJobExecutor.this.fireTransferFailed(zoneFile.getId(), e);
            } else if (e instanceof TaskExecutionException) {
                Throwable cause = e.getCause();
                if (cause == null) {
                    ZoneFileUploadJobExecutor.this.fireTransferFailed(zoneFile.getId(), new FileTransferFatalException(e.getMessage(), e));
                } else {
                    result = onError(cause);
                }
            } else {
                ZoneFileUploadJobExecutor.this.fireTransferFailed(zoneFile.getId(), new FileTransferFatalException(e.getMessage(), e));
            }

            return result;
        }

        /**
         * Rewinds the file and closes the current transfer; run creates a fresh transfer with the
         * same packet, which keeps relay transfer on.
         */
        @Override
        public void reset() {
            try {
                if (raf != null) {
                    raf.seek(0);
                }
            } catch (IOException e) {
                Logger.w(e.getMessage(), e);
            }
            if (oft != null) {
                oft.close();
            }
            packet.setRelayTransfer(true);
        }

        /**
         * Close errors on the file are logged, not thrown.
         */
        @Override
        public void cleanup() {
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

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Name and size come from the file when the task is built; the hash is added later in
         * initialize. The session id must parse as a UUID.
         */
        private NegotiateUploadFile_V4 createPacket() {
            NegotiateUploadFile_V4 packet = new NegotiateUploadFile_V4();

            packet.setFileId(UUID.fromString(zoneFile.getUploadSessionId()));
            packet.setFileName(new File(zoneFile.getFilePath()).getName());
            packet.setFileSize(new File(zoneFile.getFilePath()).length());
            packet.setMimeType(FileUtils.getMimeType(new File(zoneFile.getFilePath())));
            packet.setRelayTransfer(true);

            Command cmd = new Command();

            cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", "zone"));
            cmd.setCommandType(0);
            cmd.setCommandId(255);
            // Attribute 1 names the server command, and attribute 2 holds JSON with the record id
            // and fileId.
            cmd.setStringAttribute(1, CmdUrl.updateZoneFileUploaded.name());

            JSONObject params = JsonUtil.toJsonObject("id", zoneFile.getId(),
                    "fileId", zoneFile.getUploadSessionId());

            cmd.setStringAttribute(2, params.toString());
            CommandFileTransferType commandFileTransferType = new CommandFileTransferType();
            commandFileTransferType.setCommand(cmd);

            packet.setType(commandFileTransferType);
            return packet;
        }
    }
}
