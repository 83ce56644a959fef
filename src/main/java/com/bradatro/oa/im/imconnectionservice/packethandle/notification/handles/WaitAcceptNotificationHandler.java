/*
 * Handles a notification that a user is waiting for contact acceptance. It wraps the bytes from
 * attribute 1 in a PacketBuffer and decodes a WaitContactInfo from it. It then records that
 * contact through the roster service and asks the same service to download the requesting user's
 * icon.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles;

import android.content.Context;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.NotificationHandler;
import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.Notification;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.WaitContactInfo;

public class WaitAcceptNotificationHandler extends NotificationHandler {

    @Override
    public void handle(Context context, Notification notification) throws ProtocolException {
        byte[] waitAcceptContactData = notification.getByteArrayAttribute(1);
        PacketBuffer packetBuffer = new PacketBuffer(waitAcceptContactData);

        WaitContactInfo waitContactInfo = new WaitContactInfo();
        // If decoding raises a ProtocolException, it propagates out of handle before the roster
        // service is touched.
        waitContactInfo.decode(packetBuffer);
        Log.i("syrenia_log", "Receive notification for contact wait accept");
        if (RosterService.newInstance(context).addWaitAcceptContact(waitContactInfo)) {
        }
        // This call sits after the if block, so the icon download runs whatever boolean
        // addWaitAcceptContact returned.
        RosterService.newInstance(context).downLoadIcon(waitContactInfo.getRequestUser(), true);
    }

}
