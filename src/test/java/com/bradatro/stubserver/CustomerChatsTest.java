/*
 * Tests the chats that an inter-company web page starts, on a host that runs no JavaScript.
 * ordersPage reaches the page by the same taps a user makes. After that the test calls the page's
 * JsBridge directly, as the page's script would. remote sends a bridge command, waits for the
 * bridge to load the callback URL, then pops the result kept for it. The bridge's open calls start
 * chat screens, which Screens.next picks up. Texts typed in a chat are read from a raw NewClient
 * session for the staff account, and its replies are written back to the chat's id and component.
 * reopen then follows the chat tab's unread badge. start and stop give each test a fresh stub
 * server and close every session afterwards.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.chat.compchat.InterCompChatActivity;
import com.eltetec.chat.interchat.InterConnectChatActivity;
import com.eltetec.chat.readonlychat.ReadOnlyChatActivity;
import com.eltetec.functions.FunctionItem;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.webapp.JsBridge;
import com.eltetec.widgets.webapp.WebAppActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chats Beta's orders page starts (stubs/server/webapps/beta.company/orders): a customer chat
 * with Beta's staff, a chat between the two companies, and the read-only view of a customer chat,
 * from the new client's functions tab. The host runs no JavaScript, so the test does what the
 * page's script does: it calls the page's bridge (EltetecJSBridge) as the script calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class CustomerChatsTest {

	private EltetecApplication app;
	private StubServer server;
	/**
	 * Passed to every NewClient; stop closes each session in it.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// A fresh stub server for every test, stopped in stop.
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		StubRoute.clear();
		server.stop();
	}

	/** The orders page as a user opens it: the functions tab, Beta's tile, its "Supplier orders". */
	private static WebAppActivity ordersPage(final FragmentActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		// One-element arrays let the anonymous Callable hand the grid and the tile index back out.
		final AdapterView<?>[] grid = new AdapterView<?>[1];
		final int[] tile = {-1};
		assertTrue("no tile of Beta's account", Screens.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The grid is looked up again each round because it may still be missing while the
				// tab builds; a null grid counts as no tile yet.
				grid[0] = (AdapterView<?>) main.findViewById(R.id.drag_grid_view);
				for (int i = 0; grid[0] != null && i < grid[0].getAdapter().getCount(); i++) {
					// When several tiles are flagged by isInterEntApp, the last one wins; -1 means
					// none found so far.
					if (((FunctionItem) grid[0].getAdapter().getItem(i)).isInterEntApp()) {
						tile[0] = i;
					}
				}
				return tile[0] >= 0;
			}
		}));
		// A null view is passed, and the index serves as both position and id.
		grid[0].performItemClick(null, tile[0], tile[0]);
		Dialog functions = Screens.dialog();
		final AdapterView<?> items = (AdapterView<?>) functions.findViewById(R.id.myGrid);
		// The first item of the tile's function list must be the orders entry that the next click
		// opens.
		assertEquals("Supplier orders", ((FunctionItem) items.getAdapter().getItem(0)).getName());
		// the package may still be on its way
		final Activity[] page = new Activity[1];
		assertTrue(Screens.until(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Clicks again on every round until some screen starts, since an early click may
				// start nothing; Screens.next(500) gives null when none has started.
				items.performItemClick(null, 0, 0);
				return (page[0] = Screens.next(500)) != null;
			}
		}));
		return (WebAppActivity) page[0];
	}

	/** The page's bridge. */
	private static JsBridge bridge(WebAppActivity page) {
		// The bridge is read from the shadow WebView under the name the page's script uses.
		return (JsBridge) shadowOf(Screens.webView(page)).getJavascriptInterface("EltetecJSBridge");
	}

	/**
	 * What the page's EltetecApi.remote(command, args, then) does: the bridge's remote call, and
	 * when the bridge calls EltetecApi.callback back, the result it keeps; the "msg" of a result
	 * with state 0, else null.
	 */
	private static JsonElement remote(WebAppActivity page, final String command, JsonObject args) throws Exception {
		// The call is built in the form the script sends: args as a JSON string rather than an
		// object, and the command name reused as the callback id.
		JsonObject call = new JsonObject();
		call.addProperty("command", command);
		call.addProperty("args", args.toString());
		call.addProperty("callbackId", command);
		final JsBridge bridge = bridge(page);
		final WebView web = Screens.webView(page);
		// Resets the last loaded URL so the wait cannot match a callback URL left by an earlier
		// call with the same command.
		web.loadUrl("about:blank");
		bridge.remote(call.toString());
		assertTrue(Screens.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The bridge answers by loading this javascript: URL, which the shadow records as
				// the last one loaded.
				return ("javascript:EltetecApi.callback('" + command + "');").equals(shadowOf(web).getLastLoadedUrl());
			}
		}));
		// The kept result is JSON with state and msg, popped under the callback id the call set.
		JsonObject r = JsonParser.parseString(bridge.popCallbackResultValue(command)).getAsJsonObject();
		return r.get("state").getAsInt() == 0 ? r.get("msg") : null;
	}

	private static JsonObject title(String title) {
		JsonObject args = new JsonObject();
		args.addProperty("title", title);
		return args;
	}

	/** A slip (send with nothing typed), then two messages typed and sent in a chat screen, one after the other. */
	private static void write(Activity chat, String... texts) throws Exception {
		// The first click sends with an empty field; the tests then expect exactly the typed
		// texts, so this send must reach no one.
		chat.findViewById(R.id.activity_chat_send_btn).performClick();
		for (String text : texts) {
			((EditText) chat.findViewById(R.id.activity_chat_msg_et)).setText(text);
			chat.findViewById(R.id.activity_chat_send_btn).performClick();
			// Pauses between sends so that each message goes out before the next is typed.
			Steps.pass(500);
		}
	}

	/** The next chat message Fang gets that is not the chat's first. */
	private static Message next(NewClient fang) throws Exception {
		Message m;
		do {
			m = fang.next(Message.class);
		} while (m.getBusinessType() == 10);
		return m;
	}

	private static Message reply(String chatId, String component, String text) {
		// Always from 10005, to the chat's id on the given component, as a group-chat message
		// stamped with the current time; callers that need another sender reset from afterwards.
		Message m = new Message();
		m.setFrom(new PeerId("10005"));
		m.setTo(new PeerId(chatId, component));
		m.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
		m.setArrivedTime(System.currentTimeMillis());
		m.setMessageBody(text);
		return m;
	}

	private static void shows(final Activity chat, final String text) throws Exception {
		assertTrue(text + " not in " + Screens.bodies(chat), Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				// Screens.bodies lists the message texts on screen, polled for up to 5000.
				return Screens.bodies(chat).contains(text);
			}
		}));
	}

	/** Back pressed on a chat: it finishes, paused and stopped as Android does with a screen left. */
	private static void leave(Activity chat) {
		// Pause and stop are called explicitly so that the chat goes through the callbacks that
		// leaving it runs on a device.
		chat.onBackPressed();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(chat);
	}

	/** The unread count on the chat tab's row of Beta's chats; null when it shows none. */
	private static String badge(View tab) {
		// The first text in the row made only of digits is taken as the count.
		for (String text : Screens.row(tab, "Beta Supplies Ltd.")) {
			if (text.matches("\\d+")) {
				return text;
			}
		}
		return null;
	}

	/**
	 * The chat and the page left, Fang answers once more: the chat tab shows Beta's chats with that answer, counted
	 * alone (what came while the chat was open was read), and opens the chat again from there; once it is read
	 * the row's count is gone.
	 */
	private static void reopen(FragmentActivity main, Activity page, Activity chat, String title, NewClient fang, Message later) throws Exception {
		// The chat is left before the new reply is written, so the reply counts as unread.
		leave(chat);
		page.onBackPressed();
		fang.session.write(later);
		((ViewGroup) main.findViewById(R.id.l1)).getChildAt(0).performClick();
		View tab = main.getWindow().getDecorView();
		// Waits until the row's preview shows the new reply.
		assertTrue(Screens.until(5000, () -> String.valueOf(Screens.row(tab, "Beta Supplies Ltd.")).contains(later.getMessageBody())));
		// Only the reply sent after leaving counts; those that came while the chat was open were
		// read.
		assertEquals("1", badge(tab));
		Activity chats = Screens.openRecent(main, "Beta Supplies Ltd.");
		Screens.tap(chats.getWindow().getDecorView(), title);
		// The chat must reopen as the same screen class it had before.
		Activity again = Screens.next(chats);
		assertEquals(chat.getClass(), again.getClass());
		shows(again, later.getMessageBody());
		leave(again);
		chats.onBackPressed();
		// Leaving the reopened chat marks the reply read, so the row's badge must vanish within
		// 5000.
		assertTrue(String.valueOf(Screens.row(tab, "Beta Supplies Ltd.")), Screens.until(5000, () -> badge(tab) == null));
	}

	@Test
	public void customerChatWithTheSuppliersStaff() throws Exception {
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
		NewClient fang = new NewClient(server, open, "13700000001", "fang123");
		WebAppActivity page = ordersPage(main);

		// "Ask Beta": startCustomChat, then openCustomChat with what it answers
		JsonObject started = remote(page, "startCustomChat", title("Question about orders")).getAsJsonObject();
		assertEquals("cus-chat.c2", started.get("compId").getAsString());
		bridge(page).openCustomChat(started.toString());
		final Activity chat = Screens.next(page);
		assertEquals(InterConnectChatActivity.class, chat.getClass());
		// Nothing is typed until the title is set and the input bar is visible.
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return "Question about orders".equals(((TextView) chat.findViewById(R.id.chat_titlebar_TitleName)).getText().toString())
						&& chat.findViewById(R.id.activity_chat_inputBar).getVisibility() == View.VISIBLE;
			}
		}));

		write(chat, "Can you deliver 200 reams by Monday?", "And ten toner cartridges");
		// The first message to reach the staff client has business type 10, with the title in
		// attribute 200 and c1 in attribute 202; the empty send adds nothing before the two texts.
		Message first = fang.next(Message.class);
		assertEquals(10, first.getBusinessType());
		assertEquals("Question about orders", first.getStringAttribute(200));
		assertEquals("c1", first.getStringAttribute(202));
		for (String text : new String[]{"Can you deliver 200 reams by Monday?", "And ten toner cartridges"}) {
			Message got = next(fang);
			assertEquals(text, got.getMessageBody());
			// Each typed text comes from the chat's id on the cus-chat.c2 component, with 10001 as
			// its sender.
			assertEquals(started.get("id").getAsString(), got.getFrom().getId());
			assertEquals("cus-chat.c2", got.getFrom().getComponentId());
			assertEquals("10001", got.getSender());
		}
		fang.session.write(reply(started.get("id").getAsString(), "cus-chat.c2", "Yes, both by Monday"));
		shows(chat, "Yes, both by Monday");
		reopen(main, page, chat, "Question about orders", fang, reply(started.get("id").getAsString(), "cus-chat.c2", "The invoice follows by mail"));
	}

	@Test
	public void chatBetweenTheTwoCompanies() throws Exception {
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
		NewClient fang = new NewClient(server, open, "13700000001", "fang123");
		WebAppActivity page = ordersPage(main);

		// "Company chat": startCompChat, then openInterCompChat
		JsonObject started = remote(page, "startCompChat", title("Orders of next month")).getAsJsonObject();
		bridge(page).openInterCompChat(started.toString());
		final Activity chat = Screens.next(page);
		assertEquals(InterCompChatActivity.class, chat.getClass());
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return chat.findViewById(R.id.activity_chat_inputBar).getVisibility() == View.VISIBLE;
			}
		}));

		write(chat, "We plan 3000 reams for next month", "Prices as in May?");
		// In the company chat, the opening message comes from the inter-comp-chat component and
		// carries a company name in attribute 203.
		Message first = fang.next(Message.class);
		assertEquals(10, first.getBusinessType());
		assertEquals("inter-comp-chat.beta.company", first.getFrom().getComponentId());
		assertEquals("Acme Trading Co.", first.getStringAttribute(203));
		for (String text : new String[]{"We plan 3000 reams for next month", "Prices as in May?"}) {
			Message got = next(fang);
			assertEquals(text, got.getMessageBody());
			assertEquals("inter-comp-chat.beta.company", got.getFrom().getComponentId());
		}
		fang.session.write(reply(started.get("id").getAsString(), "inter-comp-chat.beta.company", "Yes, May prices hold"));
		shows(chat, "Yes, May prices hold");
		reopen(main, page, chat, "Orders of next month", fang, reply(started.get("id").getAsString(), "inter-comp-chat.beta.company", "Delivery on the 3rd"));
	}

	@Test
	public void customerChatIsOpenedForReadingByAColleague() throws Exception {
		// Alice asks Beta from her client (as the page does), Fang answers
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient fang = new NewClient(server, open, "13700000001", "fang123");
		// Sent straight to the beta.company component as the page's bridge sends it; the bind
		// extension at key 7 asks for account c2, the account in the chat component cus-chat.c2
		// used below.
		Command start = NewClient.command("10001", "beta.company", 255);
		start.setStringAttribute(1, "ext.startCustomChat");
		start.setStringAttribute(2, title("Question about orders").toString());
		InterEntSessionBindExtension bind = new InterEntSessionBindExtension();
		bind.setRequestedAccountId("c2");
		start.getExtensions().addExtension(7, bind);
		// The new chat's id is read from the reply's messages object.
		String id = JsonParser.parseString(alice.ask(start).getStringAttribute(1)).getAsJsonObject()
				.getAsJsonObject("messages").get("id").getAsString();
		Message ask = reply(id, "cus-chat.c2", "Can you deliver 200 reams by Monday?");
		// reply sets 10005 as the sender, so from is reset to make the question come from 10001.
		ask.setFrom(new PeerId("10001"));
		alice.session.write(ask);
		// next skips the business type 10 message here as well.
		assertEquals("Can you deliver 200 reams by Monday?", next(fang).getMessageBody());
		fang.session.write(reply(id, "cus-chat.c2", "Yes, by Monday"));
		assertEquals("Yes, by Monday", next(alice).getMessageBody());

		// Bob, her colleague, opens it from the page's list of customer chats
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000002", "bob123");
		WebAppActivity page = ordersPage(main);
		JsonArray chats = remote(page, "findCustomChats", new JsonObject()).getAsJsonArray();
		// Exactly one chat is listed: the one just started.
		assertEquals(1, chats.size());
		// a slip: a chat that is not there opens nothing
		bridge(page).openReadOnlyCustomChat("{\"id\":\"no-such-chat\",\"compId\":\"cus-chat.c2\"}");
		// An unknown id must start no screen within the wait.
		assertNull(Screens.next(1000));
		bridge(page).openReadOnlyCustomChat(chats.get(0).toString());
		final Activity chat = Screens.next(page);
		assertEquals(ReadOnlyChatActivity.class, chat.getClass());
		shows(chat, "Can you deliver 200 reams by Monday?");
		shows(chat, "Yes, by Monday");
		// The title shown is the one the chat was started with over the raw session.
		assertEquals("Question about orders", ((TextView) chat.findViewById(R.id.chat_titlebar_TitleName)).getText().toString());
	}
}
