/*
 * Handles the add-contact notification: decodes the contacts carried in byte attribute 1, stores
 * them through the contact service, refreshes contact numbers, then queues avatar downloads for
 * the new contacts. Decode failures are logged, and in that case nothing is stored.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddContactHandler implements NotificationHandler {
	
	@Override
	public boolean accept(Context context,Notification notification) {
		return notification.getType() == Notification.TYPE_ADD_CONTACT;
	}

	@Override
	public void handle(Context context,Notification notification) {
		// Attribute 1 carries the encoded contact list that is wrapped in a PacketBuffer for
		// decoding.
		byte[] bytes = notification.getByteArrayAttribute(1);
		ContactInfo[] infos;
		try {
			infos = ContactInfo.decodeContacts(new PacketBuffer(bytes));
			EltetecApplication application=(EltetecApplication)context.getApplicationContext();

			application.getContactService().addContactsFromContactInfo(infos);
			// Runs after the add so the refresh sees the new contacts.
			application.getContactService().updateContactImnumbers();
			List<String> userIds = new ArrayList<String>();
			// Null entries and empty ids are skipped; duplicate ids are not filtered here, unlike
			// the group handler.
			for (ContactInfo info : infos) {
				if (info != null && !TextUtils.isEmpty(info.getId())) {
					userIds.add(info.getId());
				}
			}
			// The icon executor is looked up by its registered job name and cast; the name must
			// match the executor's registration.
			DownloadIconJobExecutor downloadJobExecutor = (DownloadIconJobExecutor)(application).getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB");
			downloadJobExecutor.downLoadIcons(userIds);

		} catch (ProtocolException e) {
			// Only ProtocolException is caught, so a decoding error stops the handler before any
			// contact is stored.
			Logger.e(e.getMessage(), e);
		}

	}

}
