/*
 * Shows incoming link messages, meaning message type 0 with business type 30, in a one-to-one chat
 * without a sender name or icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatLinkMessageViewTemplate implements MessageViewTemplate
{
    
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractLinkMessageViewHandler(adapter)
        {
            
            @Override
            public boolean isShowSender()
            {
                return false;
            }
            
            @Override
            public String getSenderName(MessageProperties msg, int index,
                    ChatMessageAdapter adapter)
            {
                return null;
            }
            
            @Override
            public void getSenderIcon(MessageProperties msg, int index,
                    ChatMessageAdapter adapter, ImageView senderIconView)
            {
            }
        };
    }
    
    @Override
    public boolean accept(MessageProperties msg, int index,
            ChatMessageAdapter adapter)
    {
        // All three conditions must hold. An outgoing message of the same types is rejected, and
        // so is any non-zero message type, even with business type 30.
        return (MessageWay.Incoming == msg.getWay())
                && (msg.getMsgType() == 0)
                && (msg.getMsgBusinessType() == 30);
    }
    
}
