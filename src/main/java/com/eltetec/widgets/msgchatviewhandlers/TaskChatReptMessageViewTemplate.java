/*
 * Routes every message of business type 9, incoming or outgoing, to a new
 * CenterMessageChatReptViewHandler; position and adapter do not enter the decision.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatReptMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageChatReptViewHandler(adapter);
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        if (9 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
