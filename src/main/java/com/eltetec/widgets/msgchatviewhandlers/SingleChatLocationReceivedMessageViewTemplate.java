/*
 * Shows incoming location messages in a one-to-one chat without a sender name or icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatLocationReceivedMessageViewTemplate implements MessageViewTemplate
{
    
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractLocationReceivedMessageHandler(adapter)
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
        // Needs message type 0 and business type 2. The sent-location template accepts the same
        // pair for outgoing messages, so direction alone splits the two.
        return MessageWay.Incoming == msg.getWay()
                && msg.getMsgType() ==0 
                && msg.getMsgBusinessType() == 2;
    }
}
