/*
 * Adds a BPM notification step to the base handler. The notification opens the BPM chat screen
 * with the sender id passed as "msgOwn". It is shown only when notifications are wanted and stop()
 * does not suppress it.
 */
package com.eltetec.services.message.impl.messagehandler.bpm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstractBpmMessageHandler extends AbstractMessageHandler {

    protected void showBpmNotification(Context context, Message message) {
        if (needNotification(context) && !stop(context, message)) {
            Intent intent = new Intent(context, BpmChatActivity.class);
            intent.putExtra("msgOwn", message.getFrom().getId());
            showNotification(context, intent, "审批提醒", message.getMessageBody(), message);
        }
    }
    
    /**
     * Suppresses the notification only when three things hold: the current user is not the creator
     * in attribute 206, the business type is neither 0 nor 31, and the user is not the current
     * handler in attribute 201. Example: business type 2 with another creator and another handler
     * returns true, while business type 31 or the user as creator always returns false.
     */
    private boolean stop(Context context, Message message) {
        boolean stopped = false;
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        String imNumber = application.getContactService().getMyImNumber();
        String bpmCreater = message.getStringAttribute(206);
        if (TextUtils.isEmpty(bpmCreater) || !imNumber.equals(bpmCreater)) {
            if (message.getBusinessType() != 0
                    && message.getBusinessType() != 31) {
                String currentHandler = message.getStringAttribute(201);
                if(TextUtils.isEmpty(currentHandler) || !imNumber.equals(currentHandler)) {
                    stopped = true;
                }
            }
        }
        return stopped;
    }
}
