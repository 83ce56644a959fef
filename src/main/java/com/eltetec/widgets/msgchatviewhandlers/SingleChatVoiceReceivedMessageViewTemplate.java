/*
 * Mirrors the sent voice template for incoming messages: business type 31 with the MIME type
 * exactly "audio/exsyschat", rendered by the shared received-voice handler with no sender name,
 * icon or extra index.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate
{
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractVoiceReceivedMessageViewHandler(adapter)
        {
            @Override
            public boolean isShowSender()
            {
                return false;
            }
            
            @Override
            public String appendExtraIndex()
            {
                return null;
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
    
    public boolean accept(MessageProperties msg, int index,
            ChatMessageAdapter adapter)
    {
        boolean result = (msg.getMsgBusinessType() == 31)
                && (MessageWay.Incoming == msg.getWay());
        
        if (result)
        {
            String mime = msg.getMimeType();
            // A null MIME type rejects the message here, while the file test keeps it.
            // "audio/mpeg" also fails here and passes the file test instead.
            result = mime != null && mime.equals("audio/exsyschat");
        }
        
        return result;
    }
}
