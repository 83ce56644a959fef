/*
 * Saves the incoming notice and fires the received event through the default handling, then asks
 * NoticeService to show it and calls alreadyReceive with the sender's id. The save comes first, so
 * a failure there skips both notice steps.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.syrenia.im.protocol.packet.Message;

/**
 * 通告消息接收
 */
public class IncomingNoticeMessageHandler extends DefaultGroupMessageHandler{

    @Override
    public void handle(Message message, Context context) throws Exception {
        //保存并触发事件
        super.handle(message, context);
        //通告服务处理
        NoticeService.newNoticeService(context).showNoticeView(message);
        NoticeService.newNoticeService(context).alreadyReceive(context, message.getFrom().getId());
    }
}
