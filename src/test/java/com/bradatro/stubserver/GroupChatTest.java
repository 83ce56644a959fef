package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.oa.im.imactivity.BaseChatActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imactivity.MultiChatActivity;
import com.bradatro.oa.im.imconnectionservice.RecentChatService.RecentChatInfo;
import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.chat.groupchat.GroupChatActivity;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A group's messages from another member, shown in each client's group chat opened from its main
 * screen, and the reply reaching that member from the group; in the new client the group's zone;
 * in the old client a voice reply too, and that voice sent back by the member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class GroupChatTest {

	private StubServer server;
	private boolean oldClient;
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		if (oldClient) {
			Steps.stopOldClient(server);
		} else {
			// the app logs out, so that its reconnect worker doesn't log Alice in to the next test's server
			((EltetecApplication) RuntimeEnvironment.getApplication()).getImService().getConnection().logout();
			StubRoute.clear();
			server.stop();
		}
	}

	/** Bob writes to the seed's group P1 ("Sales team", personal) from the new client's transport. */
	private NewClient bobWritesToTheGroup(String... texts) throws Exception {
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		for (String text : texts) {
			Message m = new Message();
			m.setFrom(new PeerId("10002"));
			m.setTo(new PeerId("P1", "groupchat."));
			m.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
			m.setArrivedTime(System.currentTimeMillis());
			m.setMessageBody(text);
			bob.session.write(m);
		}
		return bob;
	}

	/** The next group message Bob gets: from the group, with Alice as its sender. */
	private static void bobHearsFromTheGroup(NewClient bob, String text) throws Exception {
		Message got;
		do {
			got = bob.next(Message.class);
		} while (!text.equals(got.getMessageBody()));
		assertEquals("P1", got.getFrom().getId());
		assertEquals("groupchat.", got.getFrom().getComponentId());
		assertEquals("10001", got.getSender());
	}

	@Test
	public void newClientShowsTheOtherMembersMessages() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
		NewClient bob = bobWritesToTheGroup("Visit at Acme moved to Friday", "Bring the new catalogue");

		final Activity chat = Screens.openRecent(main, "Sales team");
		assertEquals(GroupChatActivity.class, chat.getClass());
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.bodies(chat).contains("Visit at Acme moved to Friday")
						&& Screens.bodies(chat).contains("Bring the new catalogue");
			}
		}));
		for (MessageProperties m : Screens.messages(chat)) {
			assertEquals("10002", m.getMsgSenderId());
		}
		// no menu icon in the bar, as nothing listens on it here
		assertFalse(chat.findViewById(R.id.chat_titlebar_menu).isShown());

		// a slip first: the send button with nothing typed sends nothing
		chat.findViewById(R.id.activity_chat_send_btn).performClick();
		((EditText) chat.findViewById(R.id.activity_chat_msg_et)).setText("Noted, see you Friday");
		chat.findViewById(R.id.activity_chat_send_btn).performClick();
		bobHearsFromTheGroup(bob, "Noted, see you Friday");
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.bodies(chat).size() == 3;
			}
		}));

		// the group's zone, from the chat's top bar: its head names the group and no user
		chat.findViewById(R.id.chat_titlebar_icon).performClick();
		Activity zoneScreen = Screens.next(chat);
		String zone = Screens.untilShown(zoneScreen, "Sales team>>");
		assertFalse(zone, zone.contains("用户名"));

		// its page, from there: the add cell's picker, a member ticked in its box, and 确定 adds him
		Screens.tap(zoneScreen.getWindow().getDecorView(), "Sales team>>");
		Activity page = Screens.next(zoneScreen);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.activity_group_member_listView1);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		Activity picker = Screens.next(page);
		Screens.until(5000, () -> !Screens.byId(picker.getWindow().getDecorView(), R.id.roster_adapter_item__ckbox).isEmpty());
		// its 全选 from the start, and its list takes the page (the letters a strip at its right)
		assertEquals("全选", ((TextView) picker.findViewById(R.id.all_choice)).getText().toString());
		assertTrue(picker.findViewById(R.id.activity_add_group_member_listView1).getHeight() > picker.getWindow().getDecorView().getHeight() / 2);
		Screens.byId(picker.getWindow().getDecorView(), R.id.roster_adapter_item__ckbox).get(0).performClick();
		picker.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.giveBack(page, picker);
		assertTrue(Screens.until(5000, () -> server.store.groups.get("P1").members.size() == 3));
	}

	@Test
	public void newClientClosesTheChatOfAGroupItDoesNotHave() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity chat = Screens.start(new Intent(main, GroupChatActivity.class).putExtra(GroupChatActivity.MSG_OWN, "P404"));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void newClientKeepsAGroupsNoticePermitWhenTheGroupsComeAgain() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Steps.newClientMain(app, "13800000001", "alice123");
		// the permit and the department's id, as GroupNoticeSendUpdate stores them
		app.getGroupService().updateNoticeSendPermit("P1", 1, "D7");
		server.store.groups.get("P1").name = "Sales and service";
		app.getContactService().refreshContactAndGroup();
		assertTrue(Screens.until(5000, () -> "Sales and service".equals(app.getGroupService().getGroupName("P1"))));
		Group p1 = app.getEntityManager().get(Group.class, "P1");
		assertTrue(p1.getNoticeSendPermit());
		assertEquals("D7", p1.getInternalId());
	}

	@Test
	public void newClientDropsTheCompanyGroupsMembersWhenItLeavesTheCompany() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Steps.newClientMain(app, "13800000002", "bob123");
		Callable<Integer> g2Members = () -> app.getEntityManager().count(GroupMemb.class, "GROUP_ID = ?", new Object[] { "G2" });
		assertTrue(Screens.until(5000, () -> g2Members.call() > 0));
		// the admin deletes him, as her UpdateUserActivity sends it, and the company group G2 goes with its members
		assertTrue(server.store.records.call("10001", "acme.company", "deleteUser", "{\"id\":\"10002\"}").get("success").getAsBoolean());
		assertTrue(Screens.until(10000, () -> !app.getUserPreference().getUserInfo().isEnableCompanyAccount()));
		assertFalse(app.getGroupService().findGroup("G2"));
		assertEquals(0, (int) g2Members.call());
	}

	@Test
	public void oldClientShowsTheOtherMembersMessages() throws Exception {
		oldClient = true;
		server = Steps.oldClientServer();
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		// the contacts tab pulled down, as the user gets his contacts and groups
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
		Steps.run(500);
		Screens.pullForGroups(main);
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CHAT).performClick();
		NewClient bob = bobWritesToTheGroup("Visit at Acme moved to Friday", "Bring the new catalogue");

		final ListView recent = (ListView) main.findViewById(com.bradatro.oa.R.id.activity_recent_listView);
		final int[] row = {-1};
		assertTrue("no recent chat of the group", Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < recent.getAdapter().getCount(); i++) {
					if ("P1".equals(((RecentChatInfo) recent.getAdapter().getItem(i)).getRecentChat().getMsgOwn())) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		}));
		recent.performItemClick(null, row[0], row[0]);
		final Activity chat = Screens.next(main);
		assertEquals(MultiChatActivity.class, chat.getClass());
		assertEquals(main.getString(com.bradatro.oa.R.string.personal_group), ((TextView) chat.findViewById(com.bradatro.oa.R.id.chat_titlebar_mark)).getText().toString());
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.oldBodies(chat).contains("Visit at Acme moved to Friday") && Screens.oldBodies(chat).contains("Bring the new catalogue");
			}
		}));
		assertFalse(chat.findViewById(com.bradatro.oa.R.id.chat_titlebar_menu).isShown());

		chat.findViewById(com.bradatro.oa.R.id.activity_chat_send_btn).performClick();
		((EditText) chat.findViewById(com.bradatro.oa.R.id.activity_chat_msg_et)).setText("Noted, see you Friday");
		chat.findViewById(com.bradatro.oa.R.id.activity_chat_send_btn).performClick();
		bobHearsFromTheGroup(bob, "Noted, see you Friday");

		// a voice reply, held on the talk button; the microphone records two seconds of AMR frames
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(com.bradatro.oa.R.id.activity_chat_send_record_voice).performClick();
		Steps.pass(300);
		View talk = chat.findViewById(com.bradatro.oa.R.id.activity_chat_bottom_record_bg1);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field recording = BaseChatActivity.class.getDeclaredField("voiceFile");
		recording.setAccessible(true);
		byte[] amr = new byte[6 + 32 * 100];
		amr[6] = 60;
		Files.write(((File) recording.get(chat)).toPath(), amr);
		Steps.pass(1300);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Steps.pass(2000);
		Message voice;
		do {
			voice = bob.next(Message.class);
		} while (!"audio/exsyschat".equals(voice.getStringAttribute(257)));
		assertEquals("P1", voice.getFrom().getId());
		assertTrue(Screens.until(5000, () -> Screens.oldBodies(chat).size() == 4));
		Steps.pass(500);
		assertTrue(ScreenPrinter.print(chat), Screens.shows(chat, "2\""));
		// her own voice row: delivered, with no spinner beside it
		assertEquals(0, Screens.byId(chat.getWindow().getDecorView(), com.bradatro.oa.R.id.chat_item_record_right_time_load).size());
		// she plays it and turns the screen off: the playing ends, and the screen is no longer kept on
		Screens.byId(chat.getWindow().getDecorView(), com.bradatro.oa.R.id.chat_item_record_right_rel).get(0).performClick();
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		chat.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Steps.pass(200);
		assertFalse(screenOn.isHeld());
		// Bob sends the recording back: Alice's row of it shows the download done, no spinner left
		Message back = new Message();
		back.setFrom(new PeerId("10002"));
		back.setTo(new PeerId("P1", "groupchat."));
		back.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
		back.setBusinessType(31);
		back.setArrivedTime(System.currentTimeMillis());
		back.setMessageBody("[语音]");
		back.setStringAttribute(255, voice.getStringAttribute(255));
		back.setLongAttribute(256, voice.getLongAttribute(256));
		back.setStringAttribute(257, "audio/exsyschat");
		back.setStringAttribute(258, voice.getStringAttribute(258));
		bob.session.write(back);
		assertTrue(Screens.until(5000, () -> Screens.oldBodies(chat).size() == 5));
		Steps.pass(3000);
		assertEquals(ScreenPrinter.print(chat), 0, Screens.byId(chat.getWindow().getDecorView(), com.bradatro.oa.R.id.chat_item_record_left_time_load).size());
	}
}
