/*
 * Declares a single callback telling listeners that recent chats changed.
 */
package com.eltetec.services.message;

public interface RecentChatListener {
	void onRecentChatChanged();
}
