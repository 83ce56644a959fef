/*
 * Receives every packet from the IM connection and routes it by packet type. Notifications are
 * checked for repeats, handled once and acknowledged. Messages are split by message type and
 * sender component, checked against stored message ids and passed to the matching handler. Client
 * receipts update the stored message and fire an event, and pings call
 * ImPersonalContact.getContacts. checkRepetMsg is shared by the single, group, task, notice and
 * system branches, so a message id already in the message provider is dropped. Any exception
 * thrown while handling a packet is logged and swallowed, so one bad packet does not stop the
 * listener.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.BpmChatMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.GroupChatMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.GxServiceChatMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.NoticeChatMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.SingleMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.TaskChatMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.NotificationHandler;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImNotification;
import com.bradatro.oa.im.improvider.ImPersonalContact;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.provider.TaskloadJob;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.PacketListener;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Notification;
import com.syrenia.im.protocol.packet.NotificationReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.Ping;

import java.util.Date;

public class MsgProcessService implements PacketListener {

    /**
     * Used for content-provider queries and to obtain the service singletons; startDownloadTaskJob
     * casts its application context to OaApplication.
     */
    private Context context;

    public MsgProcessService(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(ImConnection connection, Packet packet) {
        try {
            if (packet instanceof Notification) {
                Notification notification = (Notification) packet;
                ImNotification imNotification = new ImNotification(notification
                        .getId().toString());
                // A notification already recorded is not handled again, but both branches send a
                // receipt with the same id, so the server sees it acknowledged either way.
                if (!imNotification.notificationRepet(context)) {
                    NotificationHandler.handleNotification(context,
                            notification);
                    NotificationReceipt nr = new NotificationReceipt();
                    nr.setNotificationId(((Notification) packet).getId());
                    connection.sendPacket(nr);
                } else {
                    NotificationReceipt nr = new NotificationReceipt();
                    nr.setNotificationId(((Notification) packet).getId());
                    connection.sendPacket(nr);
                }
            } else if (packet instanceof Message) {
                Message message = (Message) packet;
                String s = message.getMessageBody();
                // Only types 0, 1 and 2 are handled; any other type matches no case and is
                // ignored.
                int type = message.getMessageType();
                switch (type) {
                    case 0: {
                        // Type 0 is a one-to-one message: it needs a non-empty body, an unseen id
                        // and a sender known to the roster, otherwise it is dropped without a
                        // handler call.
                        if (!TextUtils.isEmpty(s)
                                && (!checkRepetMsg(message.getId().toString()))) {
                            ImUnifyContact unifyContact = RosterService
                                    .newInstance(context)
                                    .getImUnifyContact(message.getFrom().getId());
                            if (unifyContact != null) {
                                SingleMessageHandler.handlerSingleMessage(
                                        message, context);
                            }
                        }
                    }
                    break;
                    case 1: {
                        // Type 1 is routed by the prefix of the sender's component id;
                        // checkRepetMsg runs only after the prefix test matches, because of
                        // short-circuit evaluation. A null component id throws here and ends in
                        // the outer catch.
                        String componentId = message.getFrom().getComponentId();
                        if (componentId.startsWith("groupchat.")
                                && !checkRepetMsg(message.getId().toString())) {
                            MyGroup group = GroupService
                                    .newGroupService(context).getGroup(
                                            message.getFrom().getId());
                            // Group messages reach the handler only for a group known locally and
                            // marked available.
                            if (group != null && group.isAvailable())
                                GroupChatMessageHandler.handlerGroupChatMessage(
                                        message, context);
                        } else if (componentId.startsWith("task.")
                                && !checkRepetMsg(message.getId().toString())) {
                            // The download job is queued before the handler runs; if the sender id
                            // is not numeric, the parse in startDownloadTaskJob throws and the
                            // task handler is skipped.
                            startDownloadTaskJob(message);
                            TaskChatMessageHandler.handlerTaskMessage(message,
                                    context);
                        } else if (componentId.startsWith("notice.")
                                && !checkRepetMsg(message.getId().toString())) {
                            // updateNoticeChat catches its own exceptions, so a malformed notice
                            // still reaches the chat handler.
                            NoticeService.newNoticeService(context)
                                    .updateNoticeChat(message);
                            NoticeChatMessageHandler.handlerNoticeChatMessage(
                                    message, context);
                        } else if (componentId.startsWith("bpm.")) {
                            BpmChatMessageHandler
                                    .handlerBpmMessage(message, context);
                        } else if (componentId.startsWith("cus-svc")) {
                            GxServiceChatMessageHandler
                                    .handlerGxServiceChatMessage(message,
                                            context);
                        }
                    }
                    break;
                    case 2: {
                        // Type 2 is accepted only from sender id "10000" and only for an id not
                        // yet stored; attribute 110 is set to 0 before storage.
                        if (message.getFrom().getId().equals("10000")
                                && !checkRepetMsg(message.getId().toString())) {
                            message.setIntAttribute(110, 0);
                            handSysMsg(message);
                        }
                    }
                    break;
                }
            } else if (packet instanceof MessageReceipt) {
                MessageReceipt mr = (MessageReceipt) packet;
                // Only receipts whose way is 2 are processed; others are ignored.
                if (mr.getWay() == 2)
                    handProcessClientReceipt(mr);

            } else if (packet instanceof Ping) {
                ImPersonalContact.getContacts(context);
            }
        } catch (Exception e) {
            Log.d("syrenia_log", e.getMessage(), e);
        }
    }

    /**
     * Builds an ImMessage marked as received, with a successful send status, owned by the sender
     * and timed from the packet's arrival time. It is saved before the received event fires, and
     * the event carries both the stored and the raw message.
     */
    public void handSysMsg(Message message) throws Exception {
        ImMessage imMessage = new ImMessage();
        imMessage.setMsgId(message.getId().toString());
        imMessage.setMsgComponentId(message.getFrom().getComponentId());
        imMessage.setMsgType(message.getMessageType());
        imMessage.setMsgBusinessType(message.getBusinessType());
        imMessage.setMsgBody(message.getMessageBody());
        imMessage.setMsgFrom(message.getFrom().getId());
        imMessage.setMsgTo(message.getTo().getId());
        imMessage.setMsgReceive(true);
        imMessage
                .setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2c
                        .toString());
        imMessage.setMsgTime(new java.util.Date(message.getArrivedTime()));
        imMessage.setMsgOwn(message.getFrom().getId());
        MessageService.newMessageService(context).saveMessage(imMessage,
                message);
        MsgEventService.newInstance(context).fireMessageReceived(
                new Object[]{imMessage, message});
    }

    /**
     * Queues a TaskloadJob whose task id is the sender id parsed as a long; a non-numeric id
     * throws NumberFormatException to the caller.
     */
    public void startDownloadTaskJob(Message message) {
        TaskloadJob taskloadJob = new TaskloadJob();
        taskloadJob.setTaskId(Long.parseLong(message.getFrom().getId()));
        OaApplication application = (OaApplication) this.context
                .getApplicationContext();
        application.getJobPool().addJob(taskloadJob);
    }

    /**
     * Returns true when a stored message already has this msgId. A null cursor or a failed query
     * also returns true, so the caller drops the message; false means the query ran and found no
     * row.
     */
    public boolean checkRepetMsg(String id) {
        Cursor cur = null;
        try {
            String where = "msgId" + "= ?";
            cur = this.context.getContentResolver().query(ImMessage.CONTENT_URI,
                    new String[]{"msgId"}, where,
                    new String[]{id}, null);
            if (cur == null) {
                return true;
            } else if (cur.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {
            Log.d("syrenia_log", e.getMessage(), e);
            e.printStackTrace();
            return true;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cur != null && (!cur.isClosed())) {
                cur.close();
            }
        }

        return false;
    }


    /**
     * Marks the stored message as received by the client and fires the receipt event only when
     * setMessageClientReceived returns true; any exception ends the method silently with no event.
     */
    public void handProcessClientReceipt(MessageReceipt mr) {
        try {
            boolean flag = MessageService.newMessageService(
                    this.context.getApplicationContext()).setMessageClientReceived(
                    mr.getMessageId().toString());
            if (flag)
                MsgEventService.newInstance(context)
                        .fireClientReceiptArrived(mr);
        } catch (Exception e) {

        }
    }
}
