/*
 * Deletes the web app whose id is in string attribute 1 when notification type 106 arrives.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;

public class DeleteWebAppNotificationHandler implements NotificationHandler {

	@Override
	public boolean accept(Context context, Notification notification) {
		// Matched by the literal type code 106.
		return notification.getType() == 106;
	}

	@Override
	public void handle(Context context, Notification notification) {
		// No catch here, so an exception from the web app service propagates to the caller.
		String appId = notification.getStringAttribute(1);
		((EltetecApplication) context.getApplicationContext()).getWebAppService().deleteWebApp(appId);
	}
}
