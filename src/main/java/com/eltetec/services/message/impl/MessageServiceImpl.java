/*
 * Routes chat messages between the IM connection, the local database and UI listeners, and drives
 * file uploads and downloads tied to those messages. Each incoming, outgoing or synchronized
 * message goes to the first registered MessageHandler whose accept method returns true. When that
 * handler's handle method also returns true, the matching MessageListener event fires; if it
 * returns false, listeners hear nothing. Delivery receipts move the stored STATUS column forward,
 * from Sending or SendFailed to SentToServer and then to SentToClient. Sending and file transfers
 * run through job executors looked up by name from the application's job manager, and several
 * entry points first queue their work as IO tasks on the connection.
 */
package com.eltetec.services.message.impl;

import android.content.ContentValues;
import android.text.TextUtils;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.syrenia.im.protocol.v2.packets.v4.MessageFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineClientReceipt;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.syrenia.im.protocol.v2.packets.v4.SynchronizeMessage;
import com.eltetec.chat.SoundMeter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFileJobExecutor;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.file.download.IncomingFile;
import com.eltetec.services.file.upload.OutgoingFileJobExecutor;
import com.eltetec.services.file.upload.OutogingFileStatus;
import com.eltetec.services.file.upload.UploadFile;
import com.eltetec.services.file.upload.UploadFileService;
import com.eltetec.services.message.MessageHandler;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.box.SystemBoxChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.bpm.BpmChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.bpm.BpmChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.bpm.BpmChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.compchat.CompChatChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.compchat.CompChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.compchat.CompChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.ct.CtChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.ct.CtChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.ct.CtChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.group.GroupChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.group.GroupChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.group.GroupChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.gxcustomer.CusSvcChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.gxcustomer.CusSvcChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.gxcustomer.CusSvcChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.interconnect.InterChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.interconnect.InterChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.interconnect.InterChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.CloseNoticeChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NewNoticeMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeConfirmReceiptChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeDefaultChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeReceiveReceiptChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.notice.NoticeReptReceiveChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.publicaccount.PublicAccountDefaultMessageHandler;
import com.eltetec.services.message.impl.messagehandler.single.SingleChatAskLocMessageHandler;
import com.eltetec.services.message.impl.messagehandler.single.SingleChatDefaultMessageHandler;
import com.eltetec.services.message.impl.messagehandler.single.SingleChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.single.SingleChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.task.TaskChatFileMessageHandler;
import com.eltetec.services.message.impl.messagehandler.task.TaskChatMessageHandler;
import com.eltetec.services.message.impl.messagehandler.task.TaskChatVoiceMessageHandler;
import com.eltetec.services.message.impl.messagehandler.zone.ZoneDefaultMessageHandler;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.voice.VoicePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MessageServiceImpl implements MessageService {
    /**
     * Source of the entity manager, IM connection, job manager and user preferences used
     * throughout; set once in the constructor.
     */
    private EltetecApplication application;
    /**
     * Listeners are only notified through fireListener, which each event path calls after its
     * database or handler work has succeeded.
     */
    private EventListenerList<MessageListener> messageListeners = new EventListenerList<MessageListener>();
    /**
     * Order matters: every dispatch loop stops at the first handler that accepts, so a handler
     * registered earlier shadows later ones that would accept the same message.
     */
    private List<MessageHandler> handlers = new ArrayList<MessageHandler>();
    /**
     * Built once in the constructor over the IM photo cache directory and handed out by
     * getMessageImageCache.
     */
    private MessageImageCache messageImageCache;

    /**
     * Registers every MessageHandler in a fixed order and creates the image cache, so the service
     * can dispatch as soon as construction returns.
     */
    public MessageServiceImpl(EltetecApplication application) {
        this.application = application;

        // Single-chat handlers go first, so they get the first chance at any message several
        // handlers could accept.
        this.handlers.add(new SingleChatDefaultMessageHandler());
        this.handlers.add(new SingleChatVoiceMessageHandler());
        this.handlers.add(new SingleChatFileMessageHandler());
        this.handlers.add(new SingleChatAskLocMessageHandler());

        this.handlers.add(new GroupChatMessageHandler());
        this.handlers.add(new GroupChatVoiceMessageHandler());
        this.handlers.add(new GroupChatFileMessageHandler());

        this.handlers.add(new TaskChatMessageHandler());
        this.handlers.add(new TaskChatFileMessageHandler());
        this.handlers.add(new TaskChatVoiceMessageHandler());
        this.handlers.add(new BpmChatMessageHandler());
        this.handlers.add(new BpmChatFileMessageHandler());
        this.handlers.add(new BpmChatVoiceMessageHandler());
        this.handlers.add(new CtChatMessageHandler());
        this.handlers.add(new CtChatVoiceMessageHandler());
        this.handlers.add(new CtChatFileMessageHandler());
        this.handlers.add(new ZoneDefaultMessageHandler());

        this.handlers.add(new PublicAccountDefaultMessageHandler());

        this.handlers.add(new NoticeDefaultChatMessageHandler());
        // These notice handlers are the only ones given the application context, taken from the
        // application passed in.
        this.handlers.add(new NewNoticeMessageHandler(application.getApplicationContext()));
        this.handlers.add(new NoticeReceiveReceiptChatMessageHandler());
        this.handlers.add(new NoticeReptReceiveChatMessageHandler(application.getApplicationContext()));
        this.handlers.add(new NoticeConfirmReceiptChatMessageHandler());
        this.handlers.add(new CloseNoticeChatMessageHandler());
        this.handlers.add(new NoticeChatFileMessageHandler());
        this.handlers.add(new NoticeChatVoiceMessageHandler());
        this.handlers.add(new InterChatMessageHandler());
        this.handlers.add(new InterChatFileMessageHandler());
        this.handlers.add(new InterChatVoiceMessageHandler());
        this.handlers.add(new SystemBoxChatMessageHandler());
        this.handlers.add(new CusSvcChatMessageHandler());
        this.handlers.add(new CusSvcChatFileMessageHandler());
        this.handlers.add(new CusSvcChatVoiceMessageHandler());

        this.handlers.add(new CompChatChatMessageHandler());
        this.handlers.add(new CompChatFileMessageHandler());
        this.handlers.add(new CompChatVoiceMessageHandler());
        
        // The cache directory comes from FileUtils.creatImPhotoCashPath, resolved once here rather
        // than on every lookup.
        messageImageCache = new MessageImageCache(application, FileUtils.creatImPhotoCashPath());
        
    }

    /**
     * Returns the single cache built in the constructor; callers share this instance.
     */
    public MessageImageCache getMessageImageCache() {
		
		return messageImageCache;
	}

	@Override
    public void addMessageListener(MessageListener listener) {
        this.messageListeners.addListener(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        this.messageListeners.removeListener(listener);
    }
    
    /**
     * Marks a message as SendFailed and tells listeners, but only if its stored row is still in
     * Sending state.
     */
    public void notifyMessageSendFailed(final Message message) {
    	ContentValues cv = new ContentValues();
        cv.put("STATUS", MessageStatus.SendFailed.name());
        try {
        	// The STATUS IN (?) guard keeps later states intact; a server receipt that already
        	// moved the row to SentToServer is not overwritten with a failure.
        	long number = this.application.getEntityManager()
        			.update(MessageProperties.class, cv, "MSG_ID = ? AND STATUS IN (?)", 
        					new String[]{message.getId().toString(), MessageStatus.Sending.name()});
        	// A count of zero means no row was in Sending, so no onSendFailed event is raised for
        	// a message that had already moved on.
        	if (number > 0) {
        		// The listener callback is queued as an IO task on the connection, not run on the
        		// calling thread.
        		this.application.getImService().getConnection().postIoTask(new Runnable() {
                    @Override
                    public void run() {
        				messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
						@Override
						public void call(MessageListener listener) {
							listener.onSendFailed(message);
							}
						});
                    }
        		});
			}
        } catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
    }

    /**
     * Queues the whole send on the connection's IO task queue: the matching handler processes the
     * outgoing message, then the message goes to the SEND_MESSAGE_JOB executor.
     */
    @Override
    public void sendMessage(final Message message) {
        this.application.getImService().getConnection().postIoTask(new Runnable() {
            @Override
            public void run() {
                // onSendingMessage fires only when a handler accepted and handled the message; a
                // false result suppresses the event.
                if (processOutgoingMessageWithoutEvent(message)) {
                    messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                        @Override
                        public void call(MessageListener listener) {
                            listener.onSendingMessage(message);
                        }
                    });
                }

                // The message is passed to the send job even when no handler accepted it or the
                // handler returned false, because this call sits outside the if.
                SendMessageJobExecutor executor = (SendMessageJobExecutor) application.getJobManager().getJobExecutor("SEND_MESSAGE_JOB");
                executor.sendMessage(message);
            }
        });
    }

    /**
     * 永久消息
     */
    public void sendMessagePerpetual(final Message message) {
        // Same flow as sendMessage; the only difference is the executor,
        // SEND_MESSAGE_PERPETUAL_JOB.
        this.application.getImService().getConnection().postIoTask(new Runnable() {
            @Override
            public void run() {
                if (processOutgoingMessageWithoutEvent(message)) {
                    messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                        @Override
                        public void call(MessageListener listener) {
                            listener.onSendingMessage(message);
                        }
                    });
                }

                // The cast assumes the job manager registered a SendMessagePerpetualJobExecutor
                // under this name; any other type there throws ClassCastException.
                SendMessagePerpetualJobExecutor executor = (SendMessagePerpetualJobExecutor) application.getJobManager().getJobExecutor("SEND_MESSAGE_PERPETUAL_JOB");
                executor.sendMessage(message);
            }
        });
    }

    /**
     * 添加个消息到数据库中，不发送
     */
    public void createMessageWithoutSend(final Message message) {
        // Runs on the caller's thread, not as an IO task, and never reaches a send job; only the
        // outgoing handler's processing takes place.
        if (processOutgoingMessageWithoutEvent(message)) {
            messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                @Override
                public void call(MessageListener listener) {
                    // Both events fire back to back, so listeners treat the message as created and
                    // already acknowledged by the server, without any receipt from the network.
                    listener.onSendingMessage(message);
                    listener.onReceiveServerReceipt(message);
                }
            });
        }
    }

    /**
     * Starts an upload for a file message: it checks its inputs, lets the outgoing handler process
     * the message, then negotiates and queues the upload on the IO thread.
     */
    public void sendFileMessage(final Message message, final String filePath) {
        // Returns silently on a null message, path or id, or when the business type is not 31, 11,
        // 13 or 12; 31 is the type getDefaultFileMessage assigns.
        if (message == null || filePath == null || message.getId() == null ||
                !((message.getBusinessType() == 31
                        || message.getBusinessType() == 11
                        || message.getBusinessType() == 13
                        || message.getBusinessType() == 12)))
            return;

        // The file must exist at call time; a missing file ends the call before anything is queued
        // or stored.
        File file = new File(filePath);
        if (!file.exists()) return;

        this.application.getImService().getConnection().postIoTask(new Runnable() {
            @Override
            public void run() {
                // If the handler rejects the message, no upload properties are requested and no
                // event fires.
                if (processOutgoingMessageWithoutEvent(message)) {
                    UploadFileService us = UploadFileService.getInstance(application);
                    // A null result from canUploadFile means no upload is started and listeners
                    // are not notified.
                    OutgoingFileTransferProperties sfp = us.canUploadFile(message, filePath);
                    if (sfp != null) {
                        NegotiateUploadFile_V4 nuf = new NegotiateUploadFile_V4();
                        nuf.setFileId(UUID.fromString(sfp.getOutogoingFileId()));
                        nuf.setFileName(sfp.getFileName());
                        nuf.setFileSize(sfp.getFileSize());
                        nuf.setMimeType(sfp.getMimeType());
                        // A first send asks for a non-relay transfer, while
                        // continueSendFileMessage asks for relay transfer when it resumes.
                        nuf.setRelayTransfer(false);

                        MessageFileTransferType fileTransferType = new MessageFileTransferType();
                        fileTransferType.setMessage(message);
                        nuf.setType(fileTransferType);

                        if (nuf != null) {
                            UploadFile file = new UploadFile(nuf, filePath);
                            OutgoingFileJobExecutor executor = (OutgoingFileJobExecutor) application.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");
                            // The upload is keyed by the message id, the same key that
                            // pauseSendFile and continueSendFileMessage use.
                            executor.sendFile(file, message.getId().toString());

                            // onSendingMessage fires only after the upload has been handed to the
                            // executor.
                            messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                                @Override
                                public void call(MessageListener listener) {
                                    listener.onSendingMessage(message);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Resumes an upload from its stored OutgoingFileTransferProperties and returns the executor's
     * result; it returns false when the record or local file is missing or any step throws.
     */
    public boolean continueSendFileMessage(Message message) {
        if (message == null) {
            return false;
        }

        OutgoingFileTransferProperties sfp;
        try {
            // The transfer record is looked up by the message id, so a message that never went
            // through sendFileMessage has none and the method returns false.
            sfp = this.application.getEntityManager()
                    .get(OutgoingFileTransferProperties.class, message.getId().toString());
            if (sfp == null)
                return false;

            // The stored path has to still point at an existing file; a deleted source stops the
            // resume before its status changes.
            File file = new File(sfp.getFilePath());
            if (!file.exists()) return false;
        } catch (PersistException e) {
            return false;
        }

        boolean result = false;
        try {
            UploadFileService us = UploadFileService.getInstance(this.application);
            // The record is set back to Sending before the job is queued, so it reads as in
            // progress while the executor works.
            us.updateOutgoingFileTransferProperties(message.getId().toString(), OutogingFileStatus.Sending);

            NegotiateUploadFile_V4 nuf = new NegotiateUploadFile_V4();
            nuf.setFileId(UUID.fromString(sfp.getOutogoingFileId()));
            nuf.setFileName(sfp.getFileName());
            nuf.setFileSize(sfp.getFileSize());
            nuf.setMimeType(sfp.getMimeType());
            // Resumed uploads request relay transfer, unlike the first attempt in sendFileMessage.
            nuf.setRelayTransfer(true);

            MessageFileTransferType fileTransferType = new MessageFileTransferType();
            fileTransferType.setMessage(message);
            nuf.setType(fileTransferType);

            UploadFile uf = new UploadFile(nuf, sfp.getFilePath());
            OutgoingFileJobExecutor executor = (OutgoingFileJobExecutor) this.application.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");
            // The returned flag is whatever sendFile reports; any exception above turns it into
            // false.
            result = executor.sendFile(uf, message.getId().toString());
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Delegates to the upload executor using the message id that sendFile was given as its key.
     */
    public void pauseSendFile(String msgId) {
        OutgoingFileJobExecutor executor = (OutgoingFileJobExecutor) this.application.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");
        executor.pauseSendFile(msgId);
    }

    /**
     * Starts or resumes a download recorded in DownloadFileTransferProperties for msgId; it
     * returns true only when the record was updated and the job queued.
     */
    public boolean continueReceiveFile(String msgId) {
        boolean result = false;

        if (msgId != null) {
            // Each call generates a new session id, so a resumed download never reuses an earlier
            // session.
            String downloadSessionId = UUID.randomUUID().toString();

            try {
                DownloadFileTransferProperties dfp = this.application.getEntityManager()
                        .get(DownloadFileTransferProperties.class, msgId);
                if (dfp != null) {
                    File file = new File(dfp.getFilePath());
                    // Creates an empty target file when none exists, so the offset computed below
                    // starts at zero instead of failing.
                    if (file.exists() || file.createNewFile()) {
                        dfp.setDownLoadFileStatus(DownLoadFileStatus.Receiving);
                        dfp.setDownloadSessionId(downloadSessionId);
                        // Any non-negative update count counts as success, including zero.
                        if (this.application.getEntityManager().update(dfp) >= 0) {
                            NegotiateDownloadFile_V4 ndf = new NegotiateDownloadFile_V4();
                            ndf.setSessionId(UUID.fromString(downloadSessionId));
                            ndf.setDownloadFileId(UUID.fromString(dfp.getDownloadFileId()));
                            // Resumes from bytes already on disk: with 4096 bytes saved locally
                            // the request starts at offset 4096, and with a new empty file it
                            // starts at 0.
                            ndf.setStartOffset(new File(dfp.getFilePath()).length());

                            IncomingFile f = new IncomingFile(ndf, dfp.getFilePath());
                            DownloadFileJobExecutor executor = (DownloadFileJobExecutor) application.getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
                            // The download job is keyed by msgId, the same key pauseReceiveFile
                            // cancels by.
                            executor.receiveFile(f, msgId);

                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Returns the local path when it starts a download for msgId; it returns null when the message
     * or its properties are missing, preparation fails or the file is already complete.
     */
    public String startReceiveFile(String msgId) {
        String filePath = null;
        if (msgId != null) {
            Message message = getMessage(msgId);
            if (message != null) {
                MessageProperties properties = getMessageProperties(msgId);
                // Message properties are required because the file check below uses their stored
                // file path.
                if (properties == null) return null;

                DownloadFileService df = DownloadFileService.getInstance(this.application);
                // prepareDownloadFile supplies the transfer record; a null result ends the method
                // with null.
                DownloadFileTransferProperties dfp = df.prepareDownloadFile(message);
                if (dfp != null) {
                    // 256: file size attribute
                    if (DownLoadFileStatus.Received != dfp.getDownLoadFileStatus() ||
                            !FileUtils.validFile(properties.getFilePath(), message.getLongAttribute(256))) {
                        // The download resumes under the prepared record's id, and the path is
                        // returned only if continueReceiveFile reports success.
                        if (continueReceiveFile(dfp.getId())) {
                            filePath = dfp.getFilePath();
                        }
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Resumes a download for a message whose transfer record must already exist, skipping
     * prepareDownloadFile, and returns that record's path or null.
     */
    public String startReceiveReadyOnlyFile(Message message) {
        String result = null;
        if (message == null) {
            return result;
        }

        // The record is read a second time after a successful start only to get its file path; a
        // persistence error then gives null.
        if (continueReceiveFile(message.getId().toString())) {
            try {
                DownloadFileTransferProperties dfp = this.application.getEntityManager()
                        .get(DownloadFileTransferProperties.class, message.getId().toString());
                result = dfp.getFilePath();
            } catch (PersistException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Cancels the download job keyed by msgId; the partial file stays, so continueReceiveFile can
     * resume from its length.
     */
    public void pauseReceiveFile(String msgId) {
        DownloadFileJobExecutor executor = (DownloadFileJobExecutor) application.getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
        executor.cancelFileDownload(msgId);
    }

    /**
     * Lists stored outgoing messages still in Sending state, skipping business type 31, and
     * returns an unmodifiable list that is empty on any error.
     */
    @Override
    public List<Message> findSendingMessages() {
        List<Message> messages = null;
        try {
            List<MessageProperties> results = this.application.getEntityManager().query(MessageProperties.class,
                    "STATUS = ? AND WAY = ?",
                    new String[]{MessageStatus.Sending.name(), MessageWay.Outgoing.name()}, null);

            messages = new ArrayList<Message>();
            for (MessageProperties mp : results) {
                // Rows of business type 31, the file-message type, are left out of the result.
                if(31 != mp.getMsgBusinessType()) {
                	messages.add(getMessage(mp.getId()));
                }
            }
            // An entry is null when getMessage cannot load or decode that row's content.
            messages = Collections.unmodifiableList(messages);
        } catch (Exception e) {
            // On failure, callers get an empty unmodifiable list rather than null.
            Logger.e(e.getMessage(), e);
            messages = Collections.unmodifiableList(new ArrayList<Message>());
        }

        return messages;
    }

    /**
     * Processes a batch of offline packets without per-message events, then reports the packets
     * that were handled in a single onReceivedOfflineMessages call.
     */
    public void processOfflineMessages(OfflinePacket[] packets) {
        final List<OfflinePacket> op = new ArrayList<OfflinePacket>();

        // Packet types other than the three checked here are skipped and never reported.
        for (OfflinePacket packet : packets) {
            if (packet.getType() == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
                OfflineMessage offlineMessage = (OfflineMessage) packet;
                // Offline messages go through the same handler chain as live incoming messages,
                // but without onReceiveMessage.
                if (processIncomingMessageWithoutEvent((Message) offlineMessage.getMessage())) {
                    op.add(packet);
                }
            } else if (packet.getType() == OfflinePacket.TYPE_CLIENT_RECEIPT) {
                OfflineClientReceipt clientReceipt = (OfflineClientReceipt) packet;

                // A client receipt counts as handled when its message exists locally, whether or
                // not the status update changed a row.
                Message m = processClientReceiptWithoutEvent((MessageReceipt) clientReceipt.getMessageReceipt());
                if (m != null) {
                    op.add(packet);
                }
            } else if (packet.getType() == OfflinePacket.TYPE_SYNC_MESSAGE) {
                SynchronizeMessage syncMessage = (SynchronizeMessage) packet;
                // A sync packet may carry a message and a client receipt; each part is processed
                // on its own.
                if (processSynchronizeMessageWithoutEvent((Message) syncMessage.getMessage())) {
                    op.add(packet);
                }

                if (syncMessage.getClientReceipt() != null) {
                    Message m = processClientReceiptWithoutEvent((MessageReceipt) syncMessage.getClientReceipt());
                    if (m != null) {
                        op.add(packet);
                    }
                }
            }
        }

        // With nothing handled, no listener call is made, so listeners never receive an empty
        // list.
        if (op.size() > 0)
            this.messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                @Override
                public void call(MessageListener listener) {
                    listener.onReceivedOfflineMessages(op);
                }
            });
    }

    /**
     * Loads the stored MessageContent row for messageId and decodes it; it returns null for a null
     * id, a missing row, or a decode or persistence error.
     */
    public Message getMessage(String messageId) {
        Message message = null;
        if (messageId != null) {
            try {
                MessageContent messageContent = this.application.getEntityManager()
                        .get(MessageContent.class, messageId);

                if (messageContent != null) {
                    try {
                        // A ProtocolException while decoding is printed rather than logged and
                        // gives null.
                        message = messageContent.getMessage();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
        }

        return message;
    }

    /**
     * Returns the MessageProperties row for messageId, or null for a null id, a missing row or a
     * persistence error.
     */
    public MessageProperties getMessageProperties(String messageId) {
        MessageProperties result = null;
        try {
            result = messageId == null ? null :
                    this.application.getEntityManager().get(MessageProperties.class, messageId);
        } catch (PersistException e) {
            result = null;
        }
        return result;
    }

    /**
     * Moves a stored message to SentToServer when its server receipt arrives, then notifies
     * listeners.
     */
    public void processServerReceipt(UUID msgId) {
        try {
            final Message message = getMessage(msgId.toString());
            if (message != null) {
                ContentValues cv = new ContentValues();
                cv.put("STATUS", MessageStatus.SentToServer.name());
                // Only Sending or SendFailed rows change, so a message already at SentToClient is
                // not moved back.
                long result = this.application.getEntityManager().update(MessageProperties.class, cv,
                        "MSG_ID = ? AND STATUS IN (?, ?)",
                        new String[]{message.getId().toString(), MessageStatus.Sending.name(), MessageStatus.SendFailed.name()});

                // Any non-negative count fires the event, including zero, so a receipt for a
                // message already past this state still notifies listeners.
                if (result >= 0) {
                    this.messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                        @Override
                        public void call(MessageListener listener) {
                            listener.onReceiveServerReceipt(message);
                        }
                    });
                }
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Applies a client receipt and fires onReceiveClientReceipt when the referenced message exists
     * locally.
     */
    public void processClientReceipt(MessageReceipt messageReceipt) {
        final Message msg = processClientReceiptWithoutEvent(messageReceipt);

        if (msg != null) {
            this.messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                @Override
                public void call(MessageListener listener) {
                    listener.onReceiveClientReceipt(msg);
                }
            });
        }
    }

    /**
     * Moves the receipted message to SentToClient from any earlier send state; it returns the
     * stored message, or null if it is missing or the update throws.
     */
    private Message processClientReceiptWithoutEvent(MessageReceipt messageReceipt) {
        Message message = null;
        try {
            message = this.getMessage(messageReceipt.getMessageId().toString());

            if (message != null) {
                ContentValues cv = new ContentValues();
                cv.put("STATUS", MessageStatus.SentToClient.name());
                // The update count is not checked, so the message is returned even when its row
                // was already SentToClient.
                this.application.getEntityManager().update(MessageProperties.class, cv,
                        "MSG_ID = ? AND STATUS IN (?, ?, ?)",
                        new String[]{message.getId().toString(), MessageStatus.SentToServer.name(), MessageStatus.Sending.name(), MessageStatus.SendFailed.name()});
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
            message = null;
        }

        return message;
    }

    /**
     * Finds the first handler that accepts the outgoing message and returns that handler's result,
     * or false when none accepts.
     */
    private boolean processOutgoingMessageWithoutEvent(Message message) {
        boolean result = false;

        MessageHandler handler = null;
        // The loop breaks at the first match, so constructor order decides which handler wins.
        for (MessageHandler h : handlers) {
            if (h.acceptOutgoingMessage(this.application, message)) {
                handler = h;
                break;
            }
        }

        // An unaccepted message is only logged as a warning, and the false result suppresses every
        // event.
        if (handler == null) {
            Logger.w("Unknown message, ignore it");
        } else {
            result = handler.handleOutgoingMessage(this.application, message);
        }

        return result;
    }

    /**
     * Same first-match dispatch as the outgoing path, using acceptSynchronizeMessage and
     * handleSynchronizeMessage.
     */
    private boolean processSynchronizeMessageWithoutEvent(Message message) {
        boolean result = false;

        MessageHandler handler = null;
        for (MessageHandler h : handlers) {
            if (h.acceptSynchronizeMessage(this.application, message)) {
                handler = h;
                break;
            }
        }

        if (handler == null) {
            Logger.w("Unknown message, ignore it");
        } else {
            result = handler.handleSynchronizeMessage(this.application, message);
        }

        return result;
    }

    /**
     * Handles a synchronized message and fires onReceiveSynchronizeMessage only when a handler
     * returns true.
     */
    public void processSynchronizeMessage(final Message message) {
        if (processSynchronizeMessageWithoutEvent(message)) {
            messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                @Override
                public void call(MessageListener listener) {
                    listener.onReceiveSynchronizeMessage(message);
                }
            });
        }
    }

    /**
     * Same first-match dispatch for incoming messages; it is shared by live and offline delivery.
     */
    private boolean processIncomingMessageWithoutEvent(Message message) {
        boolean result = false;

        MessageHandler handler = null;
        for (MessageHandler h : handlers) {
            if (h.acceptIncomingMessage(this.application, message)) {
                handler = h;
                break;
            }
        }

        if (handler == null) {
            Logger.w("Unknown message, ignore it");
        } else {
            result = handler.handleIncomingMessage(this.application, message);
        }

        return result;
    }

    /**
     * Handles a live incoming message and fires onReceiveMessage only when a handler returns true.
     */
    public void processIncomingMessage(final Message message) {
        if (processIncomingMessageWithoutEvent(message)) {
            messageListeners.fireListener(new EventListenerList.ListenerCallable<MessageListener>() {
                @Override
                public void call(MessageListener listener) {
                    listener.onReceiveMessage(message);
                }
            });
        }
    }

    /**
     * Sets FILE_PATH on the message's properties row and returns the update count, or -1 for null
     * input or a persistence error.
     */
    public long updateFileMessagePath(String msgId, String filePath) {
        long result = -1;
        if (msgId != null && filePath != null) {
            ContentValues values = new ContentValues();
            values.put("FILE_PATH", filePath);
            try {
                // The where clause is built from the MSG_ID column, with msgId as its only
                // argument.
                result = this.application.getEntityManager().update(MessageProperties.class,
                        values, QueryWhereUtil.toWhereClause("MSG_ID"),
                        new Object[]{msgId});
            } catch (PersistException e) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Builds an unsent message from the current user to the given peer; it is not stored or sent
     * until passed to a send method.
     */
    public Message getDefaultMessage(String msgBody, int type, int businessType, PeerId to) {
        Message msg = new Message();
        msg.setMessageBody(msgBody);
        msg.setMessageType(type);
        msg.setBusinessType(businessType);

        String user = this.application.getUserPreference().getUserId();
        // Both the from peer and the sender are set to the current user id from preferences.
        msg.setFrom(new PeerId(user));
        msg.setTo(to);
        msg.setArrivedTime(System.currentTimeMillis());
        msg.setSender(user);

        return msg;
    }

    /**
     * Builds a file message of business type 31, adding name, size, MIME type and, for images and
     * voice clips, extra attributes; file reading errors surface as exceptions.
     */
    public Message getDefaultFileMessage(String msgBody, int type, PeerId to, File file, String mimeType) throws Exception {
        Message msg = new Message();
        msg.setMessageBody(msgBody);
        msg.setMessageType(type);
        // 31 is the business type that sendFileMessage accepts and that findSendingMessages and
        // findImgMessagePaths filter on.
        msg.setBusinessType(31);

        String user = this.application.getUserPreference().getUserId();
        msg.setFrom(new PeerId(user));
        msg.setTo(to);
        msg.setArrivedTime(System.currentTimeMillis());
        msg.setSender(user);

        // 255: file name, 256: file size, 257: mime type
        msg.setStringAttribute(255, file.getName());
        msg.setLongAttribute(256, file.length());
        msg.setStringAttribute(257, mimeType);
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
            // Thumbnail bytes come from BitmapUtil.compressFileToByte with 36 and true as
            // arguments; non-image files get no thumbnail attribute.
            byte[] bytes = BitmapUtil.compressFileToByte(file.getAbsolutePath(), 36, true);

            // 259: image thumbnail
            msg.setByteArrayAttribute(259, bytes);
        }
        
        // Only the exact MIME type audio/exsyschat is treated as voice; other audio types get no
        // duration or read mark.
        if (!TextUtils.isEmpty(mimeType) && mimeType.equals("audio/exsyschat")) {
            // 254: voice duration, 253: voice read mark
            msg.setShortAttribute(254, (int) SoundMeter.getAmrDuration(file));
            msg.setIntAttribute(253, VoicePlayer.read());
        }
        
        // 258: file id
        msg.setStringAttribute(258, msg.getId().toString());

        return msg;
    }

    /**
     * Loads a message for each properties row in order; entries are null where content is missing
     * or fails to decode.
     */
    public List<Message> getMessageList(List<MessageProperties> messagePropertieses) {
        List<Message> messages = new ArrayList<Message>();
        for (MessageProperties properties : messagePropertieses) {
            messages.add(getMessage(properties.getId()));
        }

        return messages;
    }

    /**
     * After a voice file downloads, fills in its duration if missing, marks it unread and stores
     * the re-serialized message.
     */
    public void completeDownloadVoiceMessage(String msgId, String filePath) {
        if (msgId!=null) {
            Message message =getMessage(msgId);
            if (message!=null) {
                try {
                    // A duration already present is kept; it is measured from the downloaded file
                    // only when absent.
                    if (message.getShortAttribute(254)==null) {
                        int len = (int) SoundMeter.getAmrDuration(new File(filePath));
                        message.setShortAttribute(254, len);     
                    }               	
                    // The read mark is set from VoicePlayer.unRead, so a freshly downloaded voice
                    // message starts unread.
                    message.setIntAttribute(253, VoicePlayer.unRead());
                    MessageContent messageContent = this.application.getEntityManager().get(MessageContent.class,msgId);
                    // The content is serialized again with the same argument 4 used in
                    // updateVoiceMessageReadMark and saved; any failure is printed and the stored
                    // row stays as it was.
                    messageContent.setContent(message.toByteArray(4));
                    this.application.getEntityManager().update(messageContent);                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    }

    /**
     * Rewrites the voice read attribute inside the stored message content; a missing row or
     * message does nothing, and errors are logged.
     */
    public void updateVoiceMessageReadMark(String msgId, int read) {
        try {
        	MessageContent messageContent = this.application.getEntityManager().get(MessageContent.class,msgId);
        	if (messageContent!=null) {
        	    
        	    Message message =messageContent.getMessage();
        	    if (message!=null) {
                    // The read value is stored as given, with no range check.
                    message.setIntAttribute(253, read);
                    messageContent.setContent(message.toByteArray(4));
                    this.application.getEntityManager().update(messageContent);
        	    }
			}
		} catch (Exception e) {
            Logger.e(e.getMessage(), e);
		}
    }

	/**
	 * Collects valid local image paths from the same conversation around a given message, in time
	 * order, for stepping through its images; it returns null when the input or its time is null,
	 * or on a persistence error.
	 */
	public ArrayList<String> findImgMessagePaths(MessageProperties properties) {
		ArrayList<String> result =null;		//前后范围内图片的集合
		//如果没有传人参数该方法返回null
		if(properties!=null && properties.getMsgTime() != null){
			// OWN_ID and OWN_CMP_ID pick the conversation and BUSI_TYPE 31 limits the rows to file
			// messages.
			result = new ArrayList<String>();
			try {
				String selection;
				Object [] selectionArgs;
				List<MessageProperties> messageList ;
				//在当前时间之前
				selection = QueryWhereUtil.toWhereClause("OWN_ID", 
												"OWN_CMP_ID", 
												"BUSI_TYPE", 
												"MSG_TIME <");
				// Earlier rows use MSG_TIME below the given message's time in milliseconds.
				selectionArgs = new Object[]{properties.getOwnId(), properties.getOwnComponentId(), 31, properties.getMsgTime().getTime()};
				// Newest first by _id, with 0 and 50 passed as the paging arguments, so the rows
				// nearest the given message are read.
				messageList = this.application.getEntityManager().query(MessageProperties.class,selection,selectionArgs," _id DESC ",0,50);
				// A row is kept only if it has a path, size and an image MIME type and
				// FileUtils.validFile accepts that path and size.
				for (MessageProperties temp : messageList) {
						if(temp!=null 
								&& temp.getFilePath()!=null 
								&& temp.getFileSize()!=null 
								&& temp.getMimeType()!=null 
								&& temp.getMimeType().startsWith("image/") 
								&& FileUtils.validFile(temp.getFilePath(), temp.getFileSize())){
							result.add(temp.getFilePath());
						}
				}
				// Reversing makes the earlier images run oldest to newest: rows _id 9, 8, 7 with 8
				// not an image give [9, 7], then [7, 9].
				Collections.reverse(result);
				// The given message's own path is added after the earlier images unless it is
				// already there; this happens even when that path is null.
				if(!result.contains(properties.getFilePath())){
					result.add(properties.getFilePath());
				}
				
				//在当前时间之后
				messageList= this.application.getEntityManager().query(MessageProperties.class,
						QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID", "BUSI_TYPE", "MSG_TIME >"),
						new Object[]{properties.getOwnId(), properties.getOwnComponentId(), 31, properties.getMsgTime().getTime()}," _id ASC ",0,50);
				// Later rows run oldest first by _id, so with 11 and 12 the example becomes [7, 9,
				// current, 11, 12].
				for (MessageProperties temp : messageList) {
					if(temp!=null 
							&& temp.getFilePath()!=null 
							&& temp.getFileSize()!=null 
							&& temp.getMimeType()!=null 
							&& temp.getMimeType().startsWith("image/") 
							&& FileUtils.validFile(temp.getFilePath(), temp.getFileSize())
							&& !temp.getFilePath().equals(properties.getFilePath())){
						// Later rows are added only when their path differs from the given
						// message's path, so it is not listed twice.
						result.add(temp.getFilePath());
					}
				}

			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
				// A persistence error in either query discards any partial list and returns null.
				result = null;
			}

		}
		return result;
	}

}
