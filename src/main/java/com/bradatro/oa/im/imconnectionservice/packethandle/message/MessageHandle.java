/*
 * Contract that each business-type handler implements; the dispatcher tables call it with the
 * packet and a context.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message;

import android.content.Context;

import com.syrenia.im.protocol.packet.Message;

/**
 * 消息处理接口
 */
public interface MessageHandle {
    void handle(Message message, Context context) throws Exception;
}
