/*
 * Pairs a match test for a message with a factory for the handler that renders the messages it
 * accepts.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public interface MessageViewTemplate {
    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter);
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter);
}
