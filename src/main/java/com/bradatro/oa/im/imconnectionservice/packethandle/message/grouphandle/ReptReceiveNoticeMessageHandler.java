/*
 * Implements the handler contract directly instead of extending the default group handler. The
 * message is therefore neither stored nor announced; it is only passed to
 * NoticeService.showNoticeView.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imconnectionservice.packethandle.message.MessageHandle;
import com.syrenia.im.protocol.packet.Message;

/**
 * 通告回执消息
 */
public class ReptReceiveNoticeMessageHandler implements MessageHandle{
    @Override
    public void handle(Message message, Context context) throws Exception {
        //通告服务处理
        NoticeService.newNoticeService(context).showNoticeView(message);
    }
}
