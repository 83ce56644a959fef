/*
 * Robolectric tests that drive the app's zone screens and its built-in browser, and check what a
 * user sees against what the server stores. Each zone test starts a stub server and connects a
 * second user, bob, over a raw IM connection. It then logs the app user in through the UI, acts on
 * both sides and reads the server's view back through ask. The browser tests start BrowserActivity
 * on a URL and call its WebView client callbacks by hand, then check what the share menu or the
 * resumed page produces. The zone tests release the connection, the routes and the server in a
 * finally block so the next test starts from an empty server.
 */
package com.eltetec.chat.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.ServiceBinding;
import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.chat.zone.activitys.GxZoneActivity;
import com.eltetec.res.R;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.RecentFragmentTemp;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The zone from the chat tab: Alice posts a text and a photo; Bob, on the other side, sees both,
 * posts a link, likes her text, comments on it and takes one comment back; Alice sees it all, and
 * opens his link from the zone and from his own zone's page; the album picker shows its folder bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ZoneTest {

	/**
	 * The long end-to-end case: posts made in the UI, bob's like, comments and a link made through
	 * ask, and then every screen that should show them, in the order a user would reach them.
	 */
	@Test
	public void postsLikesAndCommentsShowOnBothSides() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		final ImConnection bob = OldClient.connect(server, "im.example", null, null);
		try {
			bob.login("13800000002", "bob123");
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			// Called before the tap that opens the zone, so the Screens.next call right after it
			// returns the zone screen.
			Screens.forgetStarted();
			Screens.tap((ListView) Screens.fragment(main, RecentFragmentTemp.class).getView().findViewById(R.id.listView),
					app.getString(R.string.gx_zone));
			final GxZoneActivity zone = (GxZoneActivity) Screens.next(main);
			Steps.run(1000);

			// a text: first sent empty (the harmless mistake), then with its words
			Activity add = write(zone, R.id.content_text);
			// The composer is still empty here, so this first send only produces the toast below,
			// and the screen stays open for the real text.
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
			// the field tapped, a layout pass and no keyboard up: the smiles stay hidden
			add.findViewById(R.id.user_add_content).performClick();
			((EditText) add.findViewById(R.id.user_add_content)).setText("First day in the new office");
			add.findViewById(R.id.root_view).requestLayout();
			Steps.pass(100);
			assertEquals(View.INVISIBLE, add.findViewById(R.id.smile_layout).getVisibility());
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			// Screens.until is wrapped in assertTrue, so a composer that never finishes within the
			// limit fails the test here rather than later.
			assertTrue(Screens.until(5000, finished(add)));
			Screens.giveBack(zone, add);

			// a photo from the camera
			add = write(zone, R.id.camera);
			Screens.camera(add, true);
			((EditText) add.findViewById(R.id.user_add_content)).setText("Our new desks");
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			assertTrue(Screens.until(5000, finished(add)));
			Screens.giveBack(zone, add);

			// from the album: the picker's folder bar below the photos, and back without one
			zone.findViewById(R.id.topbar_menu).performClick();
			Screens.tapInDialog("从相册选择");
			add = Screens.next(zone);
			// The picker is started by the composer, not by the zone, so Screens.next is asked of
			// add.
			Activity picker = Screens.next(add);
			Screens.seen(picker.findViewById(R.id.id_bottom_ly));
			picker.findViewById(R.id.id_bottom_ly).performClick();
			picker.finish();
			add.finish();

			// Bob's side: both posts, the photo uploaded
			final JSONObject[] seen = new JSONObject[1];
			assertTrue(Screens.until(10000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					seen[0] = ask(bob, "loadZones", new JSONObject().put("pageNo", 1).put("pageSize", 12));
					JSONArray list = seen[0].getJSONArray("zoneList");
					// Also waits for the newest post's first file to be marked uploaded, so the
					// loop does not pass before the photo is on the server.
					return list.length() == 2 && list.getJSONObject(0).getJSONArray("files").getJSONObject(0).optBoolean("FILE_UPLOADED");
				}
			}));
			JSONArray posts = seen[0].getJSONArray("zoneList");
			assertEquals("Our new desks", posts.getJSONObject(0).getString("CONTENT"));
			// The list is newest first: index 0 is the photo ("Our new desks"), so index 1 is the
			// text post bob likes and comments on.
			long text = posts.getJSONObject(1).getLong("ID");
			ask(bob, "addUp", new JSONObject().put("zoneId", text));
			ask(bob, "addComment", new JSONObject().put("zoneId", text).put("content", "Looks great! The morning light by the windows is lovely, the desks are twice as wide as the old ones, and from the kitchen you can see the river."
					+ " When the movers bring the last boxes on Friday, could we keep one desk by the door free for visitors and put the printer next to the meeting room, so that nobody has to walk across the whole floor with every page?").put("replyUserId", ""));
			// For addComment, ask returns the whole reply because its "messages" value is not a
			// JSONObject, and that number is the new comment's id, which deleteComment then takes.
			long typo = ask(bob, "addComment", new JSONObject().put("zoneId", text).put("content", "Lokos").put("replyUserId", ""))
					.getLong("messages");
			ask(bob, "deleteComment", new JSONObject().put("commentId", typo));
			// For createPsnZone, "messages" is an object, so ask unwraps it and the new post's id
			// is read from its "zoneId".
			long link = ask(bob, "createPsnZone", new JSONObject().put("content", "Worth reading").put("zoneType", "SHARE_LINK")
					.put("shareURL", "http://app.example/news/spring.html").put("shareTitle", "Spring catalogue")
					.put("fileNames", new JSONArray())).getLong("zoneId");
			// and two comments below his link, a long one first
			ask(bob, "addComment", new JSONObject().put("zoneId", link).put("content", "Pages 4 to 9 list the new chairs, cabinets and lamps, with the prices for orders of more than ten pieces. The spring prices hold until the end of April,"
					+ " and for every order placed this month the delivery within the city is free, the assembly of the furniture included, so tell me by Thursday what your teams would like to have for their rooms.").put("replyUserId", ""));
			ask(bob, "addComment", new JSONObject().put("zoneId", link).put("content", "A printed copy is on my desk").put("replyUserId", ""));

			// Alice hears of the like and the comments, and pulls her zone down again
			assertTrue(Screens.until(10000, new Callable<Boolean>() {
				public Boolean call() {
					// Polls the zone service's unread counter; the badge checked further down must
					// show the same value, 3.
					return ZoneService.getInstance(zone).getUnReadMsgCount() == 3;
				}
			}));
			zone.onRefresh();
			final ListView list = (ListView) zone.findViewById(R.id.content_view);
			// onRefresh loads asynchronously, so the test polls the adapter's count instead of
			// checking it right after the call.
			assertTrue(Screens.until(5000, new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() == 4;
				}
			}));
			String shown = ScreenPrinter.print(zone);
			// The printed screen is the assertion message, so a failure shows everything that was
			// on screen; "Lokos" must be absent because bob deleted that comment.
			assertTrue(shown, shown.contains("Looks great") && shown.contains("Bob Li") && !shown.contains("Lokos"));
			assertTrue(shown, shown.contains("Spring catalogue") && shown.contains("Our new desks"));
			final View news = zone.findViewById(R.id.gx_zone_new_msg);
			assertTrue(Screens.until(5000, new Callable<Boolean>() {
				public Boolean call() {
					return news.getVisibility() == View.VISIBLE;
				}
			}));
			assertEquals("3", ((TextView) zone.findViewById(R.id.news_num)).getText().toString());
			Screens.seen(news);
			assertTrue(Screens.shows(news, zone.getString(R.string.message)));
			// The screen must still be open after the refresh and the badge update.
			assertFalse(zone.isFinishing());

			// Bob's link opens its page from the zone, and from his own zone's page with his posts
			Screens.tap(list, "Spring catalogue");
			assertEquals(BrowserActivity.class, Screens.next(zone).getClass());
			// Tapping bob's name opens his own zone page; from there the title leads first to the
			// post's page and only then to the browser.
			Screens.tap(list, "Bob Li");
			Activity his = Screens.next(zone);
			// As on the user's own page further down, the page loads its posts only once its
			// window gets the focus.
			his.onWindowFocusChanged(true);
			Screens.tap(his.getWindow().getDecorView(), "Spring catalogue");
			Activity shared = Screens.next(his);
			Screens.tap(shared.getWindow().getDecorView(), "Spring catalogue");
			assertEquals(BrowserActivity.class, Screens.next(shared).getClass());
			shared.finish();
			his.finish();

			// her own zone, as her photo in its header opens it: the day's posts one below the other
			zone.findViewById(R.id.user_photo).performClick();
			Activity mine = Screens.next(zone);
			// its window takes the focus, as on a device, and the screen loads her days
			mine.onWindowFocusChanged(true);
			final View days = mine.findViewById(R.id.content_view);
			// Two textContent views: the text post and the photo post; the abandoned album post
			// never reached the server.
			assertTrue(Screens.until(5000, () -> Screens.byId(days, R.id.textContent).size() == 2));
			Steps.pass(100);
			for (View post : Screens.byId(days, R.id.textContent)) {
				Screens.seen(post);
			}
			// her text post: she answers Bob below his comment, and both stand one below the other
			Screens.tap(days, "First day in the new office");
			Activity post = Screens.next(mine);
			final View page = post.getWindow().getDecorView();
			// One name in the comment list: bob's long comment, since his second one was deleted;
			// after her answer below there are two.
			assertTrue(Screens.until(5000, () -> Screens.byId(page, R.id.send_name).size() == 1));
			// 发送 beside the answer field
			assertTrue(post.findViewById(R.id.et_sendmessage).getRight() <= post.findViewById(R.id.btn_send).getLeft());
			((EditText) post.findViewById(R.id.et_sendmessage)).setText("Thank you, Bob");
			post.findViewById(R.id.btn_send).performClick();
			Steps.pass(100);
			assertEquals(2, Screens.byId(page, R.id.send_name).size());
			for (View reply : Screens.byId(page, R.id.reply_content)) {
				Screens.seen(reply);
			}
			Screens.seen(post.findViewById(R.id.up_content_ll));
			// the post's pop-up, from its icon, names its choices: 赞 on a post she hasn't liked, her like reaching Bob
			Screens.seen(post.findViewById(R.id.reply_icon));
			post.findViewById(R.id.reply_icon).performClick();
			// Lists the pop-up's texts in layout order; 赞 is there because she has not liked her
			// own post yet.
			assertEquals("[评论, 赞]", ScreenPrinter.texts(shadowOf(app).getLatestPopupWindow().getContentView()).toString());
			Screens.tapInPopup("赞");
			assertTrue(Screens.until(5000, () -> {
				// loadZoneById returns likes in the same commentList as comments, marked with TYPE
				// "UP", so the like is found by type and creator; the test expects the app user's
				// id to be 10001.
				JSONArray replies = ask(bob, "loadZoneById", new JSONObject().put("zoneId", text)).getJSONArray("commentList");
				for (int i = 0; i < replies.length(); i++) {
					if ("UP".equals(replies.getJSONObject(i).getString("TYPE")) && "10001".equals(replies.getJSONObject(i).getString("CREATE_USER_ID"))) {
						return true;
					}
				}
				return false;
			}));
			// 评论 opens the answer field
			post.findViewById(R.id.reply_icon).performClick();
			Screens.tapInPopup("评论");
			// The answer field opened by 评论 is left unused; both screens close so the zone can be
			// refreshed.
			post.finish();
			mine.finish();
			// and in the zone, pulled down again: under his link and under her text, the comments one below the other
			zone.onRefresh();
			Screens.printed(zone, "Thank you, Bob");
			int replies = 0;
			// Row 1 is checked, and so is the last row of the adapter, which the assertions treat
			// as her text post; only that last row must show the likes' names.
			for (int row : new int[]{1, list.getAdapter().getCount() - 1}) {
				list.setSelection(row);
				Steps.pass(100);
				// A ListView's children are only its visible rows, indexed from the first visible
				// one: row 3 with first visible position 2 is child 1.
				View item = list.getChildAt(row - list.getFirstVisiblePosition());
				// the likes' names only below her liked text
				assertEquals(row > 1, item.findViewById(R.id.favour_name).isShown());
				ViewGroup comments = (ViewGroup) item.findViewById(R.id.reply_content);
				// replies counts across both rows; expected total 4: two comments under bob's
				// link, plus bob's long comment and her "Thank you, Bob" under her text.
				for (int i = 0; i < comments.getChildCount(); i++, replies++) {
					Screens.seen(comments.getChildAt(i));
				}
			}
			assertEquals(4, replies);
			// a row's comment pop-up: 发送 beside its field
			list.getChildAt(list.getAdapter().getCount() - 1 - list.getFirstVisiblePosition()).findViewById(R.id.reply_icon).performClick();
			// The row's pop-up offers discuss, which opens a second pop-up; getLatestPopupWindow
			// below returns that second one, with the field and its send button.
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.discuss).performClick();
			Steps.pass(100);
			View comment = shadowOf(app).getLatestPopupWindow().getContentView();
			Screens.seen(comment.findViewById(R.id.btn_send));
			assertTrue(comment.findViewById(R.id.et_sendmessage).getRight() <= comment.findViewById(R.id.btn_send).getLeft());
		} finally {
			// StubRoute.clear is a static call, so the routes it holds would outlive the stopped
			// server if they were not cleared here.
			bob.disconnect();
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * A double tap on send must not create two posts: the second click arrives while the first
	 * upload is still running.
	 */
	@Test
	public void aPhotoSentWithTwoTapsIsPostedOnce() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		final ImConnection bob = OldClient.connect(server, "im.example", null, null);
		try {
			bob.login("13800000002", "bob123");
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			Screens.tap((ListView) Screens.fragment(main, RecentFragmentTemp.class).getView().findViewById(R.id.listView),
					app.getString(R.string.gx_zone));
			final GxZoneActivity zone = (GxZoneActivity) Screens.next(main);
			Steps.run(1000);

			// a photo, its send tapped twice in a row: one post
			Activity add = write(zone, R.id.camera);
			Screens.camera(add, true);
			((EditText) add.findViewById(R.id.user_add_content)).setText("Our new desks");
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			assertTrue(Screens.until(5000, finished(add)));
			Screens.giveBack(zone, add);
			// Gives a second upload, if one were started, time to reach the server before the
			// posts are counted.
			Steps.pass(2000);
			assertEquals(1, ask(bob, "loadZones", new JSONObject().put("pageNo", 1).put("pageSize", 12)).getJSONArray("zoneList").length());
		} finally {
			bob.disconnect();
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * A reply carries the replied-to user's id, and the plain comment sent right after it must not
	 * keep that target.
	 */
	@Test
	public void aCommentAfterAReplyAnswersNobody() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		final ImConnection bob = OldClient.connect(server, "im.example", null, null);
		try {
			bob.login("13800000002", "bob123");
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			Screens.tap((ListView) Screens.fragment(main, RecentFragmentTemp.class).getView().findViewById(R.id.listView),
					app.getString(R.string.gx_zone));
			GxZoneActivity zone = (GxZoneActivity) Screens.next(main);
			Steps.run(1000);
			Activity add = write(zone, R.id.content_text);
			((EditText) add.findViewById(R.id.user_add_content)).setText("Lunch at noon");
			add.findViewById(R.id.syrenia_topview_btnOk).performClick();
			assertTrue(Screens.until(5000, finished(add)));
			Screens.giveBack(zone, add);
			// The only post on the server, so index 0 is the text just sent.
			final long text = ask(bob, "loadZones", new JSONObject().put("pageNo", 1).put("pageSize", 12)).getJSONArray("zoneList").getJSONObject(0).getLong("ID");
			ask(bob, "addComment", new JSONObject().put("zoneId", text).put("content", "Count me in").put("replyUserId", ""));

			// her post from her own zone: she answers Bob by his comment's menu, then comments on the post
			zone.findViewById(R.id.user_photo).performClick();
			Activity mine = Screens.next(zone);
			mine.onWindowFocusChanged(true);
			Screens.tap(mine.findViewById(R.id.content_view), "Lunch at noon");
			Activity post = Screens.next(mine);
			Screens.tap(post.getWindow().getDecorView(), "Count me in");
			// Tapping bob's comment opens a dialog, and choosing 回复 aims the next send at him.
			Screens.tapInDialog("回复");
			((EditText) post.findViewById(R.id.et_sendmessage)).setText("See you there");
			post.findViewById(R.id.btn_send).performClick();
			((EditText) post.findViewById(R.id.et_sendmessage)).setText("I'll book a table");
			post.findViewById(R.id.btn_send).performClick();
			// said[0] holds the reply "See you there", said[1] the plain comment; the wait ends
			// once the later comment has reached the server.
			final JSONObject[] said = new JSONObject[2];
			assertTrue(Screens.until(5000, () -> {
				JSONArray replies = ask(bob, "loadZoneById", new JSONObject().put("zoneId", text)).getJSONArray("commentList");
				for (int i = 0; i < replies.length(); i++) {
					String content = replies.getJSONObject(i).getString("CONTENT");
					if (content.equals("See you there") || content.equals("I'll book a table")) {
						said[content.startsWith("See") ? 0 : 1] = replies.getJSONObject(i);
					}
				}
				return said[1] != null;
			}));
			// 10002 is bob's user id, the one ask sends with each of his calls.
			assertEquals("10002", said[0].getString("REPLY_USER_ID"));
			assertFalse(said[1].toString(), said[1].has("REPLY_USER_ID"));
		} finally {
			bob.disconnect();
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * The browser's title, given only through the chrome client's callback, must reach the share
	 * composer even though the page supplies no icon.
	 */
	@Test
	public void aWeixinArticleWithoutItsIconIsSharedToTheZone() throws Exception {
		String article = "https://mp.weixin.qq.com/s/spring";
		Activity browser = browse(article);
		WebView page = Screens.webView(browser);
		// Robolectric's WebView runs no page, so the title and the page end are delivered by
		// calling the clients' callbacks directly.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Spring catalogue");
		shadowOf(page).getWebViewClient().onPageFinished(page, article);
		// the article stays shown (the stand-in WebView takes the page's share script for its URL)
		page.loadUrl(article);
		shareToZone(browser);
		Activity composer = Screens.next(browser);
		// The composer takes its title from the title received above.
		assertEquals("Spring catalogue", ((TextView) composer.findViewById(R.id.link_title)).getText().toString());
	}

	@Test
	public void aPagesAlertEndsSoItsScriptGoesOn() throws Exception {
		String url = "http://app.example/news/spring.html";
		WebView page = Screens.webView(browse(url));
		boolean[] ended = new boolean[1];
		// The lambda runs when the page's JsResult is confirmed or cancelled; a handler that did
		// neither would leave ended[0] false.
		shadowOf(page).getWebChromeClient().onJsAlert(page, url, "Saved", new JsResult(r -> ended[0] = true));
		assertTrue(ended[0]);
	}

	@Test
	public void aDeepLinkedPageStaysWhereTheUserWentOnResume() throws Exception {
		ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("gx://gx_browser/?uid=app.example/news/spring.html"))).setup();
		WebView page = Screens.webView(browser.get());
		assertEquals("http://app.example/news/spring.html", shadowOf(page).getLastLoadedUrl());
		// The page navigates elsewhere; after pause and resume the last loaded URL must be that
		// new page, not the deep link again.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://app.example/news/summer.html");
		browser.pause().resume();
		assertEquals("http://app.example/news/summer.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aPageWithTwoOgImagesIsSharedOnce() throws Exception {
		// Port 0 lets the system pick a free port, read back when the URL is built.
		HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Two og:image tags in one page; the share must start one composer, not one per image.
		byte[] html = "<title>Spring catalogue</title><meta property=og:image content=http://localhost:1/a.png><meta property=og:image content=http://localhost:1/b.png>".getBytes();
		web.createContext("/", ex -> { ex.sendResponseHeaders(200, html.length); ex.getResponseBody().write(html); ex.close(); });
		web.start();
		try {
			String url = "http://localhost:" + web.getAddress().getPort() + "/spring.html";
			Activity browser = browse(url);
			WebView page = Screens.webView(browser);
			shadowOf(page).getWebViewClient().onPageFinished(page, url);
			shareToZone(browser);
			// The composer starts asynchronously, so the test first waits for any started
			// activity.
			assertTrue(Screens.until(10000, () -> shadowOf(browser).peekNextStartedActivity() != null));
			// Leaves time for a second start to happen before the queue is checked.
			Steps.pass(1000);
			// Takes the first started activity off the queue; the next call must then find none.
			shadowOf(browser).getNextStartedActivity();
			assertNull(shadowOf(browser).getNextStartedActivity());
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void aPageAfterAnArticleIsNotSharedWithTheArticlesDescription() throws Exception {
		String article = "https://mp.weixin.qq.com/s/spring", next = "http://localhost:1/summer.html";
		Activity browser = browse(article);
		WebView page = Screens.webView(browser);
		// The prompt delivers the article's share data as JSON, with an empty image URL.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, article, "codeboy", "{\"msg_title\":\"Spring catalogue\",\"msg_desc\":\"Forty new products\","
				+ "\"msg_link\":\"" + article + "\",\"msg_cdn_url\":\"\"}", new JsPromptResult(r -> {}));
		// a link on it leads to a page with no description of its own
		shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, next);
		shareToZone(browser);
		Activity composer = Screens.next(browser);
		// The description must be empty, because the article's description belongs only to the
		// article.
		assertEquals("", ((TextView) composer.findViewById(R.id.link_description)).getText().toString());
	}

	/** The new client's browser opened on a page, with the connection service bound. */
	private static Activity browse(String url) throws Exception {
		// The browser is started only after the connection service is bound.
		ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url));
	}

	/** The browser's menu and its share to the zone. */
	private static void shareToZone(Activity browser) throws Exception {
		browser.findViewById(R.id.topbar_menu).performClick();
		Screens.tapInDialog(browser.getString(R.string.share_gxzone));
	}

	/** The zone's "+" and one of its choices: the screen to write a post in. */
	private static Activity write(GxZoneActivity zone, int choice) throws Exception {
		zone.findViewById(R.id.topbar_menu).performClick();
		// choice is a view id inside the menu's dialog, such as R.id.content_text or R.id.camera,
		// and each opens the composer in its own mode.
		Screens.dialog().findViewById(choice).performClick();
		return Screens.next(zone);
	}

	/** A zone call of Bob's client; answers its reply. */
	private static JSONObject ask(ImConnection c, String method, JSONObject args) throws Exception {
		Command cmd = new Command();
		cmd.setCommandId(255);
		cmd.setFrom(new PeerId("10002"));
		// Attribute 1 carries the method name and attribute 2 the arguments as JSON text; the
		// answer's attribute 1 is the reply JSON.
		cmd.setTo(new PeerId("", "zone"));
		cmd.setStringAttribute(1, method);
		// put changes the caller's JSONObject too, so each args object leaves here with bob's
		// userId added.
		cmd.setStringAttribute(2, args.put("userId", "10002").toString());
		Command answer = (Command) c.sendPacketAndWait(cmd, OldClient.answers(cmd));
		JSONObject reply = new JSONObject(answer.getStringAttribute(1));
		// A call the server refuses fails the test at once, with the whole reply as its message.
		assertTrue(reply.toString(), reply.getBoolean("success"));
		// Unwraps "messages" only when it is an object; otherwise the full reply is returned, as
		// for addComment, whose "messages" is the new comment's id.
		return reply.opt("messages") instanceof JSONObject ? reply.getJSONObject("messages") : reply;
	}

	/**
	 * A polling condition for Screens.until: true once the activity is finishing, which for a
	 * composer means its send went through.
	 */
	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
