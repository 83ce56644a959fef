/*
 * Runs the new client, EltetecApplication through @Config, against a stub server bound to the app.
 * The test creates the server itself, so the @After method only clears StubRoute and stops it. The
 * test logs in as a personal user, accepts the offer dialog and submits a company name. It then
 * waits up to 30 s for the company main screen and checks that the store linked the user to the
 * new company.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.account.AllUsersActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.CompMainActivity;
import com.eltetec.widgets.activitys.PersonalMainActivity;
import com.eltetec.widgets.activitys.account.RegisterCompanyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A personal user of the new client opens the enterprise edition (进入企业) from the personal main
 * screen's offer: after the wait the client switches to the company main screen, with its tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class OpenCompanyTest {

	private StubServer server;

	@After
	public void stop() throws Exception {
		// StubRoute is cleared first so that no route outlives this test.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aPersonalUserOpensAnEnterpriseAndLandsOnItsMainScreen() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000003", "carol123");
		assertEquals(PersonalMainActivity.class, main.getClass());
		Screens.dialog().findViewById(R.id.dialog_sure).performClick();
		Activity register = Screens.next(main);
		assertEquals(RegisterCompanyActivity.class, register.getClass());
		Screens.type(register.findViewById(R.id.register_comparyname), "Carol Studio");
		register.findViewById(R.id.register_ok).performClick();

		// the wait screen counts to 100% in ten seconds, showing none of the register screens' fields, then switches
		Screens.untilShown(register, "系统正在为您配置参数");
		// The OK text of the register screens must not be found while the wait screen shows.
		assertEquals(null, Screens.find(register.getWindow().getDecorView(), app.getString(R.string.ok)));
		// The 30 s limit leaves room beyond the ten-second count.
		Activity comp = Screens.next(30000);
		assertEquals(CompMainActivity.class, comp.getClass());
		assertEquals("Carol Studio", server.store.companyOf(server.store.findUser("13800000003")).name);
		// The company screen's contacts tile must lead to AllUsersActivity.
		assertEquals(AllUsersActivity.class, Screens.tile(comp, "通讯录").getClass());
	}
}
