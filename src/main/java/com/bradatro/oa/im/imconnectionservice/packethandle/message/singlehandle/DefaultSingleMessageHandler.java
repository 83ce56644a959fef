/*
 * Turns an incoming one-to-one protocol Message into a stored ImMessage and announces it. handle
 * only delegates to saveMessage, which subclasses override or reuse. The copy is saved through
 * MessageService first, and only then is the received event fired with both the stored ImMessage
 * and the original packet.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.MessageHandle;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.syrenia.im.protocol.packet.Message;

import java.util.Date;

// 默认单聊消息处理(保存并通知消息)
public class DefaultSingleMessageHandler implements MessageHandle {
    @Override
    public void handle(Message message, Context context) throws Exception {
        this.saveMessage(message, context);
    }

    /**
     * Stores a received one-to-one message, owned by its sender, then fires the received event.
     */
    protected void saveMessage(Message message, Context context) throws Exception {
        ImMessage carrMessage = new ImMessage();
        carrMessage.setMsgId(message.getId().toString());
        carrMessage.setMsgComponentId(message.getFrom().getComponentId());
        carrMessage.setMsgType(message.getMessageType());
        carrMessage.setMsgBusinessType(message.getBusinessType());
        // Owner, from and sender all take the sender's id, so the stored message is keyed to the
        // conversation with that sender.
        carrMessage.setMsgOwn(message.getFrom().getId());
        carrMessage.setMsgFrom(message.getFrom().getId());
        carrMessage.setMsgTo(message.getTo().getId());
        carrMessage.setMsgSenderId(message.getFrom().getId());
        carrMessage.setMsgBody(message.getMessageBody());
        // Marked as received, which is why RecentChatService shows no send status for this
        // message.
        carrMessage.setMsgReceive(true);
        carrMessage.setMsgTime(new Date(message.getArrivedTime()));
        // As for group files: a voice file starts as Sending until it is downloaded, other files as init.
        if (message.getBusinessType() == 31) {
            String filemimetype = message.getStringAttribute(257);
            if (!TextUtils.isEmpty(filemimetype) && filemimetype.equals("audio/exsyschat")) {
                carrMessage.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
            } else {
                carrMessage.setMsgSendStatus(MessageSendStatusEnum.init.toString());
            }
        } else {
            // Every other business type is stored as SendSuccess_c2s straight away.
            carrMessage.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
        }
        MessageService.newMessageService(context).saveMessage(carrMessage, message);
        // If saving throws, the exception leaves the method before this line, so no received event
        // is fired.
        MsgEventService.newInstance(context).fireMessageReceived(new Object[] {carrMessage, message});
    }
}
