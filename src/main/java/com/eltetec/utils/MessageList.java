/*
 * Decodes a batch command into Message objects and builds a MessageProperties record for each,
 * kept in two parallel lists. fromByte reads the count and packed bytes from the command, parses
 * each length-prefixed message, fills in direction and status, and for file messages makes sure a
 * download record exists via saveDownloadFileTransferProperties. Entries are appended to the lists
 * already held, so calling fromByte twice accumulates both batches.
 */
package com.eltetec.utils;

import android.text.TextUtils;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MessageList {
    /**
     * Index-aligned with messagePropertiesList: a message is added only together with its
     * properties.
     */
    private List<Message> messageList = new ArrayList<Message>();
    private List<MessageProperties> messagePropertiesList = new ArrayList<MessageProperties>();

    public MessageList() {
        super();
    }

    public MessageList(List<Message> messageList, List<MessageProperties> messagePropertiesList) {
        super();
        this.messageList = messageList;
        this.messagePropertiesList = messagePropertiesList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public List<MessageProperties> getMessagePropertiesList() {
        return messagePropertiesList;
    }

    /**
     * Returns this for chaining; a zero count or a null or empty payload leaves the lists
     * untouched.
     */
    public MessageList fromByte(EltetecApplication application, Command command, String ownId, String ownComponentId) {
        int count = command.getShortAttribute(1);
        byte[] pack = command.getByteArrayAttribute(2);
        if (count != 0 && pack != null && 0 != pack.length) {
            PacketBuffer buffer = new PacketBuffer(pack);
            String userId = application.getUserPreference().getUserId();

            for (int i = 0; i < count; ++i) {
                // Read outside the try, so a bad length prefix aborts the whole call with an
                // exception, while a failure decoding one message body is caught and the loop
                // moves on to the next prefixed entry.
                byte[] messageBytes = buffer.getPrefixedBytes();
                Message msg = null;
                try {
                    msg = Message.fromBytes(messageBytes, command.getPacketVersion(), 4);
                    if (msg != null) {
                        // Direction comes from comparing the sender with the logged-in user id,
                        // not the ownId argument, which is only stored.
                        boolean messageOut = msg.isFromMe(userId);
                        MessageProperties mp = new MessageProperties();
                        mp.setId(msg.getId().toString());
                        mp.setMsgBusinessType(msg.getBusinessType());
                        mp.setFromComponentId(msg.getFrom().getComponentId());
                        mp.setFromId(msg.getFrom().getId());
                        mp.setMsgBody(msg.getMessageBody());
                        mp.setMsgType(msg.getMessageType());
                        mp.setMsgTime(new Date(msg.getArrivedTime()));
                        mp.setToComponentId(msg.getTo().getComponentId());
                        mp.setToId(msg.getTo().getId());
                        mp.setWay(messageOut ? MessageWay.Outgoing : MessageWay.Incoming);
                        mp.setFileSize(msg.getLongAttribute(256));
                        mp.setMimeType(msg.getStringAttribute(257));
                        mp.setMsgSenderId(msg.getSender());
                        mp.setSenderName(msg.getSenderName());
                        mp.setOwnId(ownId);
                        mp.setOwnComponentId(ownComponentId);
                        // Outgoing messages of type 1 are marked SentToServer, other outgoing
                        // types SentToClient, and every incoming message Received.
                        if (messageOut) {
                            if (msg.getMessageType() == 1) {
                                mp.setStatus(MessageStatus.SentToServer);
                            } else {
                                mp.setStatus(MessageStatus.SentToClient);
                            }
                        } else {
                            mp.setStatus(MessageStatus.Received);
                        }
                        if (msg.getBusinessType() == 31) {
                            DownloadFileTransferProperties filePojo = saveDownloadFileTransferProperties(application, msg);
                            if (filePojo == null) {
                                // When the download record can't be saved the message is skipped
                                // entirely, keeping the two lists aligned.
                                continue;
                            }
                            mp.setFilePath(filePojo.getFilePath());
                        }
                        messageList.add(msg);
                        messagePropertiesList.add(mp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    /**
     * True only for a non-null path and a positive size; a size of 0 or a null argument gives
     * false.
     */
    public boolean validFile(String filePath, Long fileSize) {
        if (filePath != null && fileSize != null) {
            if (fileSize.longValue() > 0L) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private DownloadFileTransferProperties saveDownloadFileTransferProperties(
            EltetecApplication application, Message message) throws Exception {
        // An existing record keyed by the message id is reused only when it already has a file
        // path; otherwise a fresh record is built from attributes 255 to 258 with a new random
        // session id and init status.
        DownloadFileTransferProperties p = application.getEntityManager().get(DownloadFileTransferProperties.class,
                message.getId().toString());
        if (p == null || TextUtils.isEmpty(p.getFilePath())) {
            String filePath = DownloadFileService.getInstance(application).getFilePathByMiMetype(
                    message.getStringAttribute(257),
                    message.getStringAttribute(255));
            DownloadFileTransferProperties pojo = new DownloadFileTransferProperties();
            pojo.setId(message.getId().toString());
            pojo.setDownloadSessionId(UUID.randomUUID().toString());
            pojo.setDownloadFileId(message.getStringAttribute(258));
            pojo.setDownLoadFileStatus(DownLoadFileStatus.init);
            pojo.setFileSize(message.getLongAttribute(256));
            pojo.setFileName(message.getStringAttribute(255));
            pojo.setMimeType(message.getStringAttribute(257));
            pojo.setFilePath(filePath);
            // A negative persist result counts as failure and yields null, which makes fromByte
            // skip the message.
            if (application.getEntityManager().persist(pojo) < 0L) {
                return null;
            } else {
                p = pojo;
            }
        }

        return p;
    }
}
