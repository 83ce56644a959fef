/*
 * Builds a FirstMessageViewHandler for any message with business type 10 or 1, whatever its
 * direction.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群公告消息模板
 *
 */
public class NoticeChatFirstMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new FirstMessageViewHandler(adapter);
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        // Direction and position are not checked, so this overlaps the incoming and outgoing
        // business type 1 templates, and list order decides.
        if ( messageVO.getMsgBusinessType().intValue()==10 ||
        		1==messageVO.getMsgBusinessType().intValue()	 ){
    		return true;
    	}
    	return false;
    }
}
