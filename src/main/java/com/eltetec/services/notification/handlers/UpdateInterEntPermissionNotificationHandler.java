/*
 * Updates InterEnt permission ids when a notification of type 108 arrives. handle reads a count
 * from short attribute 1. For each entry it reads four strings from the buffer of attribute 2 in
 * the fixed order web app, instance, function, account, then passes the full list to the web app
 * service.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.entity.InterEntPermissionId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpdateInterEntPermissionNotificationHandler implements NotificationHandler {

    @Override
    public boolean accept(Context context, Notification notification) {
        return notification.getType() == 108;
    }

    @Override
    public void handle(Context context, Notification notification) {
        // This catches every Exception, including any thrown while reading the attributes or
        // building the buffer, so a failure anywhere is logged and updateInterEntPermissions is
        // not called.
        try {
            int size = notification.getShortAttribute(1);
            List<InterEntPermissionId> list = new ArrayList<InterEntPermissionId>();
            PacketBuffer buffer = new PacketBuffer(notification.getByteArrayAttribute(2));
            for (int i = 0; i < size; i++) {
                InterEntPermissionId id = new InterEntPermissionId();
                id.setWebAppId(buffer.getString());
                id.setInstanceId(buffer.getString());
                id.setFunctionId(buffer.getString());
                id.setAccountId(buffer.getString());
                list.add(id);
            }
            EltetecApplication app = (EltetecApplication)context.getApplicationContext();
            app.getWebAppService().updateInterEntPermissions(list);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

}
