/*
 * Applies a leave-company notification, matched by type 101. handle decodes a UserFunctions record
 * from byte-array attribute 2 and passes its functions to the user preference's leaveCompany. If
 * decoding throws ProtocolException, the error is only logged and leaveCompany is never called.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class LeaveCompanyHandler implements NotificationHandler{

    @Override
    public boolean accept(Context context, Notification notification) {
        return 101 == notification.getType();
    }
    
    @Override
    public void handle(Context context, Notification notification) {
        byte[] functions = notification.getByteArrayAttribute(2);
        PacketBuffer pb = new PacketBuffer(functions);
        UserFunctions ufs = new UserFunctions();
        try {
            ufs.decode(pb);
            EltetecApplication app = (EltetecApplication)context.getApplicationContext();
            app.getUserPreference().leaveCompany(ufs.getFunctions());
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
