/*
 * Saves the message and fires the received event through the default handling, then passes it to
 * NoticeUser.receiveNoticeRept. If saving throws, that call is skipped.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;

import com.bradatro.oa.im.imnotices.NoticeUser;
import com.syrenia.im.protocol.packet.Message;

/**
 * 通告接收回执
 */
public class NoticeReceivedMessageHandler extends DefaultGroupMessageHandler{
    @Override
    public void handle(Message message, Context context) throws Exception {
        super.handle(message, context);
        NoticeUser.receiveNoticeRept(context, message);
    }
}
