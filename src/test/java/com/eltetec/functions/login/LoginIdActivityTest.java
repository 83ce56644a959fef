/*
 * Each test binds the connection service, stores a local server port in preferences and builds
 * LoginIdActivity through its full lifecycle. It then types an id, clicks the login button and
 * inspects which activity was started. The first test polls because the next screen is started
 * later on the main looper. The second follows the started intent into SettingSerPortActivity,
 * empties the port field, and confirms through the toast and the stored port that nothing was
 * saved.
 */
package com.eltetec.functions.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.oa.ServiceBinding;
import com.bradatro.start.Steps;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ServerPort;
import com.eltetec.utils.ServerPortSPUtil;
import com.eltetec.widgets.activitys.SettingSerPortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The new client's first screen under its real Application: in dev mode the login id is not
 * checked with the account server, and the user goes on to the password screen with his id; the
 * fixed number opens the server setting, where an emptied port is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class LoginIdActivityTest {

	@Test
	public void loginIdGoesOnToPasswordInDevMode() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		ServiceBinding.bindConnectionService(app);
		// Written before the activity is set up, so the screen starts against this port; the
		// second test later relies on 8950 still being the stored value.
		new ServerPortSPUtil(app).update(new ServerPort("localhost", 8950, true, false));
		LoginIdActivity activity = Robolectric.buildActivity(LoginIdActivity.class).setup().get();

		((EditText) activity.findViewById(R.id.syrenia_login_uid)).setText("13800000001");
		activity.findViewById(R.id.syrenia_login_dologin).performClick();

		Intent next = null;
		// Polls up to 500 times with a 10 ms sleep each, about five seconds in all, and idles the
		// main looper every time so that posted work runs; the loop ends as soon as a started
		// intent appears.
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("no screen started", next);
		assertEquals(LoginPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("loginId"));
	}

	@Test
	public void anEmptiedPortIsRefusedWithAMessage() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		ServiceBinding.bindConnectionService(app);
		new ServerPortSPUtil(app).update(new ServerPort("localhost", 8950, true, false));
		LoginIdActivity activity = Robolectric.buildActivity(LoginIdActivity.class).setup().get();

		((EditText) activity.findViewById(R.id.syrenia_login_uid)).setText("33333333333");
		activity.findViewById(R.id.syrenia_login_dologin).performClick();
		// Unlike the first test, the setting screen must already be started right after the click,
		// with no looper idling.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingSerPortActivity.class.getName(), next.getComponent().getClassName());
		// Built from the captured intent, so the setting screen receives whatever extras the login
		// screen put into it.
		SettingSerPortActivity setting = Robolectric.buildActivity(SettingSerPortActivity.class, next).setup().get();
		((TextView) setting.findViewById(R.id.port)).setText("");
		setting.findViewById(R.id.syrenia_topview_btnOk).performClick();
		assertEquals("端口格式错误", Steps.toast());
		// The port is still 8950, the value written at the start, which shows the refused input
		// was not stored.
		assertEquals(8950, new ServerPortSPUtil(app).getServerPort().getPort());
	}
}
