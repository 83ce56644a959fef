/*
 * Removes a contact, or one relation with it, depending on the relation byte in attribute 2, then
 * refreshes contact numbers. Storage errors are logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class ContactRemoveHandler implements NotificationHandler {
	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_REMOVE_CONTACT == notification.getType();
	}

	@Override
	public void handle(Context context,Notification notification) {

		String userId = notification.getStringAttribute(1);
		// The byte attribute is widened to int for the branch below.
		int relation = notification.getByteAttribute(2);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		try {
			// 1: colleague, 2: friend, otherwise remove the contact entirely
			if(relation == 1){		
				application.getContactService().removeContactFromColleague(userId);
			}else if(relation == 2){
				application.getContactService().removeContactFromFriend(userId);
			}else{
				application.getContactService().removeContact(userId);
			}
			// Runs after every branch, whichever removal was taken.
			application.getContactService().updateContactImnumbers();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}

	}
}
