/*
 * Drives the new client under Robolectric from its launcher login screen through the SMS-code
 * screens of first verification and password reset, against the in-process stub server. Each test
 * reads the generated code from the store's SMS records. It first types a copy with the last digit
 * changed and expects a failure toast, a screen still open and the stored user unchanged. It then
 * types the real code and expects the screen to finish and the stored user to change. The server
 * is started before each test and cleared and stopped after it, so no two tests share one.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.login.LoginIdActivity;
import com.eltetec.functions.login.LoginPwdActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.CompMainActivity;
import com.eltetec.widgets.activitys.account.EnterNameActivity;
import com.eltetec.widgets.activitys.account.FirstVerifyActivity;
import com.eltetec.widgets.activitys.account.ResetPassWordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SMS code of the new client's first verification and password reset, from the launcher: a
 * mistyped code is refused and changes nothing, the right one sets the password the user then
 * logs in with, and a verified user is not asked for a password a second time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class SmsCodeTest {

	/**
	 * Set anew by start before each test; the tests read its store's users and SMS records
	 * directly, beside the screens.
	 */
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		// The cast holds because @Config names EltetecApplication as the application Robolectric
		// creates.
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// Besides starting the server, newClientServer binds the connection service and writes the
		// server's IM port into the client's own setting, so the screens reach this server.
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		// Routes are cleared before the server stops, the order newClientServer's comment asks
		// for.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void firstVerificationTakesOnlyTheRightCodeAndAsksThePasswordOnce() throws Exception {
		// The later asserts read state and password from this one object, so they rely on the
		// store updating it in place as the server handles the screens' requests.
		Store.User dave = server.store.findUser("13800000004");
		// The login screen is built directly rather than through Steps.typeLoginId, so the test
		// can type the id itself and keep this screen for the result handed back later.
		Activity login = launcher();
		((EditText) login.findViewById(R.id.syrenia_login_uid)).setText("13800000004");
		login.findViewById(R.id.syrenia_login_dologin).performClick();
		// The id belongs to a WAITING user, as the assert on state below shows, so the login press
		// opens the first verification screen instead of the password screen.
		Activity verify = Screens.next(login);
		assertEquals(FirstVerifyActivity.class, verify.getClass());
		// The code exists only once the login press has made the server send one; smsCode polls
		// the store for up to 10 s.
		String code = smsCode("13800000004");

		// Matching passwords go in with the wrong code, so only the code can be the reason the
		// server refuses.
		Screens.type(verify.findViewById(R.id.activity_first_verify_code_inputcode), wrong(code));
		Screens.type(verify.findViewById(R.id.activity_first_verify_pwd_1), "dave-new1");
		Screens.type(verify.findViewById(R.id.activity_first_verify_pwd_2), "dave-new1");
		verify.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Steps.toast also reads text from a custom toast view; the match is only on the message's
		// start, so any text the server adds after it is accepted.
		assertTrue(Screens.until(10000, () -> String.valueOf(Steps.toast()).startsWith("验证失败")));
		assertFalse(verify.isFinishing());
		assertEquals("WAITING", dave.state);
		assertEquals("dave123", dave.password);

		// Only the code field is retyped: the two passwords typed for the failed try are still in
		// their fields and are what gets set.
		Screens.type(verify.findViewById(R.id.activity_first_verify_code_inputcode), code);
		verify.findViewById(R.id.syrenia_topview_btnOk).performClick();
		assertTrue(Screens.until(10000, verify::isFinishing));
		assertEquals("NORMAL", dave.state);
		// the verification screen hands the login screen its result, which checks the id again
		Screens.giveBack(login, verify);
		Activity pwd = Screens.next(login);
		assertEquals(LoginPwdActivity.class, pwd.getClass());
		// typeAndGo returns null when no screen opens within its wait, hence the explicit null
		// check before the class check.
		Activity main = Steps.typeAndGo(pwd, R.id.syrenia_login_pwd, "dave-new1");
		assertNotNull("no main screen after the first verification", main);
		assertEquals(CompMainActivity.class, main.getClass());
	}

	@Test
	public void resetTakesOnlyTheRightCodeAndTheNewPasswordLogsIn() throws Exception {
		Store.User bob = server.store.findUser("13800000002");
		Activity login = launcher();
		// Reset is reached through the login screen's more button and the dialog entry with the
		// reset string, not from the id field.
		login.findViewById(R.id.more).performClick();
		Screens.tapInDialog(app.getString(R.string.reset_pwd));
		Activity enterName = Screens.next(login);
		assertEquals(EnterNameActivity.class, enterName.getClass());
		Screens.type(enterName.findViewById(R.id.phone), "13800000002");
		enterName.findViewById(R.id.ok).performClick();
		Activity reset = Screens.next(enterName);
		assertEquals(ResetPassWordActivity.class, reset.getClass());
		// Here the code is requested by the screen's own button, whereas in first verification the
		// login press made the server send it.
		reset.findViewById(R.id.register_getcode_btn).performClick();
		String code = smsCode("13800000002");

		Screens.type(reset.findViewById(R.id.register_input_code), wrong(code));
		Screens.type(reset.findViewById(R.id.register_pwd1), "bob-new-1");
		Screens.type(reset.findViewById(R.id.register_pwd2), "bob-new-1");
		reset.findViewById(R.id.register_ok).performClick();
		// Unlike the prefix match of the first test, the toast must equal the resource string
		// exactly.
		assertTrue(Screens.until(10000, () -> app.getString(R.string.toast_hand_fail).equals(Steps.toast())));
		assertFalse(reset.isFinishing());
		assertEquals("bob123", bob.password);

		Screens.type(reset.findViewById(R.id.register_input_code), code);
		reset.findViewById(R.id.register_ok).performClick();
		assertTrue(Screens.until(10000, reset::isFinishing));
		assertEquals("bob-new-1", bob.password);
		// The new password is proved by a whole new login from the launcher through the id and
		// password screens.
		Activity main = Steps.newClientMain(app, "13800000002", "bob-new-1");
		assertNotNull("the new password does not log in", main);
	}

	private Activity launcher() {
		// The intent copies the launcher's action and category, so the login screen starts as it
		// would from the home screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LoginIdActivity.class.getName());
		return Robolectric.buildActivity(LoginIdActivity.class, launch).setup().get();
	}

	/** The code the server sent to this mobile, once it has. */
	private String smsCode(String mobile) throws Exception {
		// A one-element array lets the lambda store the code, since a captured local must be
		// effectively final.
		String[] code = new String[1];
		assertTrue("no SMS code sent", Screens.until(10000, () -> {
			// Every SMS record is scanned; if the mobile was sent several codes, the one kept is
			// the last the map's iteration yields.
			for (Store.SmsCode sms : server.store.smsCodes.values()) {
				if (mobile.equals(sms.mobile)) {
					code[0] = sms.code;
				}
			}
			return code[0] != null;
		}));
		return code[0];
	}

	/** The code with its last digit mistyped. */
	private static String wrong(String code) {
		// Precondition: a non-empty code, else charAt(-1) throws.
		char last = code.charAt(code.length() - 1);
		// A last digit of '9' wraps to '0' so the result stays a digit and always differs:
		// "123459" gives "123450", "4827" gives "4828".
		return code.substring(0, code.length() - 1) + (last == '9' ? '0' : (char) (last + 1));
	}
}
