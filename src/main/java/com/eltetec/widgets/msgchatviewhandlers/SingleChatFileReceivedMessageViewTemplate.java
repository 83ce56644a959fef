/*
 * Shows incoming business-type-31 messages that are neither images nor the chat voice type as file
 * rows in a one-to-one chat, with no sender name or icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatFileReceivedMessageViewTemplate implements MessageViewTemplate
{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractFileReceivedMessageViewHandler(adapter)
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
        boolean result = (31 == msg.getMsgBusinessType())
                && (MessageWay.Incoming == msg.getWay());
        
        if (result)
        {
            String mime = msg.getMimeType();
            // A null MIME type keeps result true, so such a message counts as a file. For example
            // "application/pdf" passes, while "image/png" and "audio/exsyschat" fail and match the
            // image and voice tests instead.
            if (mime != null)
            {
                result = !(mime.startsWith("image/") || mime.equals("audio/exsyschat"));
            }
        }
        return result;
    }
}
