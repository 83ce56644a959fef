/*
 * Shows any incoming business-type-0 message as a text row in a one-to-one chat, without a sender
 * name or icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatTextReceivedMessageViewTemplate implements MessageViewTemplate
{
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter)
    {
        return new AbstractTextReceivedMessageViewHandler(adapter)
        {
            
            @Override
            public boolean isShowSender()
            {
                return false;
            }
            
            @Override
            public String getSenderName(MessageProperties msg, int index, ChatMessageAdapter adapter)
            {
                return null;
            }
            
            @Override
            public void getSenderIcon(MessageProperties msg, int index, ChatMessageAdapter adapter, ImageView senderIconView)
            {
                
            }
        };
    }
    
    @Override
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        // There is no message type check, so this matches the same business type as the sent text
        // template and only direction separates them. For example, an incoming message with
        // business type 0 and message type 5 is still accepted.
        return msg.getWay() == MessageWay.Incoming &&  msg.getMsgBusinessType() == 0;
    }
}
