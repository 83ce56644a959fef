/*
 * Drives the new-friend flow against the stub server. Two users send friend requests over an
 * old-client IM connection, and the logged-in user opens the new-friends list from the contacts
 * tab and accepts one of them. The store's user records are checked directly, and their contacts
 * list is polled until the acceptance arrives. The same test then checks the friends page, the
 * add-friend screen with an unknown number, and a friend's card. rowOf finds a shown list row by
 * its name; ask builds the request packet, sends it and checks the reply.
 */
package com.bradatro.start;

import static com.bradatro.start.Steps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.ContactActivity;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.WaitContactInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * New friends in the new client: Bob and Fang ask Alice to be her friends; she opens the contacts
 * tab's new-friends entry, sees a row for each, agrees to Fang's (tapping agree twice, the second
 * tap doing nothing) and the server has them as contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class NewFriendsJobTest {

	/**
	 * Started before each test and stopped after it, with StubRoute's routes cleared.
	 */
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = Steps.newClientServer((EltetecApplication) RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void requestsShowAsRowsAndAgreeingMakesAContact() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		assertNotNull(main);
		pass(1000);
		// Users are looked up in the store by login number; the polls below read these same
		// records, so changes the server makes show up in them.
		Store.User alice = server.store.findUser("13800000001");
		Store.User bob = server.store.findUser("13800000002");
		Store.User fang = server.store.findUser("13700000001");
		// The accepting user starts without this contact, so the later check proves that accepting
		// added it.
		assertTrue(!alice.contacts.contains(fang.id));
		ask(bob, alice);
		ask(fang, alice);
		// A pause so that both requests reach the client before the list is opened.
		pass(1500);

		((ViewGroup) main.findViewById(R.id.l3)).getChildAt(0).performClick();
		pass(500);
		Screens.tap(main.getWindow().getDecorView(), main.getString(R.string.new_contact));
		Activity newFriends = Screens.next(main);
		pass(500);
		String shown = Screens.printed(newFriends, bob.nickName, fang.nickName);
		ListView list = (ListView) newFriends.findViewById(R.id.listView);
		// Exactly two rows, one per request, with no duplicates.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shown, shown.contains(bob.nickName));
		assertTrue(shown, shown.contains(fang.nickName));

		View fangRow = rowOf(list, fang.nickName);
		View agree = fangRow.findViewById(R.id.agre_new_contact);
		assertEquals(View.VISIBLE, agree.getVisibility());
		assertEquals(app.getString(R.string.accept), ((TextView) agree).getText().toString());
		agree.performClick();
		pass(1500);
		// Polls the store for up to 15 seconds; the assert after it carries the failure message.
		Screens.until(15000, () -> alice.contacts.contains(fang.id));
		assertTrue("not a contact on the server", alice.contacts.contains(fang.id));
		// agreeing opens the chat with her
		assertEquals(ChatActivity.class.getName(), Screens.takeStarted().getComponent().getClassName());
		System.out.println("[user] taps agree again");
		// The row is looked up again in case the list rebuilt its views; a second tap must start
		// nothing and leave 已添加为好友 on the screen.
		rowOf(list, fang.nickName).findViewById(R.id.agre_new_contact).performClick();
		pass(500);
		assertNull(Screens.takeStarted());
		assertTrue(Screens.untilText(newFriends, "已添加为好友"));
		ScreenPrinter.print(newFriends);
		// the 好友 page: its list takes the page (the letters a strip at its right)
		Activity friends = Screens.start(new Intent(app, ContactActivity.class));
		// The roster list must take more than half the window's height.
		assertTrue(friends.findViewById(R.id.activity_roster_expandableListView).getHeight() > friends.getWindow().getDecorView().getHeight() / 2);

		// the add-friend screen keeps its scan row hidden, label and all
		Screens.tap(newFriends.getWindow().getDecorView(), newFriends.getString(R.string.add_im_contact));
		Activity add = Screens.next(newFriends);
		Screens.seen(add.findViewById(R.id.syrenia_search_box_img));
		// find returns null when no view carries the scan label, so the scan row is hidden, label
		// included.
		assertNull(Screens.find(add.getWindow().getDecorView(), add.getString(R.string.code_scren)));
		// a number nobody has
		Screens.type(add.findViewById(R.id.syrenia_search_box_input), "13999999999");
		add.findViewById(R.id.syrenia_search_box_img).performClick();
		assertTrue(Screens.untilText(add, "未找到该用户"));
		// Fang's card, where Alice lets her see her phone and email
		Activity card = Screens.start(new Intent(app, ContactDetailsActivity.class).putExtra("imNumber", fang.id));
		Screens.tap(card.getWindow().getDecorView(), "允许他看到我的手机号和邮箱");
		// Waits until the visibility checkbox is checked after the tap.
		Screens.until("her card shown to Fang", 15000, () -> ((CheckBox) card.findViewById(R.id.box_cvi_visibili)).isChecked());
		// a friend's card: her remark's edit mark and 删除好友
		Screens.seen(card.findViewById(R.id.edit));
		card.findViewById(R.id.edit).performClick();
		assertNotNull(Screens.find(Screens.dialog().getWindow().getDecorView(), "修改备注名"));
		Screens.seen(Screens.find(card.getWindow().getDecorView(), app.getString(R.string.remove_friend)));
	}

	/** The shown row of the list that names the person. */
	private static View rowOf(ListView list, String name) {
		// Only rows currently laid out as children are searched, so a row scrolled out of view
		// ends in the AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = ScreenPrinter.texts(list.getChildAt(i));
			if (texts.contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	/** The user asks to be the other's friend (command 200), as a client's add-contact screen does. */
	private void ask(Store.User from, Store.User to) throws Exception {
		// Each request uses its own connection, which the finally block disconnects even when the
		// reply check fails.
		ImConnection c = OldClient.connect(server, "localhost", null, null);
		try {
			c.login(from.loginId, from.password);
			WaitContactInfo info = new WaitContactInfo();
			info.setRequestUser(from.id);
			info.setRequestNickName(from.nickName);
			info.setRequestMobilePhone(from.mobile);
			// The requester's nickname also serves as the request's remark.
			info.setRequestRemark(from.nickName);
			info.setToUser(to.id);
			info.setToNickName(to.nickName);
			info.setToMobilePhone(to.mobile);
			PacketBuffer b = new PacketBuffer();
			info.encode(b);
			Command cmd = new Command();
			// Command 200 carries the encoded WaitContactInfo as byte attribute 1, sent from the
			// requester to an empty peer id.
			cmd.setCommandId(200);
			cmd.setFrom(new PeerId(from.id));
			cmd.setTo(new PeerId(""));
			cmd.setByteArrayAttribute(1, b.toByteArray());
			// sendPacketAndWait blocks until a reply matching OldClient.answers arrives, and that
			// reply's command type must be 1.
			assertEquals(1, ((Command) c.sendPacketAndWait(cmd, OldClient.answers(cmd))).getCommandType());
			System.out.println("[start] " + from.nickName + " asks " + to.nickName + " to be friends");
		} finally {
			c.disconnect();
		}
	}
}
