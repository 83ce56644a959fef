/*
 * Picks outgoing voice messages, meaning business type 31 with the MIME type exactly
 * "audio/exsyschat", and renders them with the shared sent-voice handler, with appendExtraIndex
 * returning null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class SentVoiceMessageViewTemplate implements MessageViewTemplate
{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractSentVoiceMessageViewTemplate(adapter)
        {
            @Override
            public String appendExtraIndex()
            {
                return null;
            }
        };
    }
    
    @Override
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        boolean result = (msg.getMsgBusinessType() == 31)
                && (MessageWay.Outgoing == msg.getWay());
        
        if (result)
        {
            String mime = msg.getMimeType();
            // A null MIME type rejects the message, and other audio types don't match.
            result = mime != null && mime.equals("audio/exsyschat");
        }
        
        return result;
    }
}
