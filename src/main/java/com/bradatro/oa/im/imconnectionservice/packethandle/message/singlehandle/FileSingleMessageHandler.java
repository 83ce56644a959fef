/*
 * Reuses FileGroupMessageHandler for a one-to-one file message but replaces only saveMessage. That
 * call is forwarded to a private DefaultSingleMessageHandler, so the message is stored in
 * single-chat form.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle.FileGroupMessageHandler;
import com.syrenia.im.protocol.packet.Message;

/**
 * 文件单聊消息处理：与群文件相同的接收流程，消息按单聊保存
 */
public class FileSingleMessageHandler extends FileGroupMessageHandler {

    private final DefaultSingleMessageHandler single = new DefaultSingleMessageHandler();

    @Override
    protected void saveMessage(Message message, Context context) throws Exception {
        single.saveMessage(message, context);
    }
}
