/*
 * Applies personal-info changes: decodes contacts from byte attribute 1 and passes them to the
 * contact service. Decode and storage errors are logged and stop the update.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class ContactPersonalUpdateHandler implements NotificationHandler {
	public boolean accept(Context context, Notification notification) {
		return Notification.TYPE_UPDATE_CONTACT_PERSONAL_INFO == notification.getType();
	}

	@Override
	public void handle(Context context, Notification notification) {
		byte[] personalInfo = notification.getByteArrayAttribute(1);
		try {
			// Byte attribute 1 may hold several contacts, decoded from a PacketBuffer as in the
			// other contact handlers.
			ContactInfo[] infoArray = ContactInfo.decodeContacts(new PacketBuffer(personalInfo));
			EltetecApplication application=(EltetecApplication)context.getApplicationContext();
			// Runs only if decoding succeeded; a ProtocolException skips the update.
			application.getContactService().updatePersonalInfo(infoArray);
				
		} catch (ProtocolException e) {
			Logger.e(e.getMessage(), e);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

}
