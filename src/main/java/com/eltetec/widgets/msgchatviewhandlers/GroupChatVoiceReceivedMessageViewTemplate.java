/*
 * Builds the handler for incoming group-chat voice messages, identified by business type 31 plus
 * the MIME type "audio/exsyschat". The handler shows the sender and fills the sender name once
 * from the group service, caching it on msgProperties. It loads the sender's avatar through the
 * icon loader and returns null from appendExtraIndex.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
                if (msgProperties.getSenderName() == null) {
                    msgProperties.setSenderName(application.getGroupService()
                            .getGroupMemberShowName(msgProperties.getOwnId(), msgProperties.getMsgSenderId()));
                }
                return msgProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties msgProperties, int position, ChatMessageAdapter adapter,
                    ImageView ico) {
                application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), ico);
            }

            @Override
            public String appendExtraIndex() {
                return null;
            }

        };
    }

    @Override
    public boolean accept(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
        // All four conditions must hold, and the null check on the MIME type runs before equals,
        // so a missing MIME type gives false instead of a dereference. Example: business type 31,
        // incoming, MIME "audio/exsyschat" gives true, while the same message with "image/png"
        // gives false and is left to another template.
        return (31 == msgProperties.getMsgBusinessType().intValue() && MessageWay.Incoming == msgProperties.getWay()
                && msgProperties.getMimeType() != null && msgProperties.getMimeType().equals(
                        "audio/exsyschat"));
    }

}
