/*
 * Builds a CenterMessageViewHandler for every message with business type 2, in either direction
 * and at any position; the incoming interconnect template also accepts some of these, so list
 * order decides.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群公告消息模板
 *
 */
public class NoticeChatReadReptMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new CenterMessageViewHandler(adapter);
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        return  messageVO.getMsgBusinessType().intValue()==2;
    }
}
