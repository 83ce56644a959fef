/*
 * Robolectric tests of notices between a logged-in client user and a second user, bob, who is held
 * on a raw ImConnection. Every packet that reaches bob is collected into a list. The helpers send
 * that connection's receipts, confirmations and Command 255 notice calls, and arrived polls the
 * list for notice messages of a given business type. Each test starts its own stub server and
 * disconnects and stops everything in finally, whether or not it fails. The screens are walked
 * with Screens.next, pick and giveBack, and status texts are awaited with Screens.until before
 * being asserted.
 */
package com.eltetec.chat.noticechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imactivity.NotifActivity;
import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.RecentFragmentTemp;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notices from the main screen, between two seed users: Alice sends one from the chat tab's "+"
 * menu (new client); Bob, on the other side, gets it, and his receipt and confirmation show on
 * her notice. Bob's notice to Alice in the old client pops up, and she confirms it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class NoticesTest {

	@Test
	public void aNoticeFromTheChatTabReachesBobAndHisConfirmationShowsOnIt() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		// Packets arrive on the connection's thread while the test thread polls, so a
		// copy-on-write list lets both use it without locking.
		final List<Packet> bobGets = new CopyOnWriteArrayList<Packet>();
		ImConnection bob = OldClient.connect(server, "im.example", bobGets, null);
		try {
			bob.login("13800000002", "bob123");
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			Screens.forgetStarted();

			// the chat tab's "+": the notice cell opens the organisation, from the company down to Bob
			Screens.fragment(main, RecentFragmentTemp.class).getView().findViewById(R.id.topbar_menu).performClick();
			// the cell, in the menu's second row, whole within the dialog
			View plus = Screens.dialog().getWindow().getDecorView();
			// The menu dialog needs time to lay out before its cell's size can be checked.
			Steps.pass(300);
			View cell = Screens.all(plus).stream()
					.filter(v -> v instanceof TextView && app.getString(R.string.create_notif).equals(((TextView) v).getText().toString())).findFirst().get();
			android.graphics.Rect whole = new android.graphics.Rect();
			// The visible rectangle having the full height means the cell is not clipped by the
			// dialog, and a height above zero means it was laid out.
			assertTrue(cell.getGlobalVisibleRect(whole) && whole.height() == cell.getHeight() && cell.getHeight() > 0);
			Screens.tapInDialog(app.getString(R.string.create_notif));
			Activity company = Screens.next(main);
			Activity sales = open(company, "Sales");
			Activity north = open(sales, "North Sales");
			pick(north, "Bob Li");
			// OK on the deepest chooser ends the selection; each giveBack passes the result up
			// until main starts the create screen.
			north.findViewById(R.id.syrenia_topview_btnOk).performClick();
			Screens.giveBack(sales, north);
			Screens.giveBack(company, sales);
			Screens.giveBack(main, company);

			Activity create = Screens.next(main);
			// The member count label must reflect the single person picked.
			assertEquals("共1人", ((TextView) create.findViewById(R.id.activity_create_notif_memberscount)).getText().toString());
			// the harmless mistake first: no title
			create.findViewById(R.id.syrenia_topview_btnOk).performClick();
			assertEquals(app.getString(R.string.notif_title_notnull), ShadowToast.getTextOfLatestToast());
			((EditText) create.findViewById(R.id.activity_create_notif_title)).setText("Stock count on Friday");
			create.findViewById(R.id.syrenia_topview_btnOk).performClick();
			final Activity notice = Screens.next(create);
			ScreenPrinter.print(notice);
			assertEquals("Stock count on Friday", ((TextView) notice.findViewById(R.id.chat_titlebar_TitleName)).getText().toString());
			final TextView sign = (TextView) notice.findViewById(R.id.notif_chat_headview_btn);
			// Waits up to 15 s for the status text; the assertion repeats the check so that a
			// timeout reports the text actually shown.
			Screens.until(15000, () -> "已发送 1 人, 未签收 1 人 ,  查看详情".equals(sign.getText().toString()));
			assertEquals("已发送 1 人, 未签收 1 人 ,  查看详情", sign.getText().toString());

			// Bob's side: the notice arrives
			Message got = arrived(bobGets, 10);
			assertEquals("Stock count on Friday", got.getStringAttribute(10));
			assertEquals("10001", got.getStringAttribute(11));
			assertEquals(Integer.valueOf(0), got.getByteAttribute(13));
			// before he says he has it, Alice reminds everyone who has not
			sign.performClick();
			Activity detail = Screens.next(notice);
			Screens.untilShown(detail, "未接收");
			Screens.seen(Screens.byId(detail.getWindow().getDecorView(), R.id.lin).get(0));
			TextView resend = (TextView) Screens.byId(detail.getWindow().getDecorView(), R.id.notice_confirm_detial_resend).get(0);
			Screens.seen(resend);
			assertEquals(app.getString(R.string.repeat_send), resend.getText().toString());
			detail.findViewById(R.id.syrenia_topview_btnOk).performClick();
			// the dialog asks its question and shows nothing else
			View asked = Screens.dialog().getWindow().getDecorView();
			assertFalse(Screens.shown(asked), Screens.shows(asked, "签到提醒"));
			// Confirming the dialog sends a reminder, which reaches bob as business type 3 with
			// the title in its body.
			asked.findViewById(R.id.dialog_sure).performClick();
			assertEquals("请查看通知：Stock count on Friday", arrived(bobGets, 3).getMessageBody());
			detail.finish();
			// his client says it has it: he shows as received; and he confirms it
			received(bob, got);
			// the receipt reaches Alice's client on its own time: the detail reads what her phone stored
			final Long noticeId = Long.valueOf(got.getFrom().getId());
			// Polls the client's stored notice users for up to 10 s until one is marked received,
			// since the detail screen shows what is stored.
			Screens.until("Bob's receipt on Alice's phone", 10000, () -> NoticeService.getInstance(app).findNoticeUsers(noticeId).stream().anyMatch(u -> u.getReceive()));
			sign.performClick();
			Screens.untilShown(Screens.next(notice), "已接收");
			confirm(bob, got);

			// ... and Alice's notice says everyone has confirmed
			assertTrue(sign.getText().toString(), Screens.until(10000, new Callable<Boolean>() {
				public Boolean call() {
					return notice.getString(R.string.all_member_confirm).equals(sign.getText().toString());
				}
			}));

			// she closes it: Bob's notice is closed too
			Screens.action(notice, "关闭通知");
			// Closing the notice reaches bob as business type 4, with byte attribute 14 set to 1.
			assertEquals(Integer.valueOf(1), arrived(bobGets, 4).getByteAttribute(14));
		} finally {
			// Runs even when an assertion fails, so the connection and server never outlive the
			// test.
			bob.disconnect();
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void aNoticeFromACompanyGroupInTheOldClientReachesBobAndHisConfirmationShowsOnIt() throws Exception {
		StubServer server = Steps.oldClientServer();
		final List<Packet> bobGets = new CopyOnWriteArrayList<Packet>();
		ImConnection bob = OldClient.connect(server, "im.example", bobGets, null);
		try {
			bob.login("13800000002", "bob123");
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Screens.forgetStarted();
			// contacts tab -> my groups -> the company's group -> "+" -> notice
			((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
			Steps.run(500);
			// The group list has to be pulled from the server before the my-group entry leads to
			// any rows.
			Screens.pullForGroups(main);
			Screens.tap(main.getWindow().getDecorView(), main.getString(com.bradatro.oa.R.string.my_group));
			Activity groups = Screens.next(main);
			final ListView list = (ListView) groups.findViewById(com.bradatro.oa.R.id.activity_roster_toplistView1);
			// Waits until the adapter holds more than one row, so the company's group can be
			// tapped.
			assertTrue(Screens.until(5000, new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() > 1;
				}
			}));
			ScreenPrinter.print(groups);
			Screens.tap(list, "Acme Trading Co.");
			Activity chat = Screens.next(groups);
			Screens.action(chat, "发通知");
			Activity create = Screens.next(chat);
			Steps.run(1000);
			ScreenPrinter.print(create);
			((EditText) create.findViewById(com.bradatro.oa.R.id.activity_create_notif_title)).setText("Inventory on Monday");
			create.findViewById(com.bradatro.oa.R.id.activity_create_notif_finish).performClick();
			final Activity notice = Screens.next(create);
			ScreenPrinter.print(notice);
			final TextView sign = (TextView) notice.findViewById(com.bradatro.oa.R.id.notif_chat_headview_btn);
			// The group notice goes to two recipients, and neither has signed at first.
			Screens.until(15000, () -> "已发送 2 人, 未签收 2 人 ,  查看详情".equals(sign.getText().toString()));
			assertEquals("已发送 2 人, 未签收 2 人 ,  查看详情", sign.getText().toString());

			Message got = arrived(bobGets, 10);
			assertEquals("Inventory on Monday", got.getStringAttribute(10));
			// Attribute 15 carries the name of the group the notice was sent from.
			assertEquals("Acme Trading Co.", got.getStringAttribute(15));
			received(bob, got);
			confirm(bob, got);
			assertTrue(sign.getText().toString(), Screens.until(10000, new Callable<Boolean>() {
				public Boolean call() {
					// After bob receives and confirms, one of the two recipients is still
					// unsigned.
					return "已发送 2 人, 未签收 1 人 ,  查看详情".equals(sign.getText().toString());
				}
			}));
		} finally {
			bob.disconnect();
			// The old-client server is stopped through its own step instead of clearing routes and
			// stopping it directly.
			Steps.stopOldClient(server);
		}
	}

	@Test
	public void aNoticeToTheOldClientIsConfirmedFromItsPopUpAndItsRowKeepsItsTitle() throws Exception {
		StubServer server = Steps.oldClientServer();
		final List<Packet> bobGets = new CopyOnWriteArrayList<Packet>();
		ImConnection bob = OldClient.connect(server, "im.example", bobGets, null);
		try {
			bob.login("13800000002", "bob123");
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Screens.forgetStarted();
			// Bob sends Alice a notice: it pops up on her screen
			String noticeId = call(bob, "createNotice", new JSONObject().put("title", "Fire drill at ten")
					.put("content", "Meet in the car park").put("users", new JSONArray().put("10001"))).getString("id");
			Activity popUp = Screens.next(main);
			assertEquals(NotifActivity.class, popUp.getClass());
			Screens.untilShown(popUp, "Fire drill at ten");
			// she puts it off first
			Screens.tap(popUp.getWindow().getDecorView(), popUp.getString(com.bradatro.oa.R.string.confirm_notice_late));
			assertEquals(popUp.getString(com.bradatro.oa.R.string.confirm_notice_late_please), Steps.toast());
			// Bob reminds her: it pops up again, and she confirms it
			call(bob, "resendNotice", new JSONObject().put("id", noticeId).put("to", "10001"));
			Activity again = Screens.next(main);
			Screens.tap(again.getWindow().getDecorView(), again.getString(com.bradatro.oa.R.string.ok));
			// Confirming from the pop-up sends bob a message of business type 2.
			assertEquals("已确认通知", arrived(bobGets, 2).getMessageBody());

			// her recent chats: the notice's row still names it by its title
			final View recent = main.findViewById(com.bradatro.oa.R.id.activity_recent_listView);
			// A one-element array lets the lambda keep a result; the loop keeps the last row that
			// mentions the signed status.
			final String[] row = new String[1];
			Screens.until("the notice's row with her confirmation", 10000, () -> {
				for (String r : Screens.rows(recent)) {
					row[0] = r.contains("已签收通知") ? r : row[0];
				}
				return row[0] != null;
			});
			// The row still starts with the notice's title and does not show the notice's raw id.
			assertTrue(row[0], row[0].startsWith("Fire drill at ten"));
			assertFalse(row[0], row[0].contains(noticeId));
		} finally {
			bob.disconnect();
			Steps.stopOldClient(server);
		}
	}

	@Test
	public void aNoticePutOffFromTheNewClientsNoticeListSaysSoAndCloses() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		ImConnection bob = OldClient.connect(server, "im.example", new CopyOnWriteArrayList<Packet>(), null);
		try {
			bob.login("13800000002", "bob123");
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			Screens.forgetStarted();
			call(bob, "createNotice", new JSONObject().put("title", "Fire drill at ten")
					.put("content", "Meet in the car park").put("users", new JSONArray().put("10001")));
			// it pops up; she leaves it, and later opens it from the chat tab's notice list
			Screens.next(main).finish();
			Activity notices = Screens.openRecent(main, app.getString(R.string.notice_msg_title));
			Screens.tap(notices.findViewById(R.id.listView), "Fire drill at ten");
			Activity popUp = Screens.next(notices);
			// Opening the notice from the list shows the confirmation pop-up of the new client.
			assertEquals(ConfirmNotifActivity.class, popUp.getClass());
			// 稍后确认: the pop-up says so and closes
			popUp.findViewById(R.id.activity_notif_sorr_lateconfirm).performClick();
			// Confirming later shows a toast and closes the pop-up at once.
			assertEquals(app.getString(R.string.confirm_notice_late_please), Steps.toast());
			assertTrue(popUp.isFinishing());
		} finally {
			bob.disconnect();
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void aNoticeScreenOpenedWithoutItsNoticeSaysSoAndCloses() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Steps.newClientMain(app, "13800000001", "alice123");
			// a notice message without its sender's id: the screen gets no notice id
			Activity notice = Screens.start(new Intent(app, NoticeChatActivity.class).putExtra("msgOwn", (String) null));
			assertEquals("通知不存在", ShadowToast.getTextOfLatestToast());
			assertTrue(notice.isFinishing());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	/** A notice call of Bob's (the company's Command 255), answering its result. */
	private static JSONObject call(ImConnection bob, String method, JSONObject params) throws Exception {
		// Sends a Command 255 from user 10002 to the company component, with the method name in
		// attribute 1 and the JSON parameters in attribute 2. It then waits for the matching
		// answer and returns the "messages" object from the JSON in the answer's attribute 1;
		// org.json throws if that key is missing.
		Command cmd = new Command();
		cmd.setCommandId(255);
		cmd.setFrom(new PeerId("10002"));
		cmd.setTo(new PeerId("", "acme.company"));
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, params.toString());
		Command answer = (Command) bob.sendPacketAndWait(cmd, OldClient.answers(cmd));
		return new JSONObject(answer.getStringAttribute(1)).getJSONObject("messages");
	}

	/** Taps the row of a department and opens the screen of its people. */
	private static Activity open(Activity chooser, String name) throws Exception {
		pick(chooser, name);
		// The tapped department opens its own screen, which Screens.next returns.
		return Screens.next(chooser);
	}

	/** Taps the row showing name in an organisation chooser, once the tree is there. */
	private static void pick(Activity chooser, final String name) throws Exception {
		// Polls for up to 5 s until a row's AllContactItem name equals name, with the last match
		// winning; it then clicks that position, which also serves as the id.
		final ListView list = (ListView) chooser.findViewById(com.bradatro.oa.R.id.listView);
		final int[] at = {-1};
		assertTrue(name + " is not listed", Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (name.equals(((AllContactItem) list.getAdapter().getItem(i)).getName())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		}));
		// The click is made with no view, so only the position and id reach the list's listener.
		list.performItemClick(null, at[0], at[0]);
	}

	/** Bob's client tells the notice it has arrived. */
	private static void received(ImConnection bob, Message got) throws Exception {
		// The receipt goes from 10002 to the notice's own peer (its id and component), as message
		// type 1 and business type 1, with the sender's id in attribute 1.
		Message receipt = new Message();
		receipt.setFrom(new PeerId("10002"));
		receipt.setTo(new PeerId(got.getFrom().getId(), got.getFrom().getComponentId()));
		receipt.setMessageType(1);
		receipt.setBusinessType(1);
		receipt.setMessageBody("已经收到通知");
		receipt.setStringAttribute(1, "10002");
		bob.sendPacket(receipt);
	}

	/** Bob confirms the notice. */
	private static void confirm(ImConnection bob, Message got) throws Exception {
		String noticeId = got.getFrom().getId();
		Command confirm = new Command();
		confirm.setCommandId(255);
		confirm.setFrom(new PeerId("10002"));
		confirm.setTo(new PeerId("", "acme.company"));
		confirm.setStringAttribute(1, "markNoticeConfirmed");
		confirm.setStringAttribute(2, new JSONObject().put("id", noticeId).toString());
		Command answer = (Command) bob.sendPacketAndWait(confirm, OldClient.answers(confirm));
		// The server's answer must report success; on failure the raw answer is shown as the
		// message.
		assertTrue(answer.getStringAttribute(1), new JSONObject(answer.getStringAttribute(1)).getBoolean("success"));
	}

	/** The notice message of a business type that reached the old connection. */
	private static Message arrived(final List<Packet> got, final int businessType) throws Exception {
		// Polls for up to 10 s for a Message from a component whose id starts with "notice." and
		// that has the wanted business type; the last match wins, so a later copy of the same type
		// replaces an earlier one.
		final Message[] found = new Message[1];
		Screens.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				for (Packet p : got) {
					if (p instanceof Message && ((Message) p).getFrom().getComponentId().startsWith("notice.")
							&& ((Message) p).getBusinessType() == businessType) {
						found[0] = (Message) p;
					}
				}
				return found[0] != null;
			}
		});
		// Until's own result is not checked, so a timeout is reported here with the business type
		// that never arrived.
		assertNotNull("no notice message of type " + businessType + " arrived", found[0]);
		return found[0];
	}
}
