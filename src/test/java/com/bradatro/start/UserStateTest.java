package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.account.AllUsersActivity;
import com.eltetec.functions.account.UpdateUserActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The company admin's user list in the new client: a user she stops shows as stopped, with the
 * label the server gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class UserStateTest {

	private StubServer server;

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aStoppedUserShowsHisState() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity users = Taps.function(main, "通讯录");
		assertEquals(AllUsersActivity.class, users.getClass());
		assertTrue(Taps.until(10000, () -> Taps.row(users.getWindow().getDecorView(), "Bob Li") != null));

		Taps.tapRow(users.getWindow().getDecorView(), "Bob Li");
		Activity bob = Taps.next(5000);
		assertEquals(UpdateUserActivity.class, bob.getClass());
		// first she thinks better of it, then stops him
		bob.findViewById(R.id.activity_updateuser_stop).performClick();
		Taps.dialog().findViewById(R.id.dialog_cancel).performClick();
		Steps.pass(500);
		assertFalse(server.store.findUser("13800000002").locked);
		bob.findViewById(R.id.activity_updateuser_stop).performClick();
		Taps.dialog().findViewById(R.id.dialog_sure).performClick();
		assertTrue(Taps.until(10000, bob::isFinishing));
		assertTrue(server.store.findUser("13800000002").locked);

		shadowOf(users).receiveResult(bob.getIntent(), shadowOf(bob).getResultCode(), shadowOf(bob).getResultIntent());
		View shown = users.getWindow().getDecorView();
		assertTrue(Taps.until(10000, () -> Taps.row(shown, "Bob Li") != null && Taps.row(shown, "Bob Li").contains("已停用")));
		ScreenPrinter.print(users);
		assertFalse(Taps.row(shown, "Alice Wang").contains("已停用"));
	}
}
