/*
 * Each test starts a stub server, logs one user into the old client under Robolectric, and opens a
 * second raw ImConnection through OldClient.connect. That connection sends packets shaped like the
 * old client's own. say blocks until the server's MessageReceipt for that message comes back, and
 * notice blocks until the command's answer, so once the connection is closed everything sent is in
 * the server. Whether the client logs in before or after the sending decides whether the content
 * arrives live or as what was kept while the user was away.
 */
package com.bradatro.start;

import static com.bradatro.start.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ChatActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.StubServer;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.client.PacketFilter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The old client on a fresh login, its contacts never pulled: a colleague's messages reach the
 * recent chats. Bob first sends an empty message (dropped, as the client drops empty ones), then two.
 * What came while she was away, her last login on the new client, comes at her login here: notices,
 * and chat messages, kept as she gets her contacts at the login.
 */
@RunWith(RobolectricTestRunner.class)
public class OldClientFirstMessagesJobTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Steps.oldClientServer();
	}

	@After
	public void stopServer() throws Exception {
		Steps.stopOldClient(server);
	}

	@Test
	public void colleaguesMessagesShowWithoutAContactsPull() throws Exception {
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		// Connected after the client's login, so the messages go out while the logged-in user is
		// online.
		ImConnection bob = OldClient.connect(server, "localhost", null, null);
		try {
			bob.login("13800000002", "bob123");
			// An empty body goes through the same receipt wait as the others.
			say(bob, "");
			say(bob, "Alice, the stand is booked");
			say(bob, "Hall 2, stand 14");
		} finally {
			// Disconnects in finally, so the connection closes even when a send times out or
			// throws.
			bob.disconnect();
		}
		run(2000);
		String shown = ScreenPrinter.print(main);
		ListView chats = (ListView) main.findViewById(R.id.activity_recent_listView);
		// The printed screen is the failure message, so a failed check shows what was on screen.
		assertTrue(shown, chats.getAdapter().getCount() > 0);
		assertTrue(shown, shown.contains("Hall 2, stand 14"));
	}

	@Test
	public void noticesKeptWhileAwayFromTheNewClientComeOnceToTheOldOne() throws Exception {
		// Alice last logged in with the new client (the default), and is away while Bob sends her notices
		ImConnection bob = OldClient.connect(server, "localhost", null, null);
		try {
			bob.login("13800000002", "bob123");
			// An empty title must be refused, with notice returning false, while real titles are
			// taken.
			assertFalse(notice(bob, ""));
			assertTrue(notice(bob, "Inventory on Monday"));
			assertTrue(notice(bob, "Fire drill on Friday"));
		} finally {
			bob.disconnect();
		}
		// The login comes only after all notices are sent, so they are waiting in the server when
		// it happens.
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		Screens.until("both notices among the recent chats", 15000,
				() -> Screens.shows(main, "Inventory on Monday") && Screens.shows(main, "Fire drill on Friday"));
		String shown = ScreenPrinter.print(main);
		// each one unread, once
		for (String title : new String[]{"Inventory on Monday", "Fire drill on Friday"}) {
			List<String> row = Screens.row(main.getWindow().getDecorView(), title);
			// The unread count is the row's last text. A value of "1" means the notice was
			// delivered once and not repeated.
			assertEquals(shown, "1", row.get(row.size() - 1));
		}
	}

	@Test
	public void chatMessagesKeptWhileAwayFromTheNewClientShowInTheChatWithBob() throws Exception {
		ImConnection bob = OldClient.connect(server, "localhost", null, null);
		try {
			bob.login("13800000002", "bob123");
			say(bob, "The samples left today");
			say(bob, "Call me when they arrive");
			say(bob, "Or write to anna.lee@mail.acme.com");
		} finally {
			bob.disconnect();
		}
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		// Taps the recent-chats row that shows the sender's name to open that chat.
		Screens.tap(main.getWindow().getDecorView(), "Bob");
		Activity chat = Screens.next(main);
		Screens.until("both messages in the chat with Bob", 15000, () -> Screens.oldBodies(chat).contains("The samples left today")
				&& Screens.oldBodies(chat).contains("Call me when they arrive"));
		// a chat with a number she has no contact for closes at once
		assertTrue(Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("msgOwn", "10099")).create().get().isFinishing());
		// the address in a message: a tap writes a mail to the whole of it
		Screens.forgetStarted();
		Screens.tap(chat.getWindow().getDecorView(), "Or write to anna.lee@mail.acme.com");
		Intent mail = Screens.takeStarted();
		// A missing intent compares as null instead of throwing, so the assert itself reports it.
		assertEquals("mailto:anna.lee@mail.acme.com", mail == null ? null : mail.getDataString());
	}

	/** Bob sends Alice a notice as the old client's notice screen does; whether the server took it. */
	private static boolean notice(ImConnection bob, String title) throws Exception {
		// Command 255 carries the operation name in string attribute 1 and its JSON arguments in
		// attribute 2. It is addressed to the company peer with an empty user part, and the JSON
		// lists the recipient by id.
		Command create = new Command();
		create.setCommandId(255);
		create.setFrom(new PeerId("10002"));
		create.setTo(new PeerId("", "acme.company"));
		create.setStringAttribute(1, "createNotice");
		create.setStringAttribute(2, new JSONObject().put("title", title).put("content", "All of the sales team")
				.put("users", new JSONArray().put("10001")).toString());
		// OldClient.answers(create) is the filter that picks the reply to this command.
		Command answer = (Command) bob.sendPacketAndWait(create, OldClient.answers(create));
		// The notice counts as taken only when the answer's type is 1 and its JSON has success set
		// to true.
		return answer.getCommandType() == 1 && new JSONObject(answer.getStringAttribute(1)).getBoolean("success");
	}

	private static void say(ImConnection bob, String text) throws Exception {
		// Declared final so the anonymous filter below can read the message's id.
		final Message m = new Message();
		m.setFrom(new PeerId("10002"));
		m.setTo(new PeerId("10001", ""));
		m.setMessageType(0);
		m.setArrivedTime(System.currentTimeMillis());
		m.setMessageBody(text);
		// Waits for the receipt with this message's id, so a late receipt for an earlier message
		// cannot release the wait.
		bob.sendPacketAndWait(m, new PacketFilter() {
			public boolean accept(Packet p) {
				return p instanceof MessageReceipt && ((MessageReceipt) p).getMessageId().equals(m.getId());
			}
		});
		System.out.println("[start] Bob writes \"" + text + "\"");
	}
}
