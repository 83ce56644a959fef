/*
 * Drives the new client's registration under Robolectric. The login screen is launched as an app
 * launch would start it, and its more menu opens the contact screen and then the registration
 * browser, whose WebView must have been asked to load ServerPortSPUtil.REGISTER_URL. Because that
 * WebView renders nothing, fetch and submit replay the page over plain HTTP with Jsoup. They keep
 * the server's JSESSIONID in the cookie field so that every request falls in one session. The stub
 * store files the SMS code under that session; a wrong code is refused, the right one creates the
 * user, and Steps.newClientMain must then log that user in.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.login.LoginIdActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ServerPortSPUtil;
import com.eltetec.widgets.activitys.PersonalMainActivity;
import com.eltetec.widgets.activitys.account.RegisterBrowserActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registration in the new client: the login screen's "注册账号" opens the account server's page in
 * RegisterBrowserActivity. The WebView draws nothing here, so the page it loads is fetched and its
 * form posted as the page would; then the new account logs in from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class RegisterPageTest {

	/**
	 * A fresh stub server per test, built against this application in start and stopped in stop.
	 */
	private StubServer server;
	private EltetecApplication app;
	/** the browser's session cookie */
	private String cookie;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		// StubRoute is cleared through a static call, so its routes are dropped before the server
		// stops and do not carry into the next test.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void registrationPageRegistersAnAccountThatLogsIn() throws Exception {
		// ACTION_MAIN with CATEGORY_LAUNCHER starts the login screen as an app launch would;
		// setup() then takes it through create, start and resume.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LoginIdActivity.class.getName());
		Activity login = Robolectric.buildActivity(LoginIdActivity.class, launch).setup().get();
		// 联系我们 from the same menu: its back arrow leads its top bar
		login.findViewById(R.id.more).performClick();
		Screens.tapInDialog(app.getString(R.string.contact_us));
		Activity us = Screens.next(login);
		// The back arrow's right edge may not pass the title's left edge, so the arrow lies wholly
		// to the title's left.
		assertTrue(us.findViewById(R.id.topbar_back).getRight() <= us.findViewById(R.id.topbar_title).getLeft());
		Screens.seen(Screens.find(us.getWindow().getDecorView(), app.getString(R.string.email)));
		// The menu is opened afresh for the second entry.
		login.findViewById(R.id.more).performClick();
		Screens.tapInDialog(app.getString(R.string.regist_gx));
		Activity browser = Screens.next(login);
		assertEquals(RegisterBrowserActivity.class, browser.getClass());
		// The WebView is read as the first child of the content frame; its shadow records the URL
		// given to loadUrl, which is all the test can observe of the page.
		WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ServerPortSPUtil.REGISTER_URL, url);

		// A null body makes fetch a GET; passing the URL as base lets submit resolve a relative
		// form action.
		Document page = Jsoup.parse(fetch(url, null), url);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("mobile", "13900000011");
		form.put("nickName", "Helen");
		page = submit(page, form, "获取验证码");
		assertTrue(page.text(), page.getElementById("note").text().contains("验证码已发送"));
		// The code is looked up by the session cookie, so fetch must already have stored a
		// JSESSIONID from one of the replies.
		String code = server.store.smsCodes.get(cookie).code;

		// a slip of the finger: one digit of the code wrong, and the passwords typed twice
		form.put("mobileCode", code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1)));
		// The code above differs only in its sixth character, '9' wrapping to '0' and any other
		// digit rising by one (482317 becomes 482318), and both passwords match, so the code is
		// the only thing the server can refuse.
		form.put("password", "helen123");
		form.put("rePassword", "helen123");
		page = submit(page, form, "注册");
		assertEquals("验证码错误", page.getElementById("note").text());
		// A refused code must leave no user behind.
		assertEquals(null, server.store.findUser("13900000011"));

		// The same map is posted again, so only the code changes.
		form.put("mobileCode", code);
		page = submit(page, form, "注册");
		Store.User helen = server.store.findUser("13900000011");
		assertNotNull(page.text(), helen);
		assertEquals("Helen", helen.name);
		// The result element must name the new user's id.
		assertTrue(page.text(), page.getElementById("result").text().contains(helen.id));

		// Logs in from the launcher with the new mobile number and password; a null screen fails
		// with the message below.
		Activity main = Steps.newClientMain(app, "13900000011", "helen123");
		assertNotNull("the new account does not log in", main);
		assertEquals(PersonalMainActivity.class, main.getClass());
	}

	/** Posts the page's form as the browser does: its fields as typed, plus the pressed button's name and value. */
	private Document submit(Document page, Map<String, String> typed, String button) throws Exception {
		Element form = page.selectFirst("form");
		StringBuilder body = new StringBuilder();
		// Every input of the first form is posted, hidden ones included: a typed value wins, and
		// an input the map lacks sends back its own value attribute unchanged.
		for (Element input : form.select("input")) {
			String name = input.attr("name");
			String value = typed.containsKey(name) ? typed.get(name) : input.attr("value");
			body.append(body.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		// Only the button whose text equals the given label adds its name and value; with no match
		// the post carries no button at all.
		for (Element b : form.select("button")) {
			if (b.text().equals(button)) {
				body.append('&').append(b.attr("name")).append('=').append(URLEncoder.encode(b.attr("value"), "UTF-8"));
			}
		}
		String action = form.absUrl("action");
		System.out.println("[browser] POST " + action + " (" + button + ")");
		// The reply is parsed with the action as its base, so the next submit resolves its own
		// form action the same way.
		return Jsoup.parse(fetch(action, body.toString()), action);
	}

	private String fetch(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Once a session cookie is known, every request sends it back.
		if (cookie != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
		}
		if (post != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		// Any status but 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (set != null && set.startsWith("JSESSIONID=")) {
			// The value runs from after the 11 characters of "JSESSIONID=" up to the first ';', so
			// "JSESSIONID=ab12; Path=/" gives "ab12".
			cookie = set.substring(11, set.indexOf(';'));
		}
		InputStream in = c.getInputStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// Prints the page's text so the log shows what the browser would have shown.
		System.out.println("[browser] " + Jsoup.parse(html).text());
		return html;
	}
}
