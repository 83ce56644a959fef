/*
 * Runs the new client from its launcher against the in-process stub server, logging in with an id
 * and password from system properties, and checks the main screen against the server's data. The
 * main test has an old-client IM connection leave two messages before login and send a third after
 * it. It then checks the tab pages showTabs prints, the chat that shows all three, and the
 * receipts the sender hears at his next connection. For a user with a company it also checks the
 * granted function tiles and the colleagues. Two short tests check the toasts for a wrong password
 * and for an unknown id.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bradatro.start.Steps.pass;
import static com.bradatro.start.Steps.typeAndGo;
import static com.bradatro.start.Steps.typeLoginId;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.login.LoginIdActivity;
import com.eltetec.functions.login.LoginPwdActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.CompMainActivity;
import com.eltetec.widgets.activitys.PersonalMainActivity;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Starts the new client as a user would: the stub server in this JVM, then the launcher
 * LoginIdActivity under the real Application; the login id and password (-Dlogin, -Dpassword) are
 * typed into the screens' own fields and their own buttons pressed; every screen is printed.
 * The host only types, presses and starts the Activity each screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class StartNewClientTest {

	/**
	 * Defaults apply when -Dlogin or -Dpassword is unset; the id must be a user in the store,
	 * since findUser's result is dereferenced at once.
	 */
	private static final String LOGIN = System.getProperty("login", "13800000001");
	private static final String PASSWORD = System.getProperty("password", "alice123");

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// The ports are printed so a run's log shows which server the client reached.
		System.out.println("[start] stub server: https " + server.https.getAddress().getPort() + ", im v4 "
				+ server.v4.getPort() + "; login " + LOGIN);
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void loginFromLauncherShowsMainScreenWithServerData() throws Exception {
		// acquaintance must find a contact or colleague of this user, or write fails on a null
		// sender.
		Store.User user = server.store.findUser(LOGIN);
		// two messages wait for him: his first login here brings his contacts before them
		Store.User from = acquaintance(user);
		String[] waiting = {"Are you in today?", "The samples have come"};
		// Written before login, so the two messages wait on the server and must reach the client
		// after his contacts arrive.
		write(from, user, waiting);
		Activity pwd = typeLoginId(app, LOGIN);
		assertNotNull("no password screen; toast: " + ShadowToast.getTextOfLatestToast(), pwd);
		assertEquals(LoginPwdActivity.class, pwd.getClass());
		Activity main = typeAndGo(pwd, R.id.syrenia_login_pwd, PASSWORD);
		assertNotNull("no main screen after login; toast: " + ShadowToast.getTextOfLatestToast(), main);
		// Which main screen opens depends only on whether the store gives the user a company.
		assertEquals(user.company != null ? CompMainActivity.class : PersonalMainActivity.class, main.getClass());
		// 300 steps of 10 ms let about 3 s pass on both the wall clock and the looper's clock, for
		// what the login loads in the background.
		for (int i = 0; i < 300; i++) {
			pass(10);
		}
		// This message is written once the main screen is up, so it must reach the client live
		// rather than as a waiting one.
		String written = "Hello " + user.nickName + ", " + from.nickName + " here";
		write(from, user, written);
		String shown = showTabs((FragmentActivity) main);
		// The whole printed text is the assert's message, so a failure shows what the pages held.
		assertTrue(shown, shown.contains(user.name) || shown.contains(user.nickName));
		assertTrue("the message from the server is not among the recent chats", shown.contains(written));
		((ViewGroup) main.findViewById(R.id.l1)).getChildAt(0).performClick();
		// The click on tab l1 just above returns to the first tab, since showTabs ends on the
		// fourth; the recent chat is opened by the sender's nick name.
		Activity chat = Screens.openRecent(main, from.nickName);
		// containsAll ignores order, so this checks that all three arrived, not in which order
		// they are shown.
		Screens.until("the waiting messages and the one after them in the chat", 15000,
				() -> Screens.bodies(chat).containsAll(Arrays.asList(waiting[0], waiting[1], written)));
		// at his next login he hears that the waiting ones were delivered
		List<Packet> heard = new CopyOnWriteArrayList<Packet>();
		// heard is read by the polling lambda while packets may be added to it; the copy-on-write
		// list keeps that stream from throwing a ConcurrentModificationException.
		ImConnection c = OldClient.connect(server, "im.example", heard, null);
		c.login(from.loginId, from.password);
		c.readyToReceiveMessages();
		// At least one receipt with way 2 per waiting message is needed; receipts of other ways
		// are not counted.
		Screens.until("his receipts for the waiting messages", 15000, () -> heard.stream()
				.filter(p -> p instanceof MessageReceipt && ((MessageReceipt) p).getWay() == 2).count() >= waiting.length);
		c.disconnect();
		if (user.company != null) {
			// the tiles of xml/functions.xml for the functions the server grants him, and his colleagues
			int granted = 0;
			// The XML pull parser is walked event by event until END_DOCUMENT, looking only at
			// start tags.
			XmlResourceParser xml = app.getResources().getXml(R.xml.functions);
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				// A tile counts only if the user's functions hold its id and the printed pages
				// hold its name in the form "row: " plus name plus a newline.
				if (e == XmlPullParser.START_TAG && user.functions.contains(xml.getAttributeValue(null, "id"))
						&& shown.contains("row: " + xml.getAttributeValue(null, "name") + "\n")) {
					granted++;
				}
			}
			// At least one granted tile must be shown, not every one.
			assertTrue(shown, granted > 0);
			for (Store.User u : server.store.users.values()) {
				// Every other NORMAL user of the same company must appear by name; users in other
				// states are not required.
				if (u != user && user.company.equals(u.company) && "NORMAL".equals(u.state)) {
					assertTrue(shown, shown.contains(u.name));
				}
			}
		}
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Activity pwd = typeLoginId(app, "13800000001");
		Activity next = typeAndGo(pwd, R.id.syrenia_login_pwd, "not-her-password");
		// A null next means typeAndGo's wait ended on the toast with no new screen.
		assertEquals(null, next);
		assertFalse(pwd.isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownIdShowsItsMessage() throws Exception {
		// An unknown id never reaches the password screen, so there is nothing to type a password
		// into.
		Activity next = typeLoginId(app, "13899999999");
		assertEquals(null, next);
		assertEquals("用户名不存在", ShadowToast.getTextOfLatestToast());
	}

	/** A contact (or else a colleague) of the user. */
	private Store.User acquaintance(Store.User user) {
		// The first contact id is looked up in the store; when the user has no contacts, the loop
		// picks a colleague instead.
		Store.User from = user.contacts.isEmpty() ? null : server.store.users.get(user.contacts.get(0));
		for (Store.User u : server.store.users.values()) {
			// Once from is set the condition stays false, so the first colleague found is kept;
			// null is returned when there is neither contact nor colleague.
			if (from == null && u != user && u.company != null && u.company.equals(user.company)) {
				from = u;
			}
		}
		return from;
	}

	/** He writes to the user from the old client, through the server. */
	private void write(Store.User from, Store.User user, String... texts) throws Exception {
		// Each call opens its own connection, and the finally block disconnects it even when a
		// send fails.
		ImConnection c = OldClient.connect(server, "im.example", null, null);
		try {
			c.login(from.loginId, from.password);
			for (String text : texts) {
				final Message m = new Message();
				m.setFrom(new PeerId(from.id));
				m.setTo(new PeerId(user.id, ""));
				m.setMessageType(0);
				m.setArrivedTime(System.currentTimeMillis());
				m.setMessageBody(text);
				// The wait ends on the receipt whose message id matches, so each text is
				// acknowledged before the next is sent and before write returns.
				c.sendPacketAndWait(m, new PacketFilter() {
					public boolean accept(Packet p) {
						return p instanceof MessageReceipt && ((MessageReceipt) p).getMessageId().equals(m.getId());
					}
				});
				System.out.println("[start] " + from.nickName + " writes to " + user.nickName + ": \"" + text + "\"");
			}
		} finally {
			c.disconnect();
		}
	}

	/** Prints a dialog the main screen shows, then opens each tab by its own tab button and prints the page it shows. */
	private String showTabs(FragmentActivity main) throws Exception {
		StringBuilder shown = new StringBuilder();
		// 100 steps of 10 ms let about 1 s pass for a dialog to come up before looking.
		for (int i = 0; i < 100; i++) {
			pass(10);
		}
		// The latest dialog may be an earlier one, so it is printed only while it still shows.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			shown.append(ScreenPrinter.print("dialog " + d.getClass().getName(), d.getWindow().getDecorView()));
		}
		// The tabs are opened in this order, so the screen is left on the fourth.
		int[] tabs = {R.id.l1, R.id.l2, R.id.l3, R.id.l4};
		for (int t = 0; t < tabs.length; t++) {
			((ViewGroup) main.findViewById(tabs[t])).getChildAt(0).performClick();
			// About 0.5 s per tab for its page to load before it is printed.
			for (int i = 0; i < 50; i++) {
				pass(10);
			}
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only fragments marked visible that have a view are printed, so pages created but
				// not shown on this tab are skipped.
				if (f.getUserVisibleHint() && f.getView() != null) {
					shown.append(ScreenPrinter.print(main.getClass().getSimpleName() + " tab " + (t + 1) + ": "
							+ f.getClass().getSimpleName(), f.getView()));
				}
			}
		}
		return shown.toString();
	}
}
