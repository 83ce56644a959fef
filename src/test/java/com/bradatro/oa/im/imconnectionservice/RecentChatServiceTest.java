/*
 * Registers the provider, then saves two received messages from one sender and passes each one to
 * updateRecentChatMessage. It checks the single resulting chat's type, unread count and last
 * message, then zeroes the count and removes the chat, checking after each step.
 */
package com.bradatro.oa.im.imconnectionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.RecentChatService.RecentChatInfo;
import com.bradatro.oa.im.imconnectionservice.RecentChatService.RecentChatType;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.provider.OaProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Recent chats kept in syrenia.db (tables built by ImSql): received messages count as unread until the
 * chat is opened, and the list shows the last message.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentChatServiceTest {

	/**
	 * Owner and sender are the same id and the component id is empty, which together mark a
	 * one-to-one chat in these checks; the time is the current clock.
	 */
	private static ImMessage received(String msgId, String from, String body) {
		ImMessage m = new ImMessage();
		m.setMsgId(msgId);
		m.setMsgOwn(from);
		m.setMsgFrom(from);
		m.setMsgComponentId("");
		m.setMsgBody(body);
		m.setMsgReceive(true);
		m.setMsgTime(new Date());
		return m;
	}

	/**
	 * Linear search of the current list by owner, returning null when nothing matches, which the
	 * removal check relies on.
	 */
	private static RecentChatInfo chatOf(RecentChatService service, String own) {
		for (RecentChatInfo info : service.getCurrentRecentChats()) {
			if (own.equals(info.getRecentChat().getMsgOwn())) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void receivedMessagesAreUnreadUntilTheChatIsOpened() {
		Context context = RuntimeEnvironment.getApplication();
		// Registered before any message is saved or the service is created.
		Robolectric.setupContentProvider(OaProviders.class, OaProviders.AUTHORITY);
		RecentChatService service = RecentChatService.newRecentChatService(context);
		for (ImMessage m : new ImMessage[] { received("m1", "1001", "hello"), received("m2", "1001", "again") }) {
			// Each message is saved before the service is told about it, for both messages in
			// turn.
			m.save(context);
			service.updateRecentChatMessage(m);
		}

		RecentChatInfo chat = chatOf(service, "1001");
		assertEquals(RecentChatType.SingleChat, chat.getChatType());
		// Two received messages, neither one read yet, give a count of 2.
		assertEquals(2, chat.getUnreadCount());
		// The later update wins: after m1 and then m2, the text shown is m2's body.
		assertEquals("again", chat.getRecentMessage());

		// Addressed by owner id with an empty component id, and the count is set to 0.
		service.setRecentChatUnreadCount("1001", "", 0, false);
		assertEquals(0, chatOf(service, "1001").getUnreadCount());

		service.removeContactChat("1001");
		assertNull(chatOf(service, "1001"));
	}
}
