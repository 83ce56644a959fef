/*
 * Updates web app data when a notification of type 105 arrives. The count comes from short
 * attribute 1, and that many WebAppInfo records are decoded in order from the byte array in
 * attribute 2 and passed together to updateWebApp.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpdateWebAppNotificationHandler implements NotificationHandler {
    
    @Override
    public boolean accept(Context context, Notification notification) {
        return notification.getType() == 105;
    }

    @Override
    public void handle(Context context, Notification notification) {
        int count = notification.getShortAttribute(1);
        List<WebAppInfo> list = new ArrayList<WebAppInfo>();
        // The attributes are read and the buffer is built outside the try, so anything thrown
        // there reaches the caller. Only a ProtocolException raised while decoding is logged, and
        // then updateWebApp is skipped.
        PacketBuffer buffer = new PacketBuffer(notification.getByteArrayAttribute(2));
        
        try {
            for (int i = 0; i < count; i++) {
                WebAppInfo wai = new WebAppInfo();
                wai.decode(buffer);
                list.add(wai);
            }
            EltetecApplication app = (EltetecApplication)context.getApplicationContext();
            app.getWebAppService().updateWebApp(list.toArray(new WebAppInfo[list.size()]));
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
