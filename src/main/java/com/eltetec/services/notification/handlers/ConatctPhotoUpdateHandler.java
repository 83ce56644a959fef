/*
 * Applies a contact photo change: user id, version and photo bytes come from string attributes 1
 * and 2 and byte attribute 3 and go unchanged to the icon service. Any exception is caught and
 * logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class ConatctPhotoUpdateHandler implements NotificationHandler {

	@Override
	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_UPDATE_CONTACT_PHOTO == notification.getType();
	}

	@Override
	public void handle(Context context,Notification notification) {
		String userId = notification.getStringAttribute(1);
		String version = notification.getStringAttribute(2);
		byte[] photo = notification.getByteArrayAttribute(3);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		try {
			// No null checks here; missing attributes are passed as they are and any resulting
			// exception lands in the catch below.
			application.getIconService().updateContactPhoto(userId, version, photo);
		} catch(Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

}
