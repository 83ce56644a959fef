/*
 * Dispatches group-chat messages by business type through a static table. Types 0, 1, 29 and 30 go
 * to the default group handler, which saves the message and fires the received event, and 31 goes
 * to the file group handler. Types not in the table are ignored, and handler exceptions propagate
 * to the caller.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.DefaultGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组聊天消息处理
 */
public abstract class GroupChatMessageHandler {
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultGroupMessageHandler());
        handles.put(30, new DefaultGroupMessageHandler());
        handles.put(29, new DefaultGroupMessageHandler());
        handles.put(1, new DefaultGroupMessageHandler());
        handles.put(31, new FileGroupMessageHandler());
    }
    public static void handlerGroupChatMessage(Message message, Context context) throws Exception {
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }
}
