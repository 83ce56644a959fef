/*
 * Turns a protocol packet into an ImMessage record, stores it through MessageService, then fires a
 * received event carrying both the record and the packet. The subclasses reuse saveMessage,
 * directly or via super.handle, before their own step. A packet whose sender component id does not
 * start with "cus-svc" is dropped if the own IM number or attribute 1 is empty.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.MessageHandle;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.syrenia.im.protocol.packet.Message;

import java.util.Date;

// 默认消息处理(保存并通知消息)
public class DefaultGroupMessageHandler implements MessageHandle {
    @Override
    public void handle(Message message, Context context) throws Exception {
        this.saveMessage(message, context);
    }

    protected void saveMessage(Message message, Context context) throws Exception{
        ImMessage carrMessage = new ImMessage();

        String selfNode = RosterService.newInstance(context).getMyImNumber();
        String msgNode = message.getStringAttribute(1);
        // For a "cus-svc" sender, the sender id is forced empty and the emptiness check is
        // skipped, so the record is still saved.
        if (message.getFrom().getComponentId().startsWith("cus-svc")){
            //来自cus
            msgNode = "";
        }
        else {
            //不为cus的消息这两个值都不能为空
            if (TextUtils.isEmpty(selfNode) || TextUtils.isEmpty(msgNode)){
                return;
            }
        }

        carrMessage.setMsgId(message.getId().toString());
        carrMessage.setMsgComponentId(message.getFrom().getComponentId());
        carrMessage.setMsgType(message.getMessageType());
        carrMessage.setMsgBusinessType(message.getBusinessType());
        // Owner and sender both come from the packet's from id. The separate sender id field holds
        // attribute 1.
        carrMessage.setMsgOwn(message.getFrom().getId());
        carrMessage.setMsgFrom(message.getFrom().getId());
        carrMessage.setMsgTo(message.getTo().getId());
        carrMessage.setMsgSenderId(msgNode);
        carrMessage.setMsgBody(message.getMessageBody());
        // A message counts as received unless attribute 1 equals the own number. For example, self
        // "1001" with sender "1002" gives true, while "1001" with "1001" gives false.
        carrMessage.setMsgReceive(!selfNode.equals(msgNode));
        carrMessage.setMsgTime(new Date(message.getArrivedTime()));
        if (message.getBusinessType() == 31){//如果是文件消息,语音为发送中状态，其他为默认接收状态；否则为发送成功
            String filemimetype = message.getStringAttribute(257);
            if (!TextUtils.isEmpty(filemimetype) && filemimetype.equals("audio/exsyschat")) {
                carrMessage.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
            } else {
                carrMessage.setMsgSendStatus(MessageSendStatusEnum.init.toString());
            }
        }
        else {
            carrMessage.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
        }
        // Saving comes first, so if it throws, no event is fired. The event array holds the stored
        // record first and the raw packet second.
        MessageService.newMessageService(context).saveMessage(carrMessage, message);
        MsgEventService.newInstance(context).fireMessageReceived(new Object[] {carrMessage, message});
    }
}
