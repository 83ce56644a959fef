/*
 * Drives the new client as the company admin against a stub server. From the contacts tile she
 * opens a user's card and stops or renames him; each test checks both the user stored on the
 * server and what the list or contacts then show. The last test deletes a user through the server
 * and checks that his own client drops the company. Each test starts its own server, and stop()
 * tears it down together with the stub routes.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.account.AllUsersActivity;
import com.eltetec.functions.account.UpdateUserActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The company admin's user list in the new client: a user's card shows his job and sex; a user she
 * stops shows as stopped, with the label the server gives; one she renames shows renamed in the
 * company's contacts; one deleted loses the company in his client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class UserStateTest {

	/**
	 * Set by each test; stop() assumes it is set.
	 */
	private StubServer server;

	@After
	public void stop() throws Exception {
		// Routes are cleared before the server stops, so none carry into the next test.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aStoppedUserShowsHisState() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity users = Screens.tile(main, "通讯录");
		assertEquals(AllUsersActivity.class, users.getClass());
		// The list loads from the server, so the user's row is waited for.
		assertTrue(Screens.until(10000, () -> Screens.row(users.getWindow().getDecorView(), "Bob Li") != null));

		Screens.tap(users.getWindow().getDecorView(), "Bob Li");
		Activity bob = Screens.next(users);
		assertEquals(UpdateUserActivity.class, bob.getClass());
		// his job (he has none) and sex
		assertEquals("职务:", ((TextView) bob.findViewById(R.id.activity_updateuser_job)).getText().toString());
		// The sex field shows the stored value 男.
		assertEquals("男", ((TextView) bob.findViewById(R.id.activity_updateuser_sex)).getText().toString());
		// first she thinks better of it, then stops him
		bob.findViewById(R.id.activity_updateuser_stop).performClick();
		// Cancel first: the stored user must stay unlocked, so only the confirmed dialog stops
		// him.
		Screens.dialog().findViewById(R.id.dialog_cancel).performClick();
		Steps.pass(500);
		assertFalse(server.store.findUser("13800000002").locked);
		bob.findViewById(R.id.activity_updateuser_stop).performClick();
		Screens.dialog().findViewById(R.id.dialog_sure).performClick();
		// The card closes once the stop has gone through.
		assertTrue(Screens.until(10000, bob::isFinishing));
		// The stop is checked on the server's stored user, not only on screen.
		assertTrue(server.store.findUser("13800000002").locked);

		// Returns to the user list, which must reload the stopped state.
		Screens.giveBack(users, bob);
		View shown = users.getWindow().getDecorView();
		// The stopped user's row carries 已停用, the label the server gives.
		assertTrue(Screens.until(10000, () -> Screens.row(shown, "Bob Li") != null && Screens.row(shown, "Bob Li").contains("已停用")));
		ScreenPrinter.print(users);
		// The admin's own row stays without that label.
		assertFalse(Screens.row(shown, "Alice Wang").contains("已停用"));
	}

	@Test
	public void aRenamedUserShowsRenamedInTheContacts() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity users = Screens.tile(main, "通讯录");
		assertTrue(Screens.until(10000, () -> Screens.row(users.getWindow().getDecorView(), "Bob Li") != null));
		Screens.tap(users.getWindow().getDecorView(), "Bob Li");
		Activity bob = Screens.next(users);
		// An empty name field shows the input_name hint.
		assertEquals(bob.getString(R.string.input_name), ((TextView) bob.findViewById(R.id.activity_updateuser_name)).getHint().toString());
		Screens.type(bob.findViewById(R.id.activity_updateuser_name), "Bob Lee");
		bob.findViewById(R.id.activity_updateuser_ok).performClick();
		assertTrue(Screens.until(10000, bob::isFinishing));
		// The rename is checked on the server before the contacts are looked at.
		assertEquals("Bob Lee", server.store.findUser("13800000002").name);

		// her contacts tab shows him by the new name
		((ViewGroup) main.findViewById(R.id.l3)).getChildAt(0).performClick();
		// The contacts tab must reload and show the new name.
		Screens.untilShown(main, "Bob Lee");
		// and his card, opened from there, shows his phone and the send and 发任务 buttons as laid out, no 删除好友 for a colleague
		Screens.tap(main.getWindow().getDecorView(), "Bob Lee");
		Activity card = Screens.next(main);
		Screens.untilShown(card, "Bob Lee");
		Screens.seen(card.findViewById(R.id.im_contact_detail_phone));
		Screens.seen(card.findViewById(R.id.im_contact_detail_sendmsg));
		Screens.seen(Screens.find(card.getWindow().getDecorView(), card.getString(R.string.send_task)));
		// A colleague's card has no 删除好友 button on screen.
		assertFalse(card.findViewById(R.id.im_contact_remove_friends).isShown());
		// his phone offers its choices by name
		card.findViewById(R.id.im_contact_detail_phone).performClick();
		Steps.pass(300);
		// Tapping the phone opens a dialog whose choices include send_sms by name.
		Screens.seen(Screens.find(Screens.dialog().getWindow().getDecorView(), card.getString(R.string.send_sms)));
		Screens.dialog().dismiss();
		View back = card.findViewById(R.id.syrenia_topview_backimg);
		// The back arrow must be the first child of its top bar.
		assertEquals(back, ((ViewGroup) back.getParent()).getChildAt(0));

		// her company's row on her own tab, which asks the server for the company's site to share it
		((ViewGroup) main.findViewById(R.id.l4)).getChildAt(0).performClick();
		// The toast count is taken before the tap, so the wait sees only a new toast. Either a
		// toast or a dialog counts as the server having answered.
		int toasts = ShadowToast.shownToastCount();
		Screens.tap(Screens.fragment(main, SettingFragment.class).getView(), "Acme Trading Co.");
		assertTrue(Screens.until(10000, () -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != null));
	}

	@Test
	public void aDeletedUserLosesTheCompany() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// Logged in as the user who is about to be deleted.
		Activity main = Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(1000);
		// the admin deletes him, as her UpdateUserActivity sends it
		assertTrue(server.store.records.call("10001", "acme.company", "deleteUser", "{\"id\":\"10002\"}").get("success").getAsBoolean());
		// Waits until the client's stored user info no longer has a company account.
		assertTrue(Screens.until(10000, () -> !app.getUserPreference().getUserInfo().isEnableCompanyAccount()));
		((ViewGroup) main.findViewById(R.id.l4)).getChildAt(0).performClick();
		// His own tab then offers 进入企业 and hides the company rows and the company's name.
		Screens.untilShown(main, "进入企业");
		assertFalse(Screens.shows(main, "Acme Trading Co."));
		assertFalse(main.findViewById(R.id.setting_company_lin).isShown());
		assertFalse(main.findViewById(R.id.setting_base_date).isShown());
	}
}
