/*
 * Handles incoming messages of business type 2 with an extended received-text handler that shows
 * the sender, the chat_querclose icon and a body. Sender name resolution first tries the raw
 * message's name attribute, then the task member display name. Whichever value is chosen is stored
 * on the MessageProperties, so later binds reuse it. The avatar is loaded by sender id. The body
 * comes from the parent's static getBody, and that is shared with the close template, which
 * differs in drawable and in accepting type 3.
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

public class TaskChatReceivedQueryCloseMessageViewTemplate implements MessageViewTemplate {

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
                // If a name was stored before, it is returned without a lookup.
                if (messageProperties.getSenderName() == null) {
                    // The raw message at this adapter position supplies the first candidate; a
                    // non-empty one is stored and returned immediately.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // An empty or null attribute leads here; the task service's result is
                        // stored even when it is null, so a null result is looked up again on the
                        // next bind.
                        messageProperties.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(
                                messageProperties.getMsgSenderId()));
                    }
                }
                return messageProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties messageProperties, int position,
                                       ChatMessageAdapter adapter, ImageView icon) {
                // Only the sender id selects the avatar the loader places into the ImageView.
                application.getIconService().getIconLoader()
                        .requestIcon(messageProperties.getMsgSenderId(), icon);
            }

            @Override
            protected Drawable getMessageIcon(final MessageProperties messageProperties,
                                              int position, ChatMessageAdapter adapter) {
                // This resolves through the adapter's activity on every call; swapping
                // chat_querclose for chat_close gives the received close variant.
                return adapter.getActivity().getResources().getDrawable(R.drawable.chat_querclose);
            }

            @Override
            protected String getMessageBody(MessageProperties messageProperties, int position,
                                         ChatMessageAdapter adapter) {
                // This delegates to the parent's static body helper with the same arguments.
                return AbstractExtendReceivedTextMessageViewHandler.getBody(messageProperties, position, adapter);
            }

        };
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        // Outgoing type-2 messages return false here and are matched by
        // TaskChatSentQueryCloseMessageViewTemplate.
        if (MessageWay.Incoming == messageProperties.getWay() && 2 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
