/*
 * Tests account registration, password reset and login against a stub server with its IM side
 * started. Every step that needs an SMS code reads it from the server's store under the session id
 * that sendRandomCode returned, so a code request must come before register or resetPassword.
 * login opens a new old-client connection for each attempt and always disconnects it, so each
 * password check is independent. The last test uses the new client's AccountUtils, whose calls
 * return JSON text or throw with the server's message.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bradatro.oa.model.Register;
import com.bradatro.platform.service.AccountUtils;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.LoginFailedException;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.ProviderManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Registration and password reset through the old client's AccountUtils, then login through its
 * ImConnection. The fixed http://accounts.example/ addresses reach the stub server through the
 * JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountFlowTest {

	/**
	 * Read from the stubserver.host system property, defaulting to localhost; both the server and
	 * the client connections use it.
	 */
	private static final String HOST = System.getProperty("stubserver.host", "localhost");

	private StubServer server;

	@Before
	public void start() throws Exception {
		// what OaApplication registers for the old client
		ProviderManager.getInstance().registerPacketExtension(3, AccountNotActivateExtension.class);
		// The extensions are registered before any connection is made, so packets that carry them
		// can be parsed; the ids are used as given.
		ProviderManager.getInstance().registerPacketExtension(6, UserSessionPacketExtension.class);
		server = StubRoute.startServer(HOST);
		server.startIm(0, 0, 0, 30, null);
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	private String smsCode(String session) {
		// Looks the code up by session id; for a session the server never stored, get gives null
		// and reading .code throws.
		return server.store.smsCodes.get(session).code;
	}

	private String login(String user, String password) throws Exception {
		ImConnection c = OldClient.connect(server, HOST, null, null);
		try {
			c.login(user, password);
			// Returns the user id the connection reports after login, which the test compares with
			// register's result.
			return c.getUser();
		} finally {
			c.disconnect();
		}
	}

	@Test
	public void registeredAccountLogsInAndResetChangesItsPassword() throws Exception {
		Register reg = new Register();
		reg.phone = "13900000001";
		reg.pwd1 = "first-pass";
		reg.pwd2 = "first-pass";
		reg.nickName = "Frank";
		reg.codeId = AccountUtils.sendRandomCode(AccountUtils.SEND_RAND_CODE_URL, reg.phone);
		assertNotNull(reg.codeId);
		reg.code = smsCode(reg.codeId);
		// register returns the new user id, and logging in by phone must report that same id.
		String userId = AccountUtils.register(reg);
		assertEquals(userId, login(reg.phone, "first-pass"));

		// The reset asks for a new code session instead of reusing the registration one.
		String session = AccountUtils.sendRandomCode(AccountUtils.SEND_RAND_CODE_URL, reg.phone);
		AccountUtils.resetPassword(reg.phone, "second-pass", "second-pass", smsCode(session), session);
		assertEquals(userId, login(reg.phone, "second-pass"));
		try {
			// The old password must now fail with LoginFailedException; any other exception
			// escapes and fails the test.
			login(reg.phone, "first-pass");
			fail("the old password still works");
		} catch (LoginFailedException e) {
			// expected
		}
	}

	@Test
	public void registrationWithWrongCodeIsRefused() throws Exception {
		Register reg = new Register();
		reg.phone = "13900000002";
		reg.pwd1 = "pass";
		reg.nickName = "Grace";
		reg.codeId = AccountUtils.sendRandomCode(AccountUtils.SEND_RAND_CODE_URL, reg.phone);
		// Prefixing "x" makes the code wrong while the session stays valid; registration must then
		// throw with 验证码错误 as its message.
		reg.code = "x" + smsCode(reg.codeId);
		try {
			AccountUtils.register(reg);
			fail("registered with a wrong code");
		} catch (Exception e) {
			assertEquals("验证码错误", e.getMessage());
		}
	}

	@Test
	public void newClientChecksLoginIdAndPasswordOverHttps() throws Exception {
		// checkLoginId returns JSON text; this account must be in state WAITING with user id
		// 10004.
		JSONObject id = new JSONObject(com.eltetec.widgets.activitys.account.AccountUtils.checkLoginId("13800000004"));
		assertEquals("WAITING", id.getString("state"));
		assertEquals("10004", id.getString("userId"));
		// mobileTryLogin takes the password's MD5, here computed by Store.md5; a wrong password
		// must throw with 用户名或密码错误.
		JSONObject ok = new JSONObject(com.eltetec.widgets.activitys.account.AccountUtils.mobileTryLogin("13800000002", Store.md5("bob123")));
		assertEquals(true, ok.getBoolean("validPassword"));
		try {
			com.eltetec.widgets.activitys.account.AccountUtils.mobileTryLogin("13800000002", Store.md5("wrong"));
			fail("a wrong password passed");
		} catch (Exception e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}
}
