/*
 * Takes incoming messages of business type 4 and renders them with a received location handler
 * that shows its sender. Name lookup order is the raw message's name attribute at this position,
 * then the task member display name for the sender id. The chosen name is written back to the
 * MessageProperties so that repeated binds skip the lookups. The avatar comes from the shared icon
 * loader, keyed by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLocationReceivedMessageHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                                        ChatMessageAdapter adapter) {
                // When a name is already stored, it is returned as is.
                if (messageProperties.getSenderName() == null) {
                    // The raw message is fetched from the adapter by position, so position must
                    // refer to the same item as messageProperties.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // Runs only when the attribute name is null or empty; the service result
                        // is stored even if it is null.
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
        // An outgoing message of type 4 fails the direction test and returns false.
        if (MessageWay.Incoming == messageProperties.getWay() && 4 == messageProperties.getMsgBusinessType()) {
            return true;
        }
        return false;
    }
}
