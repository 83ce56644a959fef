/*
 * Replaces InterEnt account data when a notification of type 107 arrives. handle reads a count
 * from short attribute 1 and decodes that many InterEntAccountInfo records in sequence from the
 * byte array in attribute 2. It passes them to the web app service as one array.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpdateInterEntAccountsNotificationHandler implements NotificationHandler {

    @Override
    public boolean accept(Context context, Notification notification) {
        return notification.getType() == 107;
    }

    @Override
    public void handle(Context context, Notification notification) {
        int count = notification.getShortAttribute(1);
        PacketBuffer pb = new PacketBuffer(notification.getByteArrayAttribute(2));
        List<InterEntAccountInfo> list = new ArrayList<InterEntAccountInfo>();
        try {
            // All records are decoded before the service is called, so a ProtocolException partway
            // through is logged and the service receives nothing rather than a partial list.
            for (int i = 0; i < count; i++) {
                InterEntAccountInfo ai = new InterEntAccountInfo();
                ai.decode(pb);
                list.add(ai);
            }
            EltetecApplication app = (EltetecApplication)context.getApplicationContext();
            app.getWebAppService().updateInterEntAccount(list.toArray(new InterEntAccountInfo[list.size()]));
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }

}
