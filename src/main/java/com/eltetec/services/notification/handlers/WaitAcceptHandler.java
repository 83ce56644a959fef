/*
 * Handles a notification for a contact waiting to be accepted. handle decodes one WaitContactInfo
 * from byte-array attribute 1 and passes it to the new-friend service as a friend request notice.
 * It then queues an icon download for the requesting user.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class WaitAcceptHandler implements NotificationHandler {
    @Override
    public boolean accept(Context context, Notification notification) {
        return Notification.TYPE_WAIT_ACCEPT_CONTACT == notification.getType();
    }
    
    @Override
    public void handle(Context context, Notification notification) {
        byte[] dataAccept = notification
                .getByteArrayAttribute(1);
        PacketBuffer bufferAccept = new PacketBuffer(dataAccept);
        WaitContactInfo wci = new WaitContactInfo();
        try {
            wci.decode(bufferAccept);
            EltetecApplication app = (EltetecApplication) context
                    .getApplicationContext();

            // The icon download is requested only after the notice call returns; a
            // ProtocolException from decode skips both calls and is only logged.
            app.getNewFriendService().friendRequestNotice(wci);
            ((DownloadIconJobExecutor)app.
                    getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB"))
                    .downLoadIcon(wci.getRequestUser());
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
