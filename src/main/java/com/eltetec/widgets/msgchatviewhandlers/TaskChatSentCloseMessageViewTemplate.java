/*
 * Pairs outgoing messages of business type 3 with a sent-side extended text handler that draws
 * chat_close and takes its body from that parent's static getBody. No sender name, sender
 * visibility or avatar is overridden here, unlike the received close template, which resolves all
 * three.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatSentCloseMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractExtendSentTextMessageViewHandler(adapter) {

            @Override
            protected Drawable getMessageIcon(final MessageProperties messageProperties,
                                              int position, ChatMessageAdapter adapter) {
                // The drawable is looked up from the adapter's activity resources on each call. It
                // is the same drawable the received close template uses.
                return adapter.getActivity().getResources()
                        .getDrawable(R.drawable.chat_close);
            }

            @Override
            protected String getMessageBody(MessageProperties messageProperties, int position,
                                            ChatMessageAdapter adapter) {
                // This uses the sent-side parent's static helper, not the received one.
                return AbstractExtendSentTextMessageViewHandler.getBody(messageProperties, position, adapter);
            }

        };
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        // Incoming type-3 messages fail here and go to the received close template.
        if (MessageWay.Outgoing == messageProperties.getWay() && 3 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
