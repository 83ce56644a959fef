/*
 * Uploads pending sign-in records as pool tasks, in two phases per record. A task first sends
 * coordinates, remark and time as a command and stores the server's id and remark, moving the
 * record from init to finish_load_coord. It then negotiates a file transfer whose packet carries a
 * finishing command, streams the photo and marks the record finish. Tasks come from the database
 * in load or from uploadSign, and registered UploadSignListener objects hear of progress through
 * the fire methods; finish and failure notices go out only after the matching state update
 * succeeds.
 */
package com.eltetec.functions.sign;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImSign;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.ImService;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileTransferInfo;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.DateUtil;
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

public class SignUploadJobExecutor extends AbstractPoolJobExecutor {
    /**
     * Key under which this executor is looked up from the job manager, as SignService.uploadSign
     * does.
     */
    public static final String KEY = "SIGN_JOB";
    /**
     * Listeners told about created, coordinate-finished, finished and failed signs.
     */
    private EventListenerList<UploadSignListener> listenerList = new EventListenerList<UploadSignListener>();

    public void addUploadSignListener(UploadSignListener uploadSignListener) {
        listenerList.addListener(uploadSignListener);
    }

    public void removeUploadSignListener(UploadSignListener uploadSignListener) {
        listenerList.removeListener(uploadSignListener);
    }

    @Override
    protected List<PoolTask> load() {
        // Rebuilds the work list from records still in init or finish_load_coord.
        SignService signService = SignService.getInstance(application);
        List<ImSign> list = signService.findWaitUploadSigns();
        List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
        for (ImSign imSign : list) {
            // Records lacking an id, file session id or state cannot form a task; they are skipped
            // but left unchanged in the database.
            if (imSign == null || imSign.getId() == null
                    || imSign.getFileSessionId() == null || imSign.getState() == null) {
                continue;
            }
            // A record whose photo path is null, missing on disk or zero bytes long is marked
            // error, so later loads no longer select it.
            if (imSign.getPicPath() == null
                    || !new File(imSign.getPicPath()).exists()
                    || new File(imSign.getPicPath()).length() == 0) {
                SignService.getInstance(application).invalidFile(imSign.getId());
                continue;
            }
            uploadFileList.add(new UploadSignTransferTask(imSign));
        }
        return uploadFileList;
    }

    /**
     * Queues a task only for a record with an id, file session id and state, then tells listeners
     * it was created; otherwise returns false and queues nothing.
     */
    public boolean uploadSign(ImSign imSign) {
        boolean result = false;
        if (imSign != null && imSign.getId() != null && imSign.getFileSessionId() != null
                && imSign.getState() != null) {
            result = true;
            addTask(new UploadSignTransferTask(imSign));
            createNewSign(imSign.getId());
        }
        return result;
    }

    public void createNewSign(final String id) {
        listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignListener>() {

            @Override
            public void call(UploadSignListener listener) {
                listener.onSignCreate(id);
            }
        });
    }

    /**
     * Fires only for a file with both ids set and changes nothing in the database, since
     * uploadAddress has already saved the record.
     */
    public void finishLoadCoord(final OutgoingFile outgoingFile) {
        if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null) {
            listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignListener>() {

                @Override
                public void call(UploadSignListener listener) {
                    listener.finishLoadCoord(outgoingFile);
                }
            });
        }
    }

    /**
     * Marks the record finish in the database and notifies listeners only when that update returns
     * 0 or more, so listeners never hear of a finish that was not stored.
     */
    public void finish(final OutgoingFile outgoingFile) {
        if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null) {
            long l = SignService.getInstance(application).updateSignState(
                    outgoingFile.getId(), ImSignStateEnum.finish);
            if (l >= 0) {
                listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignListener>() {

                    @Override
                    public void call(UploadSignListener listener) {
                        listener.finish(outgoingFile);
                    }
                });
            }
        }
    }

    /**
     * Only a FileTransferFatalException ends the record: its state becomes error and listeners get
     * fial; any other throwable, including a retryable FileTransferException, is ignored here.
     */
    public void fireTransferFailed(final OutgoingFile outgoingFile, final Throwable throwable) {
        if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null
                && throwable != null && throwable instanceof FileTransferFatalException) {
            long l = SignService.getInstance(application).updateSignState(
                    outgoingFile.getId(), ImSignStateEnum.error);
            if (l >= 0) {
                listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignListener>() {

                    @Override
                    public void call(UploadSignListener listener) {
                        listener.fial(outgoingFile);
                    }
                });
            }
        }
    }

    @Override
    protected int getMaxWorkingTasks() {
        // Reports 2 as this executor's limit on tasks working at once.
        return 2;
    }

    /**
     * One upload for one record. It keeps the record, the transfer info built from its ids and
     * photo, the negotiation packet and, after initialize, an open reader on the photo; run reads
     * through that reader and the packet's hash, so initialize has to come first, and cleanup
     * closes what both opened.
     */
    private class UploadSignTransferTask implements PoolTask {
        private OutgoingFileTransfer oft;
        private RandomAccessFile raf;
        private ImSign imSign;
        private OutgoingFileTransferInfo info;
        private NegotiateUploadFile_V4 packet;
        private boolean initialized;

        private UploadSignTransferTask(ImSign imSign) {
            this.imSign = imSign;
            this.info = new OutgoingFileTransferInfo(imSign.getId(),
                    imSign.getFileSessionId(), new File(imSign.getPicPath()));
            // The packet is built once here, so the photo's name and size are taken when the task
            // is created.
            this.packet = createPacket();
        }

        public void run() {
            if (imSign.getState() == null) {
                return;
            }
            // The two checks are sequential rather than alternatives: a record in init that
            // completes uploadAddress is now finish_load_coord and goes straight on to the photo
            // phase in the same run, while a retried record already in that state skips the
            // coordinates.
            if (ImSignStateEnum.init == imSign.getState()) {
                try {
                    uploadAddress();
                } catch (Exception e) {
                    // The original exception is kept as cause so onError can unwrap it and decide
                    // on retry by its real type.
                    throw new TaskExecutionException(e.getMessage(), e);
                }
            }
            if (ImSignStateEnum.finish_load_coord == imSign.getState()) {
                try {
                    Command cmd = new Command();
                    cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
                    cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
                    cmd.setCommandType(0);
                    cmd.setCommandId(255);

                    // The finishing command names finishSign and sends the remote id from the
                    // coordinate phase with the file session id; it travels inside the negotiation
                    // packet instead of being sent on its own.
                    cmd.setStringAttribute(1, CmdUrl.finishSign.name());
                    cmd.setStringAttribute(
                            2,
                            JsonUtil.toJsonObject("id", Long.toString(imSign.getRemoteId()), "fileId",
                                    imSign.getFileSessionId().toString()).toString());
                    CommandFileTransferType commandFileTransferType = new CommandFileTransferType();
                    commandFileTransferType.setCommand(cmd);
                    packet.setType(commandFileTransferType);
                } catch (Exception e) {
                    // A failure while building the command is reported as fatal at once and the
                    // run returns without throwing, so the pool gets no error to retry.
                    fireTransferFailed(info, new FileTransferFatalException(e.getMessage()));
                    return;
                }
                try {
                    oft = application.getImService().getConnection()
                            .createOutgoingFileTransfer(packet);
                    // status 2: no data needs to be sent by this client
                    if (oft.getResult().getStatus() != 2) {
                        oft.connect();
                        // Resumes from the byte count the transfer reports as sent and reads in
                        // 10240-byte chunks; a 25000-byte file starting at zero goes out as 10240,
                        // 10240 and 4520 bytes, then completion or a read of -1 stops the loop.
                        raf.seek(oft.getSent());
                        byte[] data = new byte[10240];
                        while (!oft.isCompleted()) {
                            int count = raf.read(data);
                            if (count <= 0) {
                                break;
                            }
                            oft.sendData(data, 0, count);
                        }
                    }
                    // Reached both after streaming and when no data had to be sent; the in-memory
                    // state changes first, then finish stores it and notifies listeners.
                    imSign.setState(ImSignStateEnum.finish);
                    finish(info);
                    Logger.d("sign 签到上传完成");
                    Logger.d("job:文件上传完成:" + info.getFileName());
                } catch (IOException e) {
                    // The read error is wrapped with a fixed message and, unlike the branch below,
                    // no cause is passed along.
                    throw new TaskExecutionException("文件读取错误");
                } catch (FileTransferException e) {
                    throw new TaskExecutionException(e.getMessage(), e);
                }
            }
        }

        /**
         * Sends the coordinates and waits for the reply whose id matches the request. Stored
         * values are divided by 1E6, so a latitude of 31230000 goes out as x 31.23, and longitude
         * goes out as y.
         */
        private void uploadAddress() throws Exception {
            Command cmd = new Command();
            cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
            cmd.setCommandType(0);
            cmd.setCommandId(255);
            cmd.setStringAttribute(1, CmdUrl.signWithoutPhotoOffline.name());
            cmd.setStringAttribute(
                    2,
                    JsonUtil.toJsonObject("x", Double.toString(imSign.getLatitude() / 1E6), "y",
                            Double.toString(imSign.getLongitude() / 1E6), "remark",
                            imSign.getRemark(), "time", DateUtil.dateToString(imSign.getTime())).toString());
            ImService service = application.getImService();
            // Requires a live connection; without one a RuntimeException is thrown, which
            // onError's last branch treats as fatal.
            if (service != null && service.isConnected()) {
                Command result = (Command) service.getConnection().sendPacketAndWait(cmd,
                        new PacketFilter() {
                            @Override
                            public boolean accept(Packet packet) {
                                if (packet instanceof Command) {
                                    Command r = (Command) packet;
                                    // Replies are matched to this request by comparing command ids
                                    // as strings.
                                    return r.getId().toString().equals(cmd.getId().toString());
                                }
                                return false;
                            }
                        });
                if (result == null) {
                    throw new ImException("callback commend is null");
                }
                // Any reply type other than 1 is fatal, using the reply's message when it has one;
                // type 1 carries a JSON body with a success flag and a messages object holding the
                // server's remark and id.
                if (result.getCommandType() != 1) {
                    throw new FileTransferFatalException(result.getStringAttribute(1) == null ? "send address fail" : result.getStringAttribute(1));
                } else {
                    JSONObject ret = new JSONObject(result.getStringAttribute(1));
                    if (ret.getBoolean("success")) {
                        JSONObject retValues = ret.getJSONObject("messages");
                        imSign.setRemark(retValues.getString("remark"));
                        imSign.setRemoteId(retValues.getLong("id"));
                        imSign.setState(ImSignStateEnum.finish_load_coord);
                        try {
                            // The record is saved with its new remote id and state before
                            // listeners hear of it; if saving fails the error is only logged, and
                            // run still goes on to the photo phase with the in-memory state.
                            long l = application.getEntityManager().update(imSign);
                            if (l >= 0) {
                                finishLoadCoord(info);
                                Logger.d("sign 经纬度上传完成");
                            }
                        } catch (PersistException e) {
                            Logger.e(e.getMessage(), e);
                        }
                    } else {
                        // A reply with success false is also fatal, so the record ends in error.
                        throw new FileTransferFatalException("error");
                    }
                }
            } else {
                throw new RuntimeException("未连接到服务器");
            }
        }

        public String getTaskId() {
            // The task id is the record id, which the transfer info also carries.
            return info.getId();
        }

        public String getTaskDescription() {
            return "Outgoing sign file transfer for -- " + info.getFileName();
        }

        /**
         * Hashes the whole photo with MD5 in 100 KB reads for the packet, then rewinds the same
         * reader so run starts at byte 0; the file stays open until cleanup. Either failure
         * becomes a TaskExecutionException and initialized stays false.
         */
        public void initialize(EltetecApplication application) {
            try {
                raf = new RandomAccessFile(info.getFile(), "r");
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[100 * 1024];
                int c = raf.read(buffer);
                while (c >= 0) {
                    md.update(buffer, 0, c);
                    c = raf.read(buffer);
                }
                byte[] hash = md.digest();
                packet.setHash(hash);
                raf.seek(0L);
                initialized = true;
            } catch (IOException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            } catch (NoSuchAlgorithmException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            }
        }

        public void cancel() {

        }

        /**
         * Decides whether the pool should retry. A fatal transfer error is reported and not
         * retried; a plain FileTransferException is retried, and fireTransferFailed ignores it so
         * the record keeps its state; a TaskExecutionException is unwrapped to its cause, or
         * treated as fatal when it has none; anything else is fatal.
         */
        public boolean onError(Throwable t) {
            boolean tryAgain = false;
            if (t instanceof FileTransferFatalException) {
                fireTransferFailed(info, t);
            } else if (t instanceof FileTransferException) {
                tryAgain = true;
                fireTransferFailed(info, t);
            } else if (t instanceof TaskExecutionException) {
                Throwable c = t.getCause();
                if (c == null) {
                    fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
                } else {
                    tryAgain = onError(c);
                }
            } else {
                fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
            }
            return tryAgain;
        }

        /**
         * Prepares a retry: rewinds the reader, closes any open transfer and sets relay transfer
         * on the packet again.
         */
        public void reset() {
            try {
                if (raf != null) {
                    raf.seek(0L);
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
         * Closes the transfer and the photo reader; a close error on the reader is only logged.
         */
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

        public boolean isInitialized() {
            return initialized;
        }

        public void onCancelFromQueue() {

        }

        private NegotiateUploadFile_V4 createPacket() {
            NegotiateUploadFile_V4 file_v4 = new NegotiateUploadFile_V4();
            // The file session id becomes the transfer's file id, so it must be a UUID string or
            // UUID.fromString throws and the task cannot be built.
            file_v4.setFileId(UUID.fromString(imSign.getFileSessionId()));
            file_v4.setFileName(new File(imSign.getPicPath()).getName());
            file_v4.setFileSize(new File(imSign.getPicPath()).length());
            file_v4.setMimeType(FileUtils.getMimeType(new File(imSign.getPicPath())));
            file_v4.setRelayTransfer(true);
            return file_v4;
        }
    }
}
