/*
 * Sends every message of business type 1, whatever its direction, to a new
 * CenterMessageViewHandler; position and adapter have no effect on the match.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatNotificationMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        if (1 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
