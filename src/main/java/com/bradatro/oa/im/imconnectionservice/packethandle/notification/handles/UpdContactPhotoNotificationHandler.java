/*
 * Handles a contact photo notification by reading the contact name, the crc string and the photo
 * bytes from attributes 1, 2 and 3 and passing them to the roster service.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.NotificationHandler;
import com.syrenia.im.protocol.packet.Notification;

public class UpdContactPhotoNotificationHandler extends NotificationHandler {

    @Override
    public void handle(Context context, Notification notification) throws Exception {
        String syreniaName = notification.getStringAttribute(1);
        String crc = notification.getStringAttribute(2);
        byte[] photo = notification.getByteArrayAttribute(3);
        // The roster service is obtained from the context on each call, so the handler keeps no
        // fields or state between notifications.
        RosterService.newInstance(context).updateContactPhoto(syreniaName, crc, photo);
    }

}
