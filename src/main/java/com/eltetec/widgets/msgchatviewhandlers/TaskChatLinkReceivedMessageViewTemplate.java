/*
 * Matches incoming messages of business type 30 and shows them through a link message handler with
 * the sender visible. The sender name comes from the raw message's name attribute if that is
 * non-empty, and otherwise from the task service's member display name. Either result is stored on
 * the MessageProperties, so later binds of the same message return it directly. The avatar is
 * requested from the icon loader by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatLinkReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLinkMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                    ChatMessageAdapter adapter) {
                // A name already stored on this MessageProperties is returned without any lookup.
                if (messageProperties.getSenderName() == null) {
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // The fallback result is stored and then returned through the last line
                        // rather than here; a null from the service is returned as null.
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
        // Both tests must hold: an outgoing message of type 30 gets false here.
        if (MessageWay.Incoming == messageProperties.getWay() && messageProperties.getMsgBusinessType() == 30) {
            return true;
        }
        return false;
    }
}
