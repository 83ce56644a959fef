/*
 * Applies a join-company notification, matched by type 100, to the user's stored state. handle
 * decodes a UserFunctions record from attribute 5 and passes it, with string attributes 1, 2, 3, 4
 * and 6, to the user preference. It then refreshes web apps, InterEnt accounts and permission ids,
 * in that order, from further pairs of count and byte-array attributes. The three helpers throw
 * ProtocolException, so a decode failure in one skips the helpers after it while earlier updates
 * stay in place. The single catch in handle only logs the error.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.entity.InterEntPermissionId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class JoinCompanyHandler implements NotificationHandler{

    @Override
    public boolean accept(Context context, Notification notification) {
        return 100 == notification.getType();
    }

    @Override
    public void handle(Context context, Notification notification) {
        byte[] functions = notification.getByteArrayAttribute(5);
        PacketBuffer pb = new PacketBuffer(functions);
        try {
            UserFunctions ufs = new UserFunctions();
            ufs.decode(pb);
            EltetecApplication app = (EltetecApplication)context.getApplicationContext();
            // The string attributes go in the order 1, 2, 3, 4, 6, with the decoded functions
            // last, and this order has to match the joinCompany parameter list.
            app.getUserPreference().joinCompany(notification.getStringAttribute(1)
                    , notification.getStringAttribute(2)
                    , notification.getStringAttribute(3)
                    , notification.getStringAttribute(4)
                    , notification.getStringAttribute(6)
                    , ufs.getFunctions());
            handleWebApp(context, notification);
            handleAccounts(context, notification);
            handleFunctions(context, notification);
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }
    
    /**
     * Reads the count from short attribute 101 and decodes that many WebAppInfo records one after
     * another from the one buffer of attribute 102, so each decode continues where the last one
     * stopped. A count of zero passes an empty array to updateWebApp.
     */
    private void handleWebApp(Context context, Notification notification) throws ProtocolException {
        int count = notification.getShortAttribute(101);
        
        List<WebAppInfo> list = new ArrayList<WebAppInfo>();
        PacketBuffer pb = new PacketBuffer(notification.getByteArrayAttribute(102));
        for (int i = 0; i < count; i++) {
            WebAppInfo wai = new WebAppInfo();
            wai.decode(pb);
            list.add(wai);
        }
        
        EltetecApplication app = (EltetecApplication)context.getApplicationContext();
        app.getWebAppService().updateWebApp(list.toArray(new WebAppInfo[list.size()]));
    }
    
    /**
     * Same pattern as handleWebApp, with the count in attribute 103 and the packed
     * InterEntAccountInfo records in attribute 104.
     */
    private void handleAccounts(Context context, Notification notification) throws ProtocolException {
        int count = notification.getShortAttribute(103);
        
        PacketBuffer pb = new PacketBuffer(notification.
                getByteArrayAttribute(104));
        List<InterEntAccountInfo> list = new ArrayList<InterEntAccountInfo>();
        for (int i = 0; i < count; i++) {
            InterEntAccountInfo ai = new InterEntAccountInfo();
            ai.decode(pb);
            list.add(ai);
        }
        
        EltetecApplication app = (EltetecApplication)context.getApplicationContext();
        app.getWebAppService().updateInterEntAccount(
                list.toArray(new InterEntAccountInfo[list.size()]));
    }
    
    /**
     * Each permission id is four strings read in the fixed order web app, instance, function,
     * account from attribute 106, and attribute 105 gives how many such groups follow. For
     * example, a count of 2 reads eight strings.
     */
    private void handleFunctions(Context context, Notification notification) throws ProtocolException {
        int count = notification.getShortAttribute(105);
        List<InterEntPermissionId> list = new ArrayList<InterEntPermissionId>();
        PacketBuffer pb = new PacketBuffer(notification.
                getByteArrayAttribute(106));
        
        for (int i = 0; i < count; i++) {
            InterEntPermissionId id = new InterEntPermissionId();
            id.setWebAppId(pb.getString());
            id.setInstanceId(pb.getString());
            id.setFunctionId(pb.getString());
            id.setAccountId(pb.getString());
            list.add(id);
        }
        
        EltetecApplication app = (EltetecApplication)context.getApplicationContext();
        app.getWebAppService().updateInterEntPermissions(list);
    }
}
