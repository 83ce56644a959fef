/*
 * Shows incoming business-type-31 messages whose MIME type starts with "image/" as image rows in a
 * one-to-one chat, without a sender name, icon or extra index.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SingleChatImageReceivedMessageViewTemplate implements MessageViewTemplate
{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractImageReceivedMessageViewHandler(adapter)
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
    
    @Override
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        // Starts as false, so a null MIME type never matches here and is accepted by the file
        // template's test instead. "image/jpeg" matches and "text/plain" does not.
        boolean result = false;
        if (31 == msg.getMsgBusinessType() && MessageWay.Incoming == msg.getWay())
        {
            String mime = msg.getMimeType();
            if (mime != null)
            {
                result = mime.startsWith("image/");
            }
        }
        return result;
    }
}
