/*
 * Saves the message and fires the received event, then passes it to NoticeUser.readNoticeRept. A
 * failed save skips that call.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;

import com.bradatro.oa.im.imnotices.NoticeUser;
import com.syrenia.im.protocol.packet.Message;

public class ReadNoticeMessageHandler extends DefaultGroupMessageHandler{
    @Override
    public void handle(Message message, Context context) throws Exception {
        super.handle(message, context);
        NoticeUser.readNoticeRept(context, message);
    }
}
