/*
 * Points the phonegap.server system property at the stub server's HTTP port before each test and
 * restores the earlier value afterwards. The test opens the tile twice through open. open waits
 * for the WebView's loaded URL, checks its prefix, fetches that URL itself to follow where the
 * entry sends it, then closes the screen and returns the URL so the two tokens can be compared.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.phonegap.PhoneGapActivity;
import com.bradatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

/**
 * The old client's Cordova tile: 全局流程 on the function tab opens PhoneGapActivity, which gets a
 * view token (command 152) and loads the company web server's entry with it; the entry sends the
 * page on to the tile's page. Opened twice, with a token of its own each time.
 */
@RunWith(RobolectricTestRunner.class)
public class OldClientCordovaTileJobTest {

	private StubServer server;
	/**
	 * The property's value before the test, or null when it was unset.
	 */
	private String phonegapServer;

	@Before
	public void startServer() throws Exception {
		server = Steps.oldClientServer();
		// the company web server setting of NavigateToUrlTask: this stub server
		phonegapServer = System.getProperty("phonegap.server");
		// Set before any login or screen in this test, so every tile opened later sees the stub's
		// address.
		System.setProperty("phonegap.server", "http://localhost:" + server.http.getAddress().getPort());
	}

	@After
	public void stopServer() throws Exception {
		// A null earlier value is not restored, because System.setProperty throws on a null value;
		// the property then keeps the stub's address.
		if (phonegapServer != null) {
			System.setProperty("phonegap.server", phonegapServer);
		}
		Steps.stopOldClient(server);
	}

	@Test
	public void tileOpensItsPageThroughAViewToken() throws Exception {
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		String first = open(main);
		String second = open(main);
		// Both URLs share the same prefix, so they differ only when the tokens differ.
		assertNotEquals("the second opening reused the first token", first, second);
	}

	/** Taps the tile, checks the page the WebView is sent to, leaves the screen; answers the loaded url. */
	private String open(ImFragmentActivity main) throws Exception {
		Activity page = Screens.oldTile(main, "全局流程");
		assertEquals(PhoneGapActivity.class, page.getClass());
		// The shadow records the last URL passed to loadUrl, and this polls for up to 10 s until
		// one appears.
		Screens.until(10000, () -> shadowOf((WebView) page.findViewById(R.id.cordovaWebView)).getLastLoadedUrl() != null);
		String loaded = shadowOf((WebView) page.findViewById(R.id.cordovaWebView)).getLastLoadedUrl();
		assertNotNull("the Cordova view loaded nothing", loaded);
		System.out.println("[start] the Cordova view loads " + loaded);
		assertTrue(loaded, loaded.startsWith(System.getProperty("phonegap.server") + "/syrenia/mobile/mobile_entry.ext?token="));
		// what the WebView gets from there: the entry sends it on to the tile's page
		HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection(Proxy.NO_PROXY);
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes the Scanner return the whole response body as one token.
		String html = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// HttpURLConnection follows same-protocol redirects by default, so after the response
		// getURL is the final page, which must be ct.html.
		assertTrue(c.getURL().toString(), c.getURL().getPath().equals("/syrenia/mobile/ct.html"));
		assertTrue(html, html.contains("<title>全局流程</title>"));
		ScreenPrinter.print(page);
		page.findViewById(R.id.syrenia_topview_backimg).performClick();
		assertTrue(page.isFinishing());
		return loaded;
	}
}
