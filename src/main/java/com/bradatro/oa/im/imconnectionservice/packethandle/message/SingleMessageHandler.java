/*
 * Dispatches one-to-one chat messages by business type, using the single-chat handlers rather than
 * the group ones. Types 0, 2, 3, 4, 29 and 30 go to the default single handler, 1 goes to the
 * location-ask handler and 31 goes to the file single handler. Any other type is ignored, and
 * handler exceptions reach the caller.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle.DefaultSingleMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle.FileSingleMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle.LocationAskSingleMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 单聊消息接收处理
 */
public abstract class SingleMessageHandler {

    /**
     * Read-only after class initialization, because no method adds or removes entries. Supporting
     * a new type means adding a line to the static block.
     */
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultSingleMessageHandler());

        handles.put(30, new DefaultSingleMessageHandler());
        handles.put(29, new DefaultSingleMessageHandler());
        handles.put(2, new DefaultSingleMessageHandler());
        handles.put(3, new DefaultSingleMessageHandler());
        handles.put(4, new DefaultSingleMessageHandler());

        //位置请求
        handles.put(1, new LocationAskSingleMessageHandler());
        //文件接收
        handles.put(31, new FileSingleMessageHandler());
    }

    public static void handlerSingleMessage(Message message, Context context) throws Exception {
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }
}
