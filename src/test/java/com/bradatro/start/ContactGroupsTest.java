/*
 * Drives the new client's personal-contact group screens under Robolectric, each test against its
 * own stub server. Every test first puts Carol's contacts or groups straight into the server
 * store, as user 10003 in the personal area. It then logs her in and runs the main looper 21
 * seconds so the delayed sync copies them into the local entity store. Only then does it walk from
 * the contacts tab to the group list and a group's member screen. Results are checked on screen
 * (the title's count and the rows), in the server store and in the local PersonalContactMembers
 * table.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.functions.crm.crmpersonalcontact.ContactsAdd2GroupListActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListGroupActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListGroupMemberActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Personal-contact groups in the new client, from the main screen's contacts tab: a group the user
 * makes, two of her contacts added to it (after pressing save with none chosen), the group listing
 * just those two, and one of them removed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ContactGroupsTest {

	/**
	 * Set at the start of each test rather than in a setup method; stop() and the group() and
	 * contactId() lookups all read it, so they act on the running test's server.
	 */
	private StubServer server;

	/**
	 * Clears the stub routes before stopping this test's server, so the next test's new server
	 * starts with no routes left over.
	 */
	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aGroupListsTheContactsAddedToItUntilRemoved() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// Carol's personal contacts, as the contact form adds them
		for (String name : new String[]{"Zhang Wei", "Li Lei", "Wang Fang"}) {
			// Each mobile is "1390000", the name's length, its first character's code modulo 10,
			// then "00": "Zhang Wei" gives 9 and 90 % 10 = 0, so 13900009000, and "Li Lei" gives 6
			// and 76 % 10 = 6, so 13900006600, keeping the three numbers distinct.
			assertTrue(server.store.records.call("10003", "personal", "psnAddPersonalContact",
					"{\"name\":\"" + name + "\",\"mobile\":\"1390000" + name.length() + name.charAt(0) % 10 + "00\",\"sex\":\"Male\"}")
					.get("success").getAsBoolean());
		}
		Activity main = Steps.newClientMain(app, "13800000003", "carol123");
		// the client syncs the personal contacts 20 s after it connects
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// Waits until exactly the three contacts are stored locally; the group screens read from
		// there, so moving on sooner could show an empty picker.
		assertTrue(Screens.until(10000, () -> app.getEntityManager().query(CrmPersonalContact.class, null, null, null).size() == 3));
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		Screens.tap(main.getWindow().getDecorView(), app.getString(R.string.personal_contact_group));
		Activity groups = Screens.next(main);
		assertEquals(PersonalContactListGroupActivity.class, groups.getClass());

		// The top bar's menu opens the new-group dialog, whose edit field takes the name before
		// its confirm button is pressed.
		groups.findViewById(R.id.topbar_menu).performClick();
		Dialog add = Screens.dialog();
		((EditText) add.findViewById(R.id.edit)).setText("Suppliers");
		add.findViewById(R.id.dialog_sure).performClick();
		// The group is added asynchronously, so the test waits for its row before tapping it.
		assertTrue(Screens.until(10000, () -> Screens.row(groups.getWindow().getDecorView(), "Suppliers") != null));

		Screens.tap(groups.getWindow().getDecorView(), "Suppliers");
		Activity members = Screens.next(groups);
		assertEquals(PersonalContactListGroupMemberActivity.class, members.getClass());
		Screens.seen(members.findViewById(R.id.syrenia_search_box_img));
		// The title carries the member count in parentheses: "Suppliers(0)" shows the new group is
		// empty, and later titles follow each add and removal.
		assertTrue(Screens.until(10000, () -> "Suppliers(0)".equals(title(members))));

		members.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity pick = Screens.next(members);
		assertEquals(ContactsAdd2GroupListActivity.class, pick.getClass());
		// Waits for the last contact's row, so the picker's list has loaded before save is
		// pressed.
		assertTrue(Screens.until(5000, () -> Screens.row(pick.getWindow().getDecorView(), "Wang Fang") != null));
		pick.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Saving with nobody ticked only shows 请选择; the same picker then takes the two taps and
		// the second save.
		assertEquals("请选择", Steps.toast());
		Screens.tap(pick.getWindow().getDecorView(), "Zhang Wei");
		Screens.tap(pick.getWindow().getDecorView(), "Li Lei");
		pick.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Once the picker is finishing, the server's one group must list exactly the two ticked
		// contacts.
		assertTrue(Screens.until(10000, pick::isFinishing));
		assertEquals(2, group().getAsJsonArray("members").size());

		// Hands the picker's result back to the member screen, which then shows the new count in
		// its title.
		Screens.giveBack(members, pick);
		assertTrue(Screens.until(10000, () -> "Suppliers(2)".equals(title(members))));
		View shown = members.getWindow().getDecorView();
		assertNotNull(Screens.row(shown, "Zhang Wei"));
		assertNotNull(Screens.row(shown, "Li Lei"));
		assertEquals(null, Screens.row(shown, "Wang Fang"));

		// a long press chooses whom to take out of the group
		ListView list = (ListView) members.findViewById(R.id.customer_im_listView);
		// Calls the long-press listener directly, at position 0 with no view, to enter remove
		// mode; the 200 ms pass lets the list redraw before Li Lei is tapped.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Steps.pass(200);
		Screens.tap(shown, "Li Lei");
		members.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// The removal only takes effect after the confirm button of the dialog it raises.
		Screens.dialog().findViewById(R.id.dialog_sure).performClick();
		assertTrue(Screens.until(10000, () -> "Suppliers(1)".equals(title(members))));
		assertNotNull(Screens.row(shown, "Zhang Wei"));
		assertEquals(null, Screens.row(shown, "Li Lei"));
		JsonArray left = group().getAsJsonArray("members");
		assertEquals(1, left.size());
		// The one id left must be Zhang Wei's, looked up by name in the server's contact list.
		assertEquals(contactId("Zhang Wei"), left.get(0).getAsString());
	}

	@Test
	public void aContactTakenOutOfOneGroupStaysInTheOtherLocally() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		String zhang = server.store.records.call("10003", "personal", "psnAddPersonalContact",
				"{\"name\":\"Zhang Wei\",\"mobile\":\"13900000100\",\"sex\":\"Male\"}").getAsJsonObject("messages").get("id").getAsString();
		String li = server.store.records.call("10003", "personal", "psnAddPersonalContact",
				"{\"name\":\"Li Lei\",\"mobile\":\"13900000200\",\"sex\":\"Male\"}").getAsJsonObject("messages").get("id").getAsString();
		// Suppliers holds both contacts and Partners only Li Lei, so Li Lei belongs to two groups.
		server.store.records.call("10003", "personal", "psnAddPersonalContactGroup", "{\"name\":\"Suppliers\",\"members\":[\"" + zhang + "\",\"" + li + "\"]}");
		String partners = server.store.records.call("10003", "personal", "psnAddPersonalContactGroup",
				"{\"name\":\"Partners\",\"members\":[\"" + li + "\"]}").getAsJsonObject("messages").get("id").getAsString();
		Activity main = Steps.newClientMain(app, "13800000003", "carol123");
		// the sync 20 s after connecting stores both groups' members locally
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// Three local member rows: two for Suppliers and one for Partners.
		assertTrue(Screens.until(10000, () -> app.getEntityManager().query(PersonalContactMembers.class, null, null, null).size() == 3));
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		Screens.tap(main.getWindow().getDecorView(), app.getString(R.string.personal_contact_group));
		Activity groups = Screens.next(main);
		assertTrue(Screens.until(10000, () -> Screens.row(groups.getWindow().getDecorView(), "Suppliers") != null));
		Screens.tap(groups.getWindow().getDecorView(), "Suppliers");
		Activity members = Screens.next(groups);
		assertTrue(Screens.until(10000, () -> "Suppliers(2)".equals(title(members))));

		ListView list = (ListView) members.findViewById(R.id.customer_im_listView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Steps.pass(200);
		Screens.tap(members.getWindow().getDecorView(), "Li Lei");
		members.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.dialog().findViewById(R.id.dialog_sure).performClick();
		assertTrue(Screens.until(10000, () -> "Suppliers(1)".equals(title(members))));
		// Li Lei is still in Partners, also in what the client keeps for offline use
		List<PersonalContactMembers> kept = app.getEntityManager().query(PersonalContactMembers.class, "GROUP_ID=?", new Object[]{partners}, null);
		// Partners' local rows, selected by its GROUP_ID, must still hold Li Lei alone after he
		// leaves Suppliers.
		assertEquals(1, kept.size());
		assertEquals(li, kept.get(0).getContactId().toString());
	}

	@Test
	public void aSearchInAGroupFindsOnlyItsMembers() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		String li = server.store.records.call("10003", "personal", "psnAddPersonalContact",
				"{\"name\":\"Li Lei\",\"mobile\":\"13900000200\",\"sex\":\"Male\"}").getAsJsonObject("messages").get("id").getAsString();
		// Li Na also matches "Li" but belongs to no group, so she shows whether the search stays
		// inside the group.
		server.store.records.call("10003", "personal", "psnAddPersonalContact", "{\"name\":\"Li Na\",\"mobile\":\"13900000300\",\"sex\":\"Male\"}");
		server.store.records.call("10003", "personal", "psnAddPersonalContactGroup", "{\"name\":\"Partners\",\"members\":[\"" + li + "\"]}");
		Activity main = Steps.newClientMain(app, "13800000003", "carol123");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(Screens.until(10000, () -> app.getEntityManager().query(PersonalContactMembers.class, null, null, null).size() == 1));
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		Screens.tap(main.getWindow().getDecorView(), app.getString(R.string.personal_contact_group));
		Activity groups = Screens.next(main);
		assertTrue(Screens.until(10000, () -> Screens.row(groups.getWindow().getDecorView(), "Partners") != null));
		Screens.tap(groups.getWindow().getDecorView(), "Partners");
		Activity members = Screens.next(groups);
		assertTrue(Screens.until(10000, () -> "Partners(1)".equals(title(members))));
		// "Li" is searched among the group's members kept on the phone
		((EditText) members.findViewById(R.id.syrenia_search_box_input)).setText("Li");
		members.findViewById(R.id.syrenia_search_box_img).performClick();
		assertTrue(Screens.until(5000, () -> Screens.row(members.getWindow().getDecorView(), "Li Lei") != null));
		// The search narrows the rows but leaves the title's count at 1.
		assertEquals("Partners(1)", title(members));
		assertEquals(null, Screens.row(members.getWindow().getDecorView(), "Li Na"));
	}

	private static String title(Activity members) {
		return ((TextView) members.findViewById(R.id.syrenia_topview_title)).getText().toString();
	}

	/**
	 * Returns the first group in the server's list; only the first test calls it, and that test
	 * makes one group, so index 0 is Suppliers.
	 */
	private JsonObject group() {
		return server.store.records.call("10003", "personal", "psnFindPersonalContactGroups", "{}")
				.getAsJsonArray("messages").get(0).getAsJsonObject();
	}

	/**
	 * Returns the id of the first server contact whose name matches, or null when none does, which
	 * makes the caller's assertion fail.
	 */
	private String contactId(String name) {
		for (com.google.gson.JsonElement c : server.store.records.call("10003", "personal", "psnGetPersonalContacts", "{}").getAsJsonArray("messages")) {
			if (name.equals(c.getAsJsonObject().get("name").getAsString())) {
				return c.getAsJsonObject().get("id").getAsString();
			}
		}
		return null;
	}
}
