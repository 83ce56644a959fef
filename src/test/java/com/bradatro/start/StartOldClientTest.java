/*
 * Runs the old client from WelcomeActivity through LoginActivity against a stub server with IM on
 * port 8900 and HTTP through the JVM's proxy properties. It checks the main screen's recent chats,
 * contacts and function grid against the store, and the connection bar as the server drops and
 * comes back. It also checks group creation and removal sent by a second IM connection, and the
 * login screen's refusal toasts. Steps does the host's part: startToLogin resets the services'
 * single instances, binds and starts the connection service and follows the launcher to the login
 * screen, and stopOldClient logs out and clears the proxy properties. The main looper only moves
 * through Steps.run and waitForNext, in 20 ms slices of wall time.
 */
package com.bradatro.start;

import static com.bradatro.stubserver.OldClient.answers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bradatro.start.Steps.run;
import static com.bradatro.start.Steps.startToLogin;
import static com.bradatro.start.Steps.toast;
import static com.bradatro.start.Steps.typeAndPress;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.LoginActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.WelcomeActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.model.AppInfo;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.StubServer;
import com.bradatro.stubserver.Store;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/**
 * Starts the old client as a user would: the stub server in-process (its v1 IM port 8900, where
 * the client's own im.example:8900 reaches it through the JVM hosts file), then the launcher
 * WelcomeActivity with the manifest's Application, then LoginActivity, where the login and password
 * (-Dlogin, -Dpassword) are typed into its own fields and its own button is pressed. Each screen is
 * printed. Only the host's part is done here: starting and binding the service the Application asks
 * for, starting the Activities the code asks for, and running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOldClientTest {

	/**
	 * Defaults apply when -Dlogin or -Dpassword is unset; the id must be in the store, as
	 * findUser's result is used below.
	 */
	private static final String LOGIN = System.getProperty("login", "13800000001");
	private static final String PASSWORD = System.getProperty("password", "alice123");

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// oldClientServer may wait up to about a minute for port 8900 to come free.
		server = Steps.oldClientServer();
	}

	@After
	public void stopServer() throws Exception {
		// Besides stopping the server, this logs out the client's connection and clears the proxy
		// properties, so the next test in this JVM starts without them.
		Steps.stopOldClient(server);
	}

	@Test
	public void logsInAndOpensTheMainScreenWithServerData() throws Exception {
		LoginActivity login = startToLogin();
		// typeAndPress returns the intent the login screen started, not a screen; the test builds
		// the main screen from it.
		Intent next = typeAndPress(login, LOGIN, PASSWORD);
		assertNotNull("login opened no screen", next);
		assertEquals(ImFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes itself once it has opened the main screen.
		assertTrue(login.isFinishing());

		// visible() also shows the screen's window, as the device would, before the views are
		// clicked and touched.
		ImFragmentActivity main = Robolectric.buildActivity(ImFragmentActivity.class, next).setup().visible().get();
		run(1000);
		ScreenPrinter.print(main);
		assertNull("the screens draw their own title bar", main.getActionBar());
		ListView chats = (ListView) main.findViewById(R.id.activity_recent_listView);
		// The recent list must already hold chats after the 1 s run, before any tab is touched.
		assertTrue(chats.getAdapter().getCount() > 0);

		// the contacts tab, pulled down as a user does to fetch the contacts from the server
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_title);
		// TAB_CONTACT is used as the child index of the tab bar, so the tab views' order must
		// match these constants.
		tabs.getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
		run(500);
		System.out.println("pulling the contacts list down");
		Steps.pullDown(main.findViewById(R.id.refreshable_view));
		// 3 s for the fetch that the pull started to come back and fill the list.
		run(3000);
		// Any toast the refresh showed is printed for the log.
		toast();
		ScreenPrinter.print(main);
		// the list holds every contact the server has for this user
		Store.User me = server.store.findUser(LOGIN);
		// TreeSets make the comparison ignore order and list the ids sorted in a failure message.
		Set<String> expected = new TreeSet<String>();
		for (Store.User u : server.store.contactsOf(me)) {
			expected.add(u.id);
		}
		Set<String> listed = new TreeSet<String>();
		ListAdapter contacts = ((ListView) main.findViewById(R.id.activity_roster_expandableListView)).getAdapter();
		for (int i = 0; i < contacts.getCount(); i++) {
			// Null items are skipped, so only entries carrying a colleague are compared.
			if (contacts.getItem(i) != null) {
				listed.add(((ImUnifyColleague) contacts.getItem(i)).getImNumber());
			}
		}
		// Exact equality: no contact the server has may be missing, and none may be extra.
		assertEquals(expected, listed);

		// the function tab
		tabs.getChildAt(ImFragmentActivity.TAB_FUNCTION).performClick();
		run(1000);
		ScreenPrinter.print(main);
		// the grid holds every tile of xml/apps.xml that the server grants this user
		Set<String> tiles = new TreeSet<String>();
		ListAdapter grid = ((GridView) main.findViewById(R.id.myGrid)).getAdapter();
		for (int i = 0; i < grid.getCount(); i++) {
			tiles.add(((AppInfo) grid.getItem(i)).getId());
		}
		XmlResourceParser apps = main.getResources().getXml(R.xml.apps);
		for (int e = apps.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = apps.next()) {
			// Only start tags that carry an id attribute are checked.
			String id = e == XmlResourceParser.START_TAG ? apps.getAttributeValue(null, "id") : null;
			if (id != null) {
				// Checked both ways: a granted id must be a tile, and an id not granted must not
				// be.
				assertEquals(id + " in " + tiles, me.functions.contains(id), tiles.contains(id));
			}
		}
	}

	@Test
	public void serverDropShowsTheConnectionBarOnTheChatsTabUntilItIsBack() throws Exception {
		Intent next = typeAndPress(startToLogin(), LOGIN, PASSWORD);
		ImFragmentActivity main = Robolectric.buildActivity(ImFragmentActivity.class, next).setup().visible().get();
		run(1000);
		View bar = main.findViewById(R.id.recent_notify_view);
		// Hidden while the client is connected.
		assertEquals(View.GONE, bar.getVisibility());

		System.out.println("the server drops");
		// Both IM servers are closed, so neither protocol is left for the client to reach.
		server.v1.close();
		server.v4.close();
		// Polled in 100 ms runs of the looper for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; bar.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
			run(100);
		}
		ScreenPrinter.print(main);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar's text is compared exactly.
		assertEquals("未连接到服务器！", ((TextView) main.findViewById(R.id.recent_top_notif_txt)).getText().toString());

		// back up: the client's own retry (every 15 s) reconnects and the bar goes
		server.startIm(0, 0, 8900, 30, null);
		// 30 s leaves room for two of the client's retry rounds before giving up.
		for (long end = System.currentTimeMillis() + 30000; bar.getVisibility() != View.GONE && System.currentTimeMillis() < end;) {
			run(100);
		}
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void groupAWorkmateCreatesAndRemovesReachesTheOldClient() throws Exception {
		// The main screen is not built; what is checked is the group service's data, which the
		// connection keeps updating without it.
		typeAndPress(startToLogin(), LOGIN, PASSWORD);
		// The second user's connection goes straight to localhost rather than through the hosts
		// file name.
		ImConnection bob = OldClient.connect(server, "localhost", null, null);
		bob.login("13800000002", "bob123");
		Command create = new Command();
		create.setCommandId(202);
		create.setFrom(new PeerId("10002"));
		create.setTo(new PeerId(""));
		create.setByteArrayAttribute(1, OldClient.encodedNewGroup("Supplier visit", server.store.findUser(LOGIN).id));
		// The group's id is read from attribute 1 of the reply that answers the create command.
		String id = ((Command) bob.sendPacketAndWait(create, answers(create))).getStringAttribute(1);
		GroupService groups = GroupService.newGroupService(RuntimeEnvironment.getApplication());
		// Up to 5 s for the group to reach the old client's group service.
		for (long end = System.currentTimeMillis() + 5000; groups.getGroup(id) == null && System.currentTimeMillis() < end;) {
			run(100);
		}
		assertEquals("Supplier visit", groups.getGroup(id).getName());

		Command remove = new Command();
		remove.setCommandId(212);
		remove.setFrom(new PeerId("10002"));
		remove.setTo(new PeerId(""));
		remove.setStringAttribute(1, id);
		bob.sendPacketAndWait(remove, answers(remove));
		// Removal leaves the group known but unavailable, so getGroup(id) stays non-null while the
		// loop polls.
		for (long end = System.currentTimeMillis() + 5000; groups.getGroup(id).isAvailable() && System.currentTimeMillis() < end;) {
			run(100);
		}
		assertFalse(groups.getGroup(id).isAvailable());
		bob.logout();
	}

	@Test
	public void wrongPasswordShowsTheCodesMessageAndStaysOnLogin() throws Exception {
		LoginActivity login = startToLogin();
		Intent next = typeAndPress(login, LOGIN, PASSWORD + "-wrong");
		// Null means the wait ended on the new toast, with no screen started.
		assertNull(next);
		assertEquals("用户或密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyLoginIsRefused() throws Exception {
		LoginActivity login = startToLogin();
		// An empty login is refused by the screen itself, with its own toast text.
		Intent next = typeAndPress(login, "", PASSWORD);
		assertNull(next);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
