/*
 * Robolectric tests that log a new-client user in through the stub server, wait for the orders web
 * app to download, and open the function tab before each test. Most tests open the orders page
 * from the linked company's tile and call the JsBridge registered on its WebView directly,
 * standing in for the page's script. They then check the javascript: URL the bridge loads back and
 * the value popped for that callback. Picker screens are chained with Screens.askedForResult,
 * start and giveBack, so each result travels back to the screen that asked for it. The
 * notifications test pushes hand-built Notification packets through the server's store and reads
 * the printed function tab.
 */
package com.bradatro.stubserver;

import static com.bradatro.start.Steps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradatro.start.Screens;
import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Steps;
import com.eltetec.entity.SingleOutgoingFileTransferProperties;
import com.eltetec.entity.WebAppId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.webapp.JsBridge;
import com.eltetec.widgets.webapp.WebAppActivity;
import com.eltetec.widgets.webapp.WebAppFragment;
import com.eltetec.widgets.webapp.WebTabView;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.syrenia.im.protocol.v2.packets.v3.NotificationInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The web apps of the new client's function tab, after Alice's login: the linked company's
 * "Supplier orders" page asks for users to pick (its script's selectUsers) and sends a large photo
 * (its sendFile), and the server's web-app notifications (105 update, 106 delete, 107
 * inter-enterprise accounts, 108 permissions) change what the tab offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class WebAppJobsTest {

	/**
	 * The app whose download login waits for, and whose installed root the notifications test
	 * reads its page from.
	 */
	private static final WebAppId ORDERS = new WebAppId("beta.company", "orders");
	private static final String BETA = "Beta Supplies Ltd.";

	/**
	 * Set by login before every test; stop stops it after every test.
	 */
	private StubServer server;
	private EltetecApplication app;
	private Activity main;

	@Before
	public void login() throws Exception {
		// The stub server and the logged-in main screen must both exist before the polling below
		// can observe the web-app service.
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		main = Steps.newClientMain(app, "13800000001", "alice123");
		assertNotNull(main);
		// Polls every 50 ms for up to 20 s until the inter-enterprise accounts are known and the
		// orders app is no longer downloading; only the download state is asserted after the loop,
		// so a timeout shows up as that failure.
		for (long end = System.currentTimeMillis() + 20000; (app.getWebAppService().getProdInterEntAccounts() == null
				|| app.getWebAppService().appDownloading(ORDERS)) && System.currentTimeMillis() < end;) {
			pass(50);
		}
		assertFalse("the web app was not downloaded", app.getWebAppService().appDownloading(ORDERS));
		// the function tab
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		// Gives the tab time to lay out its tiles before a test taps one by its text.
		pass(500);
	}

	@After
	public void stop() throws Exception {
		// Resets the shared stub routes before stopping this test's server, so the next login
		// starts without them.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void usersPickedForThePageReachItsScriptAsAnArray() throws Exception {
		// Tapping the company's tile opens a dialog of its functions, and choosing one starts the
		// web-app screen that Screens.next returns.
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		Activity web = Screens.next(main);
		pass(500);
		WebView view = Screens.webView(web);
		// The bridge is looked up under the name the page's script uses, so each call on it acts
		// as that script would.
		JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("EltetecJSBridge");
		System.out.println("[page] EltetecJSBridge.selectUsers");
		// An empty users list preselects nobody; the callbackId names both the javascript:
		// callback and the key its result is popped by.
		bridge.selectUsers("{\"users\":[],\"callbackId\":\"assignees\"}");
		pass(200);

		// the picker: Dave from Service; in Sales Alice checked by mistake and unchecked; Bob from North Sales
		Activity picker = Screens.start(Screens.askedForResult(web).intent);
		Activity service = open(picker, "Service");
		// his row: checkbox, picture, name and department on one line
		View people = list(service);
		// The rows fill in asynchronously, so the layout is awaited before the person's TextView
		// is searched for.
		Screens.until("Service's rows laid out", 5000, () -> ((ViewGroup) people).getChildCount() > 0);
		View dave = Screens.all(people).stream().filter(v -> v instanceof TextView && "Dave Sun".equals(((TextView) v).getText().toString())).findFirst().get();
		Screens.seen(dave);
		View box = ((View) dave.getParent()).findViewById(com.bradatro.oa.R.id.item__ckbox);
		// The checkbox and the name are on one line when their vertical spans overlap: each top
		// must lie above the other's bottom.
		assertTrue(box.getTop() < dave.getBottom() && dave.getTop() < box.getBottom());
		Screens.tap(list(service), "Dave Sun");
		// The back image returns to the top picker with the selection kept, which giveBack
		// delivers as the activity result.
		service.findViewById(R.id.syrenia_topview_backimg).performClick();
		Screens.giveBack(picker, service);
		Activity sales = open(picker, "Sales");
		Screens.tap(list(sales), "Alice Wang");
		// A second tap unchecks the same person, so that person must not appear among the ids
		// below.
		Screens.tap(list(sales), "Alice Wang");
		Activity north = open(sales, "North Sales");
		Screens.tap(list(north), "Bob Li");
		// OK on the deepest level closes the whole chain: each giveBack passes the result up, and
		// the top picker finishes by itself.
		north.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.giveBack(sales, north);
		Screens.giveBack(picker, sales);
		assertTrue("the picker did not close", picker.isFinishing());
		Screens.giveBack(web, picker);
		pass(200);

		// The bridge signals the page by loading a javascript: URL that only names the callback;
		// the data is fetched separately below.
		assertEquals("javascript:EltetecApi.callback('assignees');", shadowOf(view).getLastLoadedUrl());
		// what the page's callback reads
		JSONObject result = new JSONObject(bridge.popCallbackResultValue("assignees"));
		System.out.println("[page] callback result " + result);
		assertEquals(1, result.getInt("state"));
		JSONArray ids = result.getJSONArray("result");
		assertEquals(2, ids.length());
		// Exactly two ids remain after the toggle, and each is a quoted string inside the JSON
		// array.
		assertTrue(ids.toString(), ids.toString().contains("\"10002\"") && ids.toString().contains("\"10004\""));
		// a menu the page opens (its script's openMenuDialog): each cell its own word and callback
		bridge.openMenuDialog("{\"menus\":[{\"text\":\"Approve\",\"callbackId\":\"approve\"},{\"text\":\"Reject\",\"callbackId\":\"reject\"}]}");
		// Each menu cell answers with its own callbackId, so tapping Reject must call back reject
		// and not approve.
		Screens.tapInDialog("Reject");
		assertEquals("javascript:EltetecApi.callback('reject');", shadowOf(view).getLastLoadedUrl());

		// a tab the page sets up (its script's setTabs): its page picks Dave, then takes a photo
		bridge.setTabs("[{\"id\":\"mine\",\"title\":\"Mine\",\"url\":\"index.html\"},{\"id\":\"all\",\"title\":\"All\",\"url\":\"index.html\"}]");
		pass(500);
		// the tabs share the bar
		Screens.seen(Screens.find(web.findViewById(R.id.id_tabview), "All"));
		// Fragment 0 is the first tab; it has its own WebView and bridge, and the picker result
		// must reach that WebView and not the top one.
		WebAppFragment tab = ((WebTabView) web.findViewById(R.id.id_tabview)).getTabFragment(0);
		JsBridge tabBridge = (JsBridge) shadowOf(tab.getWebView()).getJavascriptInterface("EltetecJSBridge");
		tabBridge.selectUsers("{\"users\":[],\"callbackId\":\"mine\"}");
		picker = Screens.start(Screens.askedForResult(web).intent);
		service = open(picker, "Service");
		Screens.tap(list(service), "Dave Sun");
		// OK is pressed on the first level here, so only one giveBack is needed before the picker
		// returns to the web screen.
		service.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.giveBack(picker, service);
		Screens.giveBack(web, picker);
		assertEquals("javascript:EltetecApi.callback('mine');", shadowOf(tab.getWebView()).getLastLoadedUrl());
		// Only the one person picked this time is in the array.
		assertEquals("[\"10004\"]", new JSONObject(tabBridge.popCallbackResultValue("mine")).getJSONArray("result").toString());
		tabBridge.capture("{\"callbackId\":\"photo\"}");
		// Screens.camera answers the capture request on the web screen, and the bridge then
		// reports the saved file's path under the photo callback.
		Screens.camera(web, true);
		JSONObject photo = new JSONObject(tabBridge.popCallbackResultValue("photo"));
		System.out.println("[tab] callback result " + photo);
		assertEquals(1, photo.getInt("state"));
		assertTrue(new File(photo.getJSONObject("result").getString("fullPath")).length() > 0);
	}

	@Test
	public void aLargePhotoThePageSendsGoesWithTheSizeOfWhatIsSent() throws Exception {
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		Activity web = Screens.next(main);
		pass(500);
		JsBridge bridge = (JsBridge) shadowOf(Screens.webView(web)).getJavascriptInterface("EltetecJSBridge");
		// a photo of more than 100 KB, which the bridge makes smaller before it goes
		BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		File photo = new File(app.getCacheDir(), "receipt.jpg");
		ImageIO.write(image, "jpg", photo);
		long size = photo.length();
		assertTrue(size > 100000);
		// sendFile returns the id under which the outgoing transfer is stored; the args carry the
		// original size as fileSize.
		String bid = bridge.sendFile(new JSONObject().put("file", photo.getPath()).put("command", "uploadReceipt")
				.put("args", new JSONObject().put("mimeType", "image/jpeg").put("fileSize", size).toString()).toString());
		SingleOutgoingFileTransferProperties sent = app.getEntityManager().get(SingleOutgoingFileTransferProperties.class, bid);
		// The stored transfer is smaller than the original, its args' fileSize was rewritten to
		// the size actually sent, and the photo on disk keeps its original length.
		assertTrue(sent.getFileSize() < size);
		assertEquals(sent.getFileSize().longValue(), new JSONObject(sent.getArgs()).getLong("fileSize"));
		assertEquals(size, photo.length());
	}

	@Test
	public void aTabThePageHidesTakesItsPageAwayAndEachTabLeftShowsItsOwn() throws Exception {
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		Activity web = Screens.next(main);
		pass(500);
		JsBridge bridge = (JsBridge) shadowOf(Screens.webView(web)).getJavascriptInterface("EltetecJSBridge");
		// Three tabs are set up so that hiding the first one leaves two, each of which must still
		// show its own WebView.
		bridge.setTabs("[{\"id\":\"one\",\"title\":\"One\",\"url\":\"index.html\"},{\"id\":\"two\",\"title\":\"Two\",\"url\":\"index.html\"},"
				+ "{\"id\":\"three\",\"title\":\"Three\",\"url\":\"index.html\"}]");
		pass(500);
		WebTabView tabs = (WebTabView) web.findViewById(R.id.id_tabview);
		ViewPager pager = (ViewPager) web.findViewById(R.id.viewpager);
		WebAppFragment two = tabs.getTabFragment(1);
		WebAppFragment three = tabs.getTabFragment(2);
		// The first tab is the current page when it is hidden.
		Screens.page(pager, 0);
		bridge.setTabHidden("one", true);
		pass(300);
		Screens.tap(tabs, "Three");
		// After the tab bar changes, the view on the pager's current page must hold the tapped
		// tab's WebView.
		assertTrue(Screens.all(Screens.page(pager, pager.getCurrentItem())).contains(three.getWebView()));
		Screens.tap(tabs, "Two");
		assertTrue(Screens.all(Screens.page(pager, pager.getCurrentItem())).contains(two.getWebView()));
	}

	@Test
	public void aWebAppWithTabsOutlivesATurnOfTheScreen() throws Exception {
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		// The activity is rebuilt from the intent that main started, through a Robolectric
		// controller, so that recreate can run a configuration change on it.
		ActivityController<WebAppActivity> web = Robolectric.buildActivity(WebAppActivity.class, Screens.next(main).getIntent()).setup().visible();
		pass(500);
		JsBridge bridge = (JsBridge) shadowOf(Screens.webView(web.get())).getJavascriptInterface("EltetecJSBridge");
		bridge.setTabs("[{\"id\":\"mine\",\"title\":\"Mine\",\"url\":\"index.html\"},{\"id\":\"all\",\"title\":\"All\",\"url\":\"index.html\"}]");
		pass(500);
		Screens.page((ViewPager) web.get().findViewById(R.id.viewpager), 0);
		web.recreate();
		pass(500);
		// After recreation the WebView found on the new screen has loaded a page that ends in
		// index.html.
		assertTrue(shadowOf(Screens.webView(web.get())).getLastLoadedUrl().endsWith("index.html"));
	}

	@Test
	public void tabsThePageSetsAgainShowTheirOwnPages() throws Exception {
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		Activity web = Screens.next(main);
		pass(500);
		JsBridge bridge = (JsBridge) shadowOf(Screens.webView(web)).getJavascriptInterface("EltetecJSBridge");
		bridge.setTabs("[{\"id\":\"mine\",\"title\":\"Mine\",\"url\":\"index.html\"}]");
		pass(500);
		// The second setTabs replaces the first, so tab 0 is now All, and page 0 must show its
		// WebView.
		bridge.setTabs("[{\"id\":\"all\",\"title\":\"All\",\"url\":\"index.html\"}]");
		pass(500);
		WebAppFragment all = ((WebTabView) web.findViewById(R.id.id_tabview)).getTabFragment(0);
		assertTrue(Screens.all(Screens.page((ViewPager) web.findViewById(R.id.viewpager), 0)).contains(all.getWebView()));
	}

	private static android.widget.AdapterView<?> list(Activity picker) {
		// Each picker level shows its rows in this list, which is what Screens.tap searches by
		// text.
		return (android.widget.AdapterView<?>) picker.findViewById(R.id.listView);
	}

	/** Taps an org row of the picker, which opens the picker of that org. */
	private static Activity open(Activity picker, String org) throws Exception {
		Screens.tap(list(picker), org);
		// Tapping an org row asks for a result, so the next level is started from that request, as
		// the top picker was.
		return Screens.start(Screens.askedForResult(picker).intent);
	}

	@Test
	public void webAppNotificationsChangeTheFunctionTab() throws Exception {
		// The user's store record gives the id that every pushed notification is addressed to.
		Store.User alice = server.store.findUser("13800000001");
		assertTrue(Screens.printed(main, BETA).contains(BETA));

		// 105: version 2 of the orders app published with its page changed: the client fetches it, and the page shows it
		File v2 = new File(app.getCacheDir(), "orders-2");
		v2.mkdirs();
		java.nio.file.Files.write(new File(v2, "index.html").toPath(), "<h3>Supplier orders, 2nd edition</h3>".getBytes("UTF-8"));
		// Publishing version 2 makes the server notify the client, which fetches and unpacks the
		// new package.
		server.accounts.publish(server.store.webApps.get(0), 2, v2);
		File page = new File(app.getWebAppService().getProdAppRoot(ORDERS), "index.html");
		// Polls every 50 ms for up to 20 s; read returns an empty string until the file exists, so
		// the loop can start before the download.
		for (long end = System.currentTimeMillis() + 20000; !read(page).contains("2nd edition") && System.currentTimeMillis() < end;) {
			pass(50);
		}
		Screens.tap(main.getWindow().getDecorView(), BETA);
		Screens.tapInDialog("Supplier orders");
		WebView view = Screens.webView(Screens.next(main));
		// The page's content comes from the client's WebViewClient intercepting the loaded URL, so
		// the check reads what the view would be served.
		WebResourceResponse shown = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, shadowOf(view).getLastLoadedUrl());
		assertTrue(read(shown.getData()).contains("2nd edition"));

		// 108: Alice's permissions to Beta's functions taken away, then given back
		Notification none = notification(alice, 108);
		// A zero and an empty byte array in attributes 1 and 2 leave the user with none, which
		// removes the company's tile.
		none.setShortAttribute(1, 0);
		none.setByteArrayAttribute(2, new byte[0]);
		server.store.im.push(alice.id, none);
		pass(1000);
		assertFalse(tab().contains(BETA));
		Command parts = new Command();
		// webAppParts fills the Command the server builds at login, so its attributes restore
		// exactly what the user had.
		server.store.interEnt.webAppParts(alice, parts);
		Notification given = notification(alice, 108);
		given.setShortAttribute(1, parts.getShortAttribute(5));
		given.setByteArrayAttribute(2, parts.getByteArrayAttribute(6));
		server.store.im.push(alice.id, given);
		pass(1000);
		assertTrue(Screens.printed(main, BETA).contains(BETA));

		// 107: the accounts opened to Acme, none left
		Notification accounts = notification(alice, 107);
		accounts.setShortAttribute(1, 0);
		accounts.setByteArrayAttribute(2, new byte[0]);
		server.store.im.push(alice.id, accounts);
		pass(1000);
		assertFalse(tab().contains(BETA));
		Notification back = notification(alice, 107);
		// Attributes 3 and 4 of the same login Command bring the accounts back, and with them the
		// tile.
		back.setShortAttribute(1, parts.getShortAttribute(3));
		back.setByteArrayAttribute(2, parts.getByteArrayAttribute(4));
		server.store.im.push(alice.id, back);
		pass(1000);
		assertTrue(Screens.printed(main, BETA).contains(BETA));

		// 106: the orders app deleted, and its tile with it
		Notification delete = notification(alice, 106);
		// Attribute 1 names the app by the id part of ORDERS.
		delete.setStringAttribute(1, "orders");
		server.store.im.push(alice.id, delete);
		pass(1000);
		assertFalse(tab().contains(BETA));
	}

	/** What the function tab shows now. */
	private String tab() throws Exception {
		// Waits for the pushed change to reach the screen before printing it.
		pass(200);
		return ScreenPrinter.print(main);
	}

	private static Notification notification(Store.User to, int type) {
		// Addresses a notification from an empty peer to the user, with one NotificationInstance
		// that targets the same user under a random id and links back to the notification.
		Notification n = new Notification();
		n.setFrom(new PeerId("", ""));
		n.setTo(new PeerId(to.id, ""));
		n.setType(type);
		n.setTime(System.currentTimeMillis());
		NotificationInstance target = new NotificationInstance();
		target.setId(UUID.randomUUID());
		target.setTarget(to.id);
		target.setNotification(n);
		n.setTargets(new NotificationInstance[]{target});
		return n;
	}

	private static String read(File f) throws IOException {
		// A missing file reads as an empty string rather than failing, which is what the polling
		// loop relies on.
		return f.isFile() ? read(new FileInputStream(f)) : "";
	}

	private static String read(InputStream in) {
		// The delimiter \A matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream has no token and yields "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			// Closing the Scanner also closes the stream it reads, including the FileInputStream
			// opened above.
			s.close();
		}
	}
}
