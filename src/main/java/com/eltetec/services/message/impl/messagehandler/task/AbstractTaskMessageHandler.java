/*
 * Shared notification step for the task-chat handlers. Subclasses call showTaskNotification after
 * a message is saved. It builds an intent for TaskChatActivity carrying the sender id and a
 * subject, then passes that intent to the inherited showNotification.
 */
package com.eltetec.services.message.impl.messagehandler.task;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstractTaskMessageHandler extends AbstractMessageHandler {

    /**
     * Does nothing when byte attribute 4 is present or when needNotification returns false. The
     * subject is string attribute 10, or the message body when that attribute is absent; the body
     * is always the notification text.
     */
    protected void showTaskNotification(Context context, Message message) {
        if (message.getByteAttribute(4) == null && this.needNotification(context)) {
            Intent intent = new Intent(context, TaskChatActivity.class);
            intent.putExtra("msgOwn", message.getFrom().getId());
            String msgSubject = message.getStringAttribute(10);
            if (msgSubject == null) {
                msgSubject = message.getMessageBody();
            }
            intent.putExtra("taskSubject", msgSubject);
            this.showNotification(context, intent, "任务提醒", message.getMessageBody(), message);
        }
    }
}
