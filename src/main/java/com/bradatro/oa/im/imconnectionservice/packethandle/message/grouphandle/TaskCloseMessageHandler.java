/*
 * Saves the close message and fires the received event through the default handling. It then
 * passes the sender's id, converted with String.valueOf, to RecentChatService.removeCloseTask.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.syrenia.im.protocol.packet.Message;

/**
 * 关闭讨论组消息
 */
public class TaskCloseMessageHandler extends DefaultGroupMessageHandler {

    @Override
    public void handle(Message message, Context context) throws Exception {
        super.handle(message, context);
        RecentChatService.newRecentChatService(context).removeCloseTask(String.valueOf(message.getFrom().getId()));
    }
}
