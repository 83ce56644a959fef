/*
 * Dispatches notice-channel messages by business type through a static table, ignoring any type it
 * does not list and letting handler exceptions reach the caller. Types 0 and 4 are only saved with
 * the received event fired. Each other listed type gets a handler that adds a notice or file step.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.DefaultGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.IncomingNoticeMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.NoticeReceivedMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.ReadNoticeMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.ReptReceiveNoticeMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 通告消息接收处理
 */
public abstract class NoticeChatMessageHandler {
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultGroupMessageHandler());
        handles.put(4, new DefaultGroupMessageHandler());
        //通告
        handles.put(10, new IncomingNoticeMessageHandler());
        //通告回执
        handles.put(3, new ReptReceiveNoticeMessageHandler());
        // Types 1 and 2 save the message first, then pass it to NoticeUser's receiveNoticeRept or
        // readNoticeRept respectively. Type 3 above is the only listed type whose handler neither
        // saves nor fires the event.
        handles.put(1, new NoticeReceivedMessageHandler());
        handles.put(2, new ReadNoticeMessageHandler());
        handles.put(31, new FileGroupMessageHandler());
    }

    public static void handlerNoticeChatMessage(Message message, Context context) throws Exception {
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }
}
