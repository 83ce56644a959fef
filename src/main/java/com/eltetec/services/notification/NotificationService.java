/*
 * Routes server notifications to the handler that claims them, and records each notification id so
 * a repeat is not applied twice. Handlers sit in one list in a fixed order, and the first one
 * whose accept returns true is the only one to run. After dispatch, a HandledNotification row with
 * the notification's id is written, whether or not a handler matched. Offline batches go through
 * the same path one notification at a time.
 */
package com.eltetec.services.notification;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.syrenia.im.protocol.v2.packets.v4.OfflineNotification;
import com.eltetec.db.PersistException;
import com.eltetec.entity.HandledNotification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.handlers.AddContactHandler;
import com.eltetec.services.notification.handlers.AddGroupHandler;
import com.eltetec.services.notification.handlers.CompanyUserUpdateHandler;
import com.eltetec.services.notification.handlers.ConatctPhotoUpdateHandler;
import com.eltetec.services.notification.handlers.ContactNickNameUpdateHnadler;
import com.eltetec.services.notification.handlers.ContactPersonalUpdateHandler;
import com.eltetec.services.notification.handlers.ContactRemoveHandler;
import com.eltetec.services.notification.handlers.DeleteWebAppNotificationHandler;
import com.eltetec.services.notification.handlers.FunctionUpdateHandler;
import com.eltetec.services.notification.handlers.GroupAddMembHandler;
import com.eltetec.services.notification.handlers.GroupInfoUpdateHandler;
import com.eltetec.services.notification.handlers.GroupMemberRemarkUpdateHandler;
import com.eltetec.services.notification.handlers.GroupNoticeSendUpdate;
import com.eltetec.services.notification.handlers.GroupRemoveHandler;
import com.eltetec.services.notification.handlers.GroupRemoveMemberHandler;
import com.eltetec.services.notification.handlers.InitContactHandler;
import com.eltetec.services.notification.handlers.InitContactInfoVisibiliHandler;
import com.eltetec.services.notification.handlers.InitGroupHandler;
import com.eltetec.services.notification.handlers.JoinCompanyHandler;
import com.eltetec.services.notification.handlers.LeaveCompanyHandler;
import com.eltetec.services.notification.handlers.UpdateInterEntAccountsNotificationHandler;
import com.eltetec.services.notification.handlers.UpdateInterEntPermissionNotificationHandler;
import com.eltetec.services.notification.handlers.UpdateWebAppNotificationHandler;
import com.eltetec.services.notification.handlers.WaitAcceptHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotificationService {

	/**
	 * Order matters: dispatch stops at the first handler whose accept returns true, so
	 * registration order settles any overlap between handlers.
	 */
	private List<NotificationHandler> handlers = new ArrayList<NotificationHandler>();

	private EltetecApplication application;
	
	/**
	 * Registers every known handler once. To add a notification type, append its handler here; it
	 * goes unused unless registered.
	 */
	public NotificationService(EltetecApplication application) {
		this.application = application;
		handlers.add(new AddContactHandler());
		handlers.add(new AddGroupHandler());
		handlers.add(new CompanyUserUpdateHandler());
		handlers.add(new ConatctPhotoUpdateHandler());
		handlers.add(new ContactNickNameUpdateHnadler());
		handlers.add(new ContactPersonalUpdateHandler());
		handlers.add(new ContactRemoveHandler());
		handlers.add(new GroupAddMembHandler());
		handlers.add(new GroupInfoUpdateHandler());
		handlers.add(new GroupMemberRemarkUpdateHandler());
		handlers.add(new GroupRemoveHandler());
		handlers.add(new GroupRemoveMemberHandler());
		handlers.add(new InitContactHandler());
		handlers.add(new InitGroupHandler());
		handlers.add(new JoinCompanyHandler());
		handlers.add(new LeaveCompanyHandler());
		handlers.add(new WaitAcceptHandler());
		handlers.add(new GroupNoticeSendUpdate());
		handlers.add(new InitContactInfoVisibiliHandler());
		handlers.add(new FunctionUpdateHandler());
		handlers.add(new UpdateWebAppNotificationHandler());
		handlers.add(new DeleteWebAppNotificationHandler());
		handlers.add(new UpdateInterEntAccountsNotificationHandler());
		handlers.add(new UpdateInterEntPermissionNotificationHandler());
	}

	/**
	 * Looks up the id in the handled table first and dispatches only if no row exists. The id is
	 * then recorded, so a second call with the same id does nothing but rewrite the row. A
	 * PersistException is logged and stops processing. A runtime exception thrown by a handler
	 * leaves this method before the id is recorded.
	 */
	public void processNotification(Notification notification) {
		try {
			HandledNotification hn = application.getEntityManager().get(HandledNotification.class,notification.getId().toString());
			// only notifications not handled before are dispatched to a handler
			if (hn == null) {
				NotificationHandler nh = null;
				// Linear scan; for example, if two handlers accepted the same type, only the one
				// registered earlier would run.
				for (NotificationHandler h : handlers) {
					if (h.accept(application,notification)) {
						nh = h;
						break;
					}
				}
				// A notification no handler accepts is skipped silently, but its id is still
				// recorded below.
				if (nh != null) {
					nh.handle(application,notification);
				}
			}
			// The row is written even when a handler has just run, so the same id is never
			// dispatched again.
			hn = new HandledNotification();
			hn.setId(notification.getId().toString());
			// hn was replaced by a new object, so the table is read again to choose between
			// inserting a new row and updating the existing one.
			HandledNotification stored = application.getEntityManager().get(HandledNotification.class,
					hn.getId());
			if (null == stored) {
				application.getEntityManager().persist(hn);					
			}else {
				application.getEntityManager().update(hn);
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Handles entries in array order, each cast to Notification. A failed cast or exception stops
	 * the remaining entries, while a PersistException inside processNotification is logged and the
	 * loop goes on.
	 */
	public void processNotifications(OfflineNotification[] notifications) {
		for(OfflineNotification on:notifications) {
			processNotification((Notification) on.getNotification());			
		}
	}

}
