/*
 * Selects incoming messages of business type 0 and displays them with a received text handler that
 * shows the sender. The handler resolves the sender name from the raw message's name attribute,
 * or, when that is empty, from the task member display name. The result is stored on the
 * MessageProperties so later binds return it directly. The avatar is requested from the shared
 * icon loader by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractTextReceivedMessageViewHandler(adapter) {


            @Override
            public boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                    ChatMessageAdapter adapter) {
                // If a name is already stored, it skips both lookups.
                if (messageProperties.getSenderName() == null) {
                    // The raw message is read from the adapter at this position, so position and
                    // messageProperties must describe the same row.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // This fallback runs for a null or empty attribute; a null result is
                        // stored and returned, so the lookup repeats next time.
                        messageProperties.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(
                                messageProperties.getMsgSenderId()));
                    }
                }
                return messageProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties messageProperties, int position,
                                       ChatMessageAdapter adapter, ImageView icon) {
                application.getIconService().getIconLoader()
                        .requestIcon(messageProperties.getMsgSenderId(), icon);
            }
        };
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        // Both direction and type are required, so an outgoing type-0 message is rejected.
        if (MessageWay.Incoming == messageProperties.getWay() && 0 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
