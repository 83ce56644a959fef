/*
 * Dispatches discussion-group messages by business type. Types 0, 1, 2, 4, 9, 10 and 30 are saved
 * by the default group handler, and 31 goes to the file handler. Type 3 is saved and then passed
 * to RecentChatService.removeCloseTask by the task-close handler. Unlisted types are ignored
 * without error.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.DefaultGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.TaskCloseMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 讨论组聊天消息
 */
public abstract class TaskChatMessageHandler {
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultGroupMessageHandler());
        handles.put(1, new DefaultGroupMessageHandler());
        handles.put(2, new DefaultGroupMessageHandler());
        handles.put(10, new DefaultGroupMessageHandler());
        handles.put(4, new DefaultGroupMessageHandler());
        handles.put(30, new DefaultGroupMessageHandler());
        handles.put(9, new DefaultGroupMessageHandler());
        //关闭讨论组
        handles.put(3, new TaskCloseMessageHandler());
        //文件接收
        handles.put(31, new FileGroupMessageHandler());
    }

    public static void handlerTaskMessage(Message message, Context context) throws Exception {
        // A null lookup result means the type is not listed, and the message is dropped without
        // being saved.
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }

}
