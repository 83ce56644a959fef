/*
 * Walks a company group's lifecycle in the old client under Robolectric, while a NewClient logged
 * in as 10002 reads the notifications the server sends. The test opens the group list from the
 * contacts tab and waits until it shows what store.groupsOf gives for 10001. It then creates a
 * group with one picked member and checks the notification and the chat that opens. From the
 * members screen it renames the group, removes 10002 and deletes it. Each server change is read by
 * a loop that skips notifications until the expected type arrives, so the steps must run in this
 * order.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.CreateGroupActivity;
import com.bradatro.oa.im.imactivity.GroupListActivity;
import com.bradatro.oa.im.imactivity.ImAddMemberActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imactivity.MultiChatActivity;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A company group made in the old client, from its contacts tab: the group list it opens shows the
 * user's groups, the new group opens in its group chat, and its other member is told of it; its
 * members screen renames it, takes a member out and deletes it, each told to the member.
 */
@RunWith(RobolectricTestRunner.class)
public class OldGroupCreationTest {

	private StubServer server;
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		Steps.stopOldClient(server);
	}

	@Test
	public void companyGroupIsMadeAndItsMemberIsTold() throws Exception {
		server = Steps.oldClientServer();
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// the contacts tab, pulled down for the contacts and groups, then "my groups"
		((ViewGroup) main.findViewById(R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
		Steps.run(500);
		Screens.pullForGroups(main);
		Screens.tap(main.getWindow().getDecorView(), main.getString(R.string.my_group));
		final Activity groups = Screens.next(main);
		assertEquals(GroupListActivity.class, groups.getClass());
		// the list follows the groups the pull brings: each of hers on the server
		final List<String> hers = new ArrayList<String>();
		// The expected names come from the server store itself, so the check follows whatever
		// groups the seed holds for 10001.
		for (Store.Group g : server.store.groupsOf("10001")) {
			hers.add(g.name);
		}
		// Polls, with a limit of 10000, until the shown names match the expected ones in count and
		// all of the expected names are present.
		assertTrue(Screens.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				ListView shown = (ListView) groups.findViewById(R.id.activity_roster_toplistView1);
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < shown.getAdapter().getCount(); i++) {
					names.add(((MyGroup) shown.getAdapter().getItem(i)).getName());
				}
				return names.size() == hers.size() && names.containsAll(hers);
			}
		}));

		// "create group", "create company group"
		groups.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.tapInPopup(main.getString(R.string.create_company_group));
		Activity create = Screens.next(groups);
		assertEquals(CreateGroupActivity.class, create.getClass());
		// a slip: done with no name is refused
		create.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Tapping done with an empty name must raise the group_name_notnull toast.
		assertEquals(main.getString(R.string.group_name_notnull), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.activity_creategroup_name)).setText("Supplier visit");
		AdapterView<?> members = (AdapterView<?>) create.findViewById(R.id.activity_create_group_gridview);
		// Position 1 of the member grid asks for a member picker; no view is passed.
		members.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = Screens.askedForResult(create);
		assertEquals(ImAddMemberActivity.class.getName(), pick.intent.getComponent().getClassName());
		// the picker's list takes the page, the letters a strip at its right
		Activity picker = Screens.start(pick.intent);
		// The picker is opened only to check its layout, with its list taller than half the
		// window; it is then closed and its result is given by hand.
		assertTrue(picker.findViewById(R.id.activity_add_group_member_listView1).getHeight() > picker.getWindow().getDecorView().getHeight() / 2);
		picker.finish();
		ImUnifyColleague colleague = new ImUnifyColleague();
		colleague.setImNumber("10002");
		colleague.setName("Bob Li");
		ArrayList<ImUnifyColleague> picked = new ArrayList<ImUnifyColleague>();
		picked.add(colleague);
		// The result goes to the create screen under the same intent it asked with, carrying one
		// colleague, 10002, under "list".
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("list", picked));
		create.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Null after the limit means the create screen started no next screen, which is reported
		// by the message below.
		Intent next = Steps.waitForNext(create, false, 10000);
		assertNotNull("no group chat opened", next);

		// Bob is told of the group, which opens in Alice's group chat
		Notification told;
		// The creation notice is type 1; any other notification reaching 10002 first is skipped.
		do {
			told = bob.next(Notification.class);
		} while (told.getType() != 1);
		// Byte attribute 1 carries the encoded groups; the first one is the new group.
		GroupInfo made = GroupInfo.decodeGroups(told.getByteArrayAttribute(1))[0];
		assertEquals("Supplier visit", made.getName());
		List<String> ids = new ArrayList<String>();
		for (GroupMember m : made.getMembers()) {
			ids.add(m.getId());
		}
		assertTrue(ids.contains("10001") && ids.contains("10002"));
		// The failure message prints the intent and its extras; the server's group id must be the
		// chat's msgOwn extra.
		assertEquals(next.toString() + next.getExtras(), made.getId(), next.getStringExtra("msgOwn"));
		Activity chat = Screens.start(next);
		assertEquals(MultiChatActivity.class, chat.getClass());
		assertEquals("Supplier visit", ((TextView) chat.findViewById(R.id.chat_titlebar_TitleName)).getText().toString());
		assertEquals(main.getString(R.string.company_group), ((TextView) chat.findViewById(R.id.chat_titlebar_mark)).getText().toString());
		// its members: she made it, so she may rename or delete it
		chat.findViewById(R.id.chat_titlebar_icon).performClick();
		Activity admin = Screens.next(chat);
		Screens.seen(admin.findViewById(R.id.group_detail_bot));
		Screens.seen(Screens.find(admin.getWindow().getDecorView(), main.getString(R.string.remove_group)));
		// she renames it, and Bob is told
		admin.findViewById(R.id.group_detial_bottomview_updategroup).performClick();
		EditInputDialog rename = (EditInputDialog) Screens.dialog();
		rename.getEditCount().setText("Supplier visits");
		rename.getBtnSure().performClick();
		// Waits up to 5000 for the handler_success toast; 10002 must then get a type 8 notice with
		// the new name.
		assertTrue(Screens.until(5000, () -> main.getString(R.string.handler_success).equals(ShadowToast.getTextOfLatestToast())));
		do {
			told = bob.next(Notification.class);
		} while (told.getType() != 8);
		assertEquals("Supplier visits", GroupInfo.decodeGroups(told.getByteArrayAttribute(1))[0].getName());
		// she takes Bob out of it (a long press on him), and he is told
		AdapterView<?> grid = (AdapterView<?>) admin.findViewById(R.id.activity_group_member_listView1);
		// The grid's order is not fixed, so position 0 is checked and 10002 is taken to be at 1
		// otherwise; this relies on the group having exactly two members.
		int his = "10002".equals(((com.bradatro.oa.im.improvider.GroupMember) grid.getAdapter().getItem(0)).getImNumber()) ? 0 : 1;
		// The long-click listener is called directly with a null view, giving the position and id
		// the grid itself would pass.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, his, his);
		((CustomDialog) Screens.dialog()).getBtnSure().performClick();
		do {
			// Type 5 is the removal notice; its string attribute 2 names the member taken out.
			told = bob.next(Notification.class);
		} while (told.getType() != 5);
		assertEquals("10002", told.getStringAttribute(2));
		// she deletes it: the screen closes and the group is gone
		admin.findViewById(R.id.group_detial_bottomview_delgroup).performClick();
		((CustomDialog) Screens.dialog()).getBtnSure().performClick();
		// Waits for the members screen to finish before checking the toast and the store.
		assertTrue(Screens.until(5000, () -> admin.isFinishing()));
		assertEquals(main.getString(R.string.group_remove_success), ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.groups.containsKey(made.getId()));
		// a chat of a group she doesn't have closes at once
		assertTrue(Robolectric.buildActivity(MultiChatActivity.class, new Intent(main, MultiChatActivity.class).putExtra("msgOwn", "P404")).create().get().isFinishing());
	}
}
