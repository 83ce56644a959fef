/*
 * Routes the initial contact-profile notification to the contact service. accept matches its type,
 * and handle passes the whole, undecoded notification to initVisibiliContactInfo. Nothing is
 * caught here, so any exception reaches the caller.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;

public class InitContactInfoVisibiliHandler implements NotificationHandler {
    @Override
    public boolean accept(Context context, Notification notification) {
        return Notification.TYPE_INIT_CONTACT_PROFILE == notification
                .getType();
    }

    @Override
    public void handle(Context context, Notification notification) {
        EltetecApplication app = (EltetecApplication) context
                .getApplicationContext();
        app.getContactService().initVisibiliContactInfo(notification);
    }
}
