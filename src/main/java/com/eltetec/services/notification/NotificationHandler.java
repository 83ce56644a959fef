/*
 * Contract for notification handlers: accept says whether a handler claims a notification, and
 * handle then applies it using the given context.
 */
package com.eltetec.services.notification;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;

public interface NotificationHandler {
	
	public boolean accept(Context context,Notification notification);

	public void handle(Context context,Notification notification);
}
