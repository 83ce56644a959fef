/*
 * Picks incoming messages of business type 31 whose MIME type equals one exact audio string, and
 * shows them with a received voice handler that has a sender row. Type 31 is shared with the image
 * template, so the MIME test alone separates the two. The sender name comes first from the raw
 * message's name attribute, then from the task member display name, and is stored on the
 * MessageProperties. The avatar is loaded by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                                        ChatMessageAdapter adapter) {
                // A previously stored name is returned without any lookup.
                if (messageProperties.getSenderName() == null) {
                    // The name attribute of the raw message at this position is the first
                    // candidate; when it is non-empty it is stored and returned at once.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // This is reached for a null or empty attribute; the task service result
                        // is stored even if it is null, so the lookup repeats on the next bind.
                        messageProperties.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(
                                messageProperties.getMsgSenderId()));
                    }
                }
                return messageProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties messageProperties, int position,
                                       ChatMessageAdapter adapter, ImageView icon) {
                // The icon loader fills the ImageView from the sender id alone.
                application.getIconService().getIconLoader()
                        .requestIcon(messageProperties.getMsgSenderId(), icon);
            }

            @Override
            public String appendExtraIndex() {
                return null;
            }
        };
    }

    @Override
    public boolean accept(MessageProperties messageProperties, int position,
        ChatMessageAdapter adapter) {
        if (31 == messageProperties.getMsgBusinessType() && MessageWay.Incoming == messageProperties.getWay()) {
            String mime = messageProperties.getMimeType();
            // The null check runs before equals, so a message without a MIME type returns false.
            // The match is exact and case-sensitive: an "image/..." type falls to the image
            // template, and any other audio string fails here.
            if (mime != null && mime.equals("audio/exsyschat")) {
                return true;
            }
        }
        return false;
    }
}
