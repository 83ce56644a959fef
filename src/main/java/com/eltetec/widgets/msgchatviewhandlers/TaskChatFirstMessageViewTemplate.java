/*
 * Claims every message whose business type is 10, incoming or outgoing, and renders it with a new
 * FirstMessageViewHandler bound to the given adapter.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatFirstMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new FirstMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        // Only the business type is tested; position and adapter play no part in the match.
        if (10 == messageProperties.getMsgBusinessType()) {
            return true;
        } else {
            return false;
        }
    }
}
