/*
 * Handles incoming messages of business type 3 with an extended received-text handler that shows
 * the sender, a close icon and a body. The sender name is the raw message's name attribute when
 * non-empty, otherwise the task member display name, and it is stored on the MessageProperties
 * after the first lookup. The avatar is requested by sender id. The body comes from the parent
 * class's static getBody, the same call the query-close template makes, so the two differ here
 * only in their drawable and the business type they accept.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatReceivedCloseMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractExtendReceivedTextMessageViewHandler(adapter) {

            @Override
            protected boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                                        ChatMessageAdapter adapter) {
                // A stored name short-circuits both lookups.
                if (messageProperties.getSenderName() == null) {
                    // The name attribute of the raw message at this position is tried first; when
                    // it is non-empty it is stored and returned.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // This is reached when the attribute is null or empty; the result is
                        // stored and returned through the last line, null included.
                        messageProperties.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(
                                messageProperties.getMsgSenderId()));
                    }
                }
                return messageProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties messageProperties, int position,
                                       ChatMessageAdapter adapter, ImageView icon) {
                // The icon loader fills the given ImageView using only the sender id.
                application.getIconService().getIconLoader()
                        .requestIcon(messageProperties.getMsgSenderId(), icon);
            }

            @Override
            protected Drawable getMessageIcon(final MessageProperties messageProperties,
                                              int position, ChatMessageAdapter adapter) {
                // This fetches the drawable from the adapter's activity resources on each call.
                // chat_close is the only line in this handler that differs from the query-close
                // version, which uses chat_querclose.
                return adapter.getActivity().getResources().getDrawable(R.drawable.chat_close);
            }

            @Override
            protected String getMessageBody(MessageProperties messageProperties, int position,
                                         ChatMessageAdapter adapter) {
                // The body text is delegated to the parent's static helper with unchanged
                // arguments.
                return AbstractExtendReceivedTextMessageViewHandler.getBody(messageProperties, position, adapter);
            }

        };
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        // Outgoing type-3 messages fail this test; TaskChatSentCloseMessageViewTemplate accepts
        // them instead.
        if (MessageWay.Incoming == messageProperties.getWay() && 3 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
