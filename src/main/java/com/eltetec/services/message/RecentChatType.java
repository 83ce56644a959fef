/*
 * Declares one kind of recent chat. It builds a RecentChat from an outgoing or incoming message
 * under a parent type, supplies its icon, and opens its activity from a parent.
 */
package com.eltetec.services.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.syrenia.im.protocol.v2.packets.v3.Message;

public interface RecentChatType {
	RecentChat getRecentChatFromOutgoingMessage(Context context, Message message, String parentType);
	RecentChat getRecentChatFromIncomingMessage(Context context, Message message, String parentType);
	Drawable getIcon(Context context, RecentChat recentChat);
	void startActivity(Activity parent, RecentChat recentChat);
}
