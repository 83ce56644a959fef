/*
 * Dispatches messages of this chat kind by business type and recognises only two types. Type 0
 * goes to the default group handler and type 31 to the file group handler. Every other type is
 * skipped without error, and exceptions from a handler are passed on to the caller.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.DefaultGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作组聊天消息处理
 */
public abstract class GxServiceChatMessageHandler {
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultGroupMessageHandler());
        handles.put(31, new FileGroupMessageHandler());
    }
    public static void handlerGxServiceChatMessage(Message message, Context context) throws Exception {
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }
}
