/*
 * Shared base for the CT handlers. It provides showCtNotification, which opens CtChatActivity with
 * the sender id under "msgOwn" and posts through the inherited showNotification, but only when
 * needNotification allows it.
 */
package com.eltetec.services.message.impl.messagehandler.ct;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.res.R;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstractCtMessageHandler extends AbstractMessageHandler {

    protected void showCtNotification(Context context, Message message) {
        if (needNotification(context)) {
            Intent notificationIntent = new Intent(context, CtChatActivity.class);
            notificationIntent.putExtra("msgOwn", message.getFrom().getId());
            // The title is the R.string.ct resource followed by a fixed suffix, and the body is
            // the message body.
            showNotification(context, notificationIntent, context.getResources().getString(R.string.ct) + "提醒", message.getMessageBody(), message);
        }
    }

}
