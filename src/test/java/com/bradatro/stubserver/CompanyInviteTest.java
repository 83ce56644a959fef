/*
 * Tests company invites for an existing personal account, once in the new client and once in the
 * old one. An admin connected as a NewClient sends addUser commands. The server refuses a mobile
 * that already belongs to an employee, and the invited user joins only after accepting on the
 * device. Each test starts its own kind of server, and the oldClient flag records which, so stop()
 * closes the extra sessions in open and then tears down the matching server.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.start.Steps;
import com.bradatro.start.Screens;
import com.eltetec.chat.boxchat.CompanyInviteActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.PersonalMainActivity;
import com.google.gson.JsonParser;
import com.syrenia.im.protocol.v2.packets.v3.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.pelmero.net.core.IoSession;

/**
 * A company admin adds users by mobile, as AddUserActivity sends them; a mobile of an existing
 * personal account gets that account an invite, which its user accepts in the new client, from the
 * main screen, and so joins the company, which its settings show at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class CompanyInviteTest {

	private StubServer server;
	private final List<IoSession> open = new ArrayList<IoSession>();

	/**
	 * Set by the old-client test before it starts its server; stop() uses it to pick the teardown
	 * path.
	 */
	private boolean oldClient;

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		if (oldClient) {
			Steps.stopOldClient(server);
		} else {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void anInvitedPersonalAccountAcceptsAndJoinsTheCompany() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000003", "carol123");
		// A user without a company lands on PersonalMainActivity.
		assertEquals(PersonalMainActivity.class, main.getClass());

		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// a colleague's mobile by mistake: he is already an employee
		Command bob = addUser(alice, "Bob Li", "13800000002");
		// The refusal comes back as TYPE_ERROR, with the message 该手机号已存在 in attribute 1.
		assertEquals(Command.TYPE_ERROR, bob.getCommandType());
		assertEquals("该手机号已存在", bob.getStringAttribute(1));
		Command carol = addUser(alice, "Carol Zhao", "13800000003");
		// Attribute 1 of the reply is JSON whose success must be true; the raw text serves as the
		// failure message.
		assertTrue(carol.getStringAttribute(1), JsonParser.parseString(carol.getStringAttribute(1)).getAsJsonObject().get("success").getAsBoolean());
		// Adding the user does not set a company; it stays null until the invite is accepted.
		assertEquals(null, server.store.findUser("13800000003").company);

		// the invite arrives as a system message and its screen opens
		Activity invite = Screens.next(20000);
		// Screens.next(20000) waits for the next started activity, which must be the invite screen
		// that the system message opens.
		assertNotNull("no invite screen", invite);
		assertEquals(CompanyInviteActivity.class, invite.getClass());
		Screens.until(15000, () -> Screens.find(invite.getWindow().getDecorView(), "Acme Trading Co.") != null);
		assertNotNull(Screens.find(invite.getWindow().getDecorView(), "Acme Trading Co."));
		invite.findViewById(R.id.accept).performClick();
		// joined() polls the latest dialog for the joined text; after it appears, the server's
		// record must name company c1.
		assertTrue(Screens.until(10000, () -> joined()));
		assertEquals("c1", server.store.findUser("13800000003").company);
		Dialog joined = Screens.dialog();
		// Confirming the dialog must finish the invite screen, which then starts the main screen
		// again.
		joined.findViewById(R.id.dialog_sure).performClick();
		assertTrue(Screens.until(5000, invite::isFinishing));
		// the main screen it opens shows the company in the settings at once
		Activity again = Screens.next(invite);
		((ViewGroup) again.findViewById(R.id.l4)).getChildAt(0).performClick();
		// The first child of l4 opens the settings, which must show the company name without a
		// restart.
		assertTrue(Screens.until(5000, () -> "Acme Trading Co.".equals(((TextView) again.findViewById(R.id.setting_company_name)).getText().toString())));

		// answered once: the same invite again is refused
		assertFalse(server.store.records.call("10003", "accounts", "processCompanyInvite",
				"{\"userId\":\"10003\",\"accountId\":\"c1\",\"accept\":true}").get("success").getAsBoolean());
	}

	@Test
	public void theOldClientAcceptsTheInviteAmongItsSystemNotices() throws Exception {
		oldClient = true;
		server = Steps.oldClientServer();
		Activity main = Steps.oldClientMain("13800000003", "carol123");
		// her settings offer no base data to update, as she has no company yet
		main.findViewById(R.id.topbar_menu).performClick();
		Screens.tapInPopup("设置");
		Activity settings = Screens.next(main);
		// Without a company, setting_base_date is not shown.
		assertFalse(settings.findViewById(R.id.setting_base_date).isShown());
		settings.finish();
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// Only the command type is checked here: TYPE_RESULT means the server accepted the add.
		assertEquals(Command.TYPE_RESULT, addUser(alice, "Carol Zhao", "13800000003").getCommandType());

		// Lets the client run 2 s so the invite notice can arrive before 系统通知 is opened.
		Steps.run(2000);
		Screens.tap(main.getWindow().getDecorView(), "系统通知");
		Activity notices = Screens.next(main);
		assertTrue(Screens.until(10000, () -> Screens.row(notices.getWindow().getDecorView(), "Alice Wang 邀请您加入") != null));
		Screens.tap(notices.getWindow().getDecorView(), "Alice Wang 邀请您加入");
		Activity invite = Screens.next(notices);
		// The old client opens its own CompanyInviteActivity from the notice row.
		assertEquals(com.bradatro.oa.im.imactivity.CompanyInviteActivity.class, invite.getClass());
		invite.findViewById(R.id.accept).performClick();
		assertTrue(Screens.until(10000, () -> joined()));
		assertEquals("c1", server.store.findUser("13800000003").company);
	}

	/** Whether the dialog shown says the user has joined the company. */
	private static boolean joined() {
		Dialog d = ShadowDialog.getLatestDialog();
		// False when no dialog has been shown yet or when the latest one is no longer showing.
		return d != null && d.isShowing() && Screens.find(d.getWindow().getDecorView(), "您已经加入:Acme Trading Co.") != null;
	}

	/** AddUserActivity's call for one picked contact. */
	private static Command addUser(NewClient admin, String name, String mobile) throws Exception {
		// Command 255 carries the operation name in attribute 1 and the user's JSON in attribute
		// 2, with sex and password fixed.
		Command cmd = NewClient.command("10001", "acme.company", 255);
		cmd.setStringAttribute(1, "addUser");
		cmd.setStringAttribute(2, "{\"name\":\"" + name + "\",\"sex\":\"Male\",\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}");
		return admin.ask(cmd);
	}
}
