/*
 * Picks incoming image messages in a task chat and builds a handler that shows them with a sender
 * row. accept needs business type 31, the incoming direction and a MIME type starting with
 * "image/". The handler resolves the sender's name at most once per MessageProperties by storing
 * it there, and asks the icon loader for the avatar by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractImageReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return  true;
            }

            @Override
            public String getSenderName(MessageProperties messageProperties, int position,
                                        ChatMessageAdapter adapter) {
                // A name stored by an earlier bind of this same MessageProperties skips both
                // lookups below.
                if (messageProperties.getSenderName() == null) {
                    // First choice is the name attribute read from the raw message at this adapter
                    // position; a non-empty one is stored and returned at once.
                    String name = ImUtils.getAttrName(adapter.getMessage(position));
                    if (!TextUtils.isEmpty(name)) {
                        messageProperties.setSenderName(name);
                        return name;
                    } else {
                        // This fallback runs when the attribute is null or empty. Whatever the
                        // task service returns is stored, so a null result leaves the field null
                        // and the lookup repeats on the next bind.
                        messageProperties.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(
                                messageProperties.getMsgSenderId()));
                    }
                }
                return messageProperties.getSenderName();
            }

            @Override
            public void getSenderIcon(MessageProperties messageProperties, int position,
                                       ChatMessageAdapter adapter, ImageView icon) {
                // The avatar is keyed only by sender id, so position and adapter are unused here.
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
            // Checking for null first keeps startsWith from failing on a message with no MIME
            // type. "image/png" passes; an incoming type-31 message with an audio MIME type falls
            // through to false and can be matched by the voice template.
            if (mime != null && mime.startsWith("image/")) {
                return true;
            }
        }
        return false;
    }
}
