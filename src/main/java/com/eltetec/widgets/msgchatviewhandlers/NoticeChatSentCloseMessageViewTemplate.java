/*
 * Builds the row for outgoing messages with business type 4 on
 * AbstractExtendSentTextMessageViewHandler. It overrides only the message icon, which is always
 * the notice drawable, and the body, taken from that base class's static getBody. Unlike the
 * received counterpart, it makes no sender name or icon override.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群公告消息模板
 *
 */
public class NoticeChatSentCloseMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
    	return new AbstractExtendSentTextMessageViewHandler(adapter) {
			
			@Override
			protected Drawable getMessageIcon(MessageProperties messageVO, int position,ChatMessageAdapter adapter) {
				return adapter.getActivity().getResources().getDrawable(R.drawable.notice);
			}
			
			@Override
			protected String getMessageBody(MessageProperties messageVO, int position,
					ChatMessageAdapter adapter) {
				return AbstractExtendSentTextMessageViewHandler.getBody(messageVO, position, adapter);
			}
		};
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {	
        // Outgoing only; incoming business type 4 goes to the received close template.
        return MessageWay.Outgoing == messageVO.getWay()  && messageVO.getMsgBusinessType().intValue()==4;
    }
}
