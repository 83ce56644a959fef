/*
 * Routes every message with business type 29 to a centered handler, whatever its direction or
 * message type. accept checks nothing else and ignores position and adapter.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatNotificationMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
        return msgProperties.getMsgBusinessType().intValue() == 29;
    }
}
