/*
 * Rebuilds the local contact list from the server's initial contact notification. handle passes
 * the byte array in attribute 1 through ZipUtil.zip2Byte and decodes ContactInfo records from the
 * result. It stores them through the contact service, marks local contacts absent from the server
 * list as invalid, refreshes IM numbers and queues icon downloads. These steps run in a fixed
 * order inside one try block, so any exception stops the remaining steps and is only logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ZipUtil;

import java.util.ArrayList;
import java.util.List;

public class InitContactHandler implements NotificationHandler {
    @Override
    public boolean accept(Context context, Notification notification) {
        return notification.getType() == Notification.TYPE_INIT_CONTACT;
    }
    
    @Override
    public void handle(Context context, Notification notification) {
        byte[] contacts = notification
                .getByteArrayAttribute(1);
        try {
            byte[] unZipContacts = ZipUtil.zip2Byte(contacts);

            // A null or empty result skips the whole update, so local contacts are never all
            // marked invalid against an empty server list.
            if (unZipContacts != null && unZipContacts.length != 0) {
                ContactInfo[] contactInfos = ContactInfo
                        .decodeContacts(new PacketBuffer(unZipContacts));
                EltetecApplication app = (EltetecApplication)context.getApplicationContext();
                app.getContactService().addContactsFromContactInfo(contactInfos);
                setUnVailableContacts(contactInfos, app);
                app.getContactService().updateContactImnumbers();

                List<String> ids = new ArrayList<String>();
                // Null records and records with an empty id are left out of the icon request;
                // duplicate ids are not filtered here.
                for (ContactInfo contactInfo : contactInfos) {
                    if (contactInfo != null 
                            && !TextUtils.isEmpty(contactInfo.getId())) {
                        ids.add(contactInfo.getId());
                    }
                }
                
                ((DownloadIconJobExecutor)app.
                        getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB"))
                        .downLoadIcons(ids);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Matching is exact string equality of each local IM number against every server record id,
     * skipping nulls on both sides, so the cost is local count times server count. For example,
     * local IM numbers A, B and C against server ids A and C update only B.
     */
    public void setUnVailableContacts(ContactInfo[] serviceContacts, EltetecApplication app) {
        // 数据库中有效的联系人服务器上也应该存在
        List<Contact> localContacts = app.getContactService().findAvailableContact();
        for (Contact locC : localContacts) {
            if (locC != null) {
                boolean exist = false;
                for (ContactInfo serC : serviceContacts) {
                    if (serC != null 
                            && locC.getImNumber().equals(serC.getId())) {
                        exist = true;
                        break;
                    }
                }
                
                // Every missing contact is invalidated in the same call.
                if (!exist) {
                    ContentValues values = new ContentValues();
                    values.put("VALID", false);
                    try {
                        app.getEntityManager().update(Contact.class, values, 
                                QueryWhereUtil.toWhereClause("IM_NUMBER"), new Object[] {locC.getImNumber()});
                    } catch (PersistException e) {
                        // A failed update for one contact is only logged, and the scan goes on to
                        // the next local contact.
                        Logger.e(e.getMessage(), e);
                    }
                    
                    continue;
                }
            }
        }
    }
}
