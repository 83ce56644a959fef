/*
 * Routes an incoming message to a handler chosen by its business type. A fixed table sends types 0
 * to 6 and 10 to the default group handler, and type 31 to the file group handler. Any other type
 * is dropped without error, and exceptions from the chosen handler reach the caller.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.DefaultGroupMessageHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;
import java.util.Map;

public class BpmChatMessageHandler {
    /**
     * Filled once in the static block and only read afterwards. Each key gets its own handler
     * instance, and those handler classes hold no fields.
     */
    private static final Map<Integer, MessageHandle> handles = new HashMap<>();
    static {
        handles.put(0, new DefaultGroupMessageHandler());
        handles.put(10, new DefaultGroupMessageHandler());
        handles.put(1, new DefaultGroupMessageHandler());
        handles.put(2, new DefaultGroupMessageHandler());
        handles.put(3, new DefaultGroupMessageHandler());
        handles.put(4, new DefaultGroupMessageHandler());
        handles.put(5, new DefaultGroupMessageHandler());
        handles.put(6, new DefaultGroupMessageHandler());
        handles.put(31, new FileGroupMessageHandler());
    }
    public static void handlerBpmMessage(Message message, Context context) throws Exception {
        // A type with no entry returns null here, and the check below turns that into a silent
        // no-op.
        MessageHandle messageHandle = handles.get(message.getBusinessType());
        if (messageHandle != null){
            messageHandle.handle(message, context);
        }
    }
}
