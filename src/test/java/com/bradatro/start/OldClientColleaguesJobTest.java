/*
 * Drives the old client under Robolectric against a stub server that is started before each test
 * and stopped after it, so every test begins with a fresh store. Each test logs in through
 * Steps.oldClientMain, opens a screen and compares what that screen lists with what server.store
 * holds. Some tests change the store part way through with store.records.call, so the change has
 * to reach a screen that is already open. The helper listed reads the contact screen's adapter
 * directly, so the checks compare Employee names and not drawn rows.
 */
package com.bradatro.start;

import static com.bradatro.start.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.FirstVerifyActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.mycolleague.ContactsTabActivity;
import com.bradatro.oa.mycolleague.SearchContactActivity;
import com.bradatro.oa.provider.Employee;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/**
 * The old client's 同事 (colleagues) tile on a fresh login: the screen fills the organisation from
 * the server (getUserContacts) and its 通讯录 tab lists every colleague, one of no department too; a
 * search for a name no one has lists none, and clearing it lists them all again. Its 全部员工 tile
 * lists every user with a picture. A colleague's card renamed by the admin shows in the contacts tab at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OldClientColleaguesJobTest {

	/**
	 * The server of the running test: it is assigned before each test and stopped after it, so
	 * store changes made by one test never reach another.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Steps.oldClientServer();
	}

	@After
	public void stopServer() throws Exception {
		Steps.stopOldClient(server);
	}

	@Test
	public void colleaguesTileListsTheCompany() throws Exception {
		// a colleague the admin adds with no department (addUser, as the new client's user screen sends it)
		server.store.records.call("10001", "acme.company", "addUser", "{\"name\":\"Zhou Min\",\"mobile\":\"13800000009\"}");
		// The record is written before the login, so whenever the contacts screen fetches the
		// organisation, the store already holds the colleague with no department.
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		Activity tabs = Screens.oldTile(main, "同事");
		assertEquals(ContactsTabActivity.class, tabs.getClass());
		run(3000);
		// the 通讯录 tab
		TabHost host = ((TabActivity) tabs).getTabHost();
		// Printed only for the log; nothing depends on the tab count.
		System.out.println("[start] tabs: " + host.getTabWidget().getTabCount());
		host.setCurrentTabByTag(ContactsTabActivity.Tab2);
		run(1500);
		// The LocalActivityManager is the only way to reach the activity inside a tab, and it
		// answers null when the tab host has not started that activity.
		Activity current = ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
		// the host starts the tab's screen where the tab host has not
		Activity book = current != null ? current : Screens.start(new Intent(tabs, SearchContactActivity.class));
		// The expected names are every store user of the logged-in user's company, including the
		// one added above. A TreeSet ignores order, and two users who share a name count once on
		// both sides.
		Store.User alice = server.store.findUser("13800000001");
		Set<String> expected = new TreeSet<String>();
		for (Store.User u : server.store.users.values()) {
			if (alice.company.equals(u.company)) {
				expected.add(u.name);
			}
		}
		// Polls for up to 15 s because the organisation arrives asynchronously. The assert after
		// the print repeats the check, so a timeout fails with both sets shown.
		Screens.until(15000, () -> expected.equals(listed(book)));
		ScreenPrinter.print(book);
		assertEquals(expected, listed(book));
		// the search field (搜索) above the list, which takes the page: its third row is laid out
		EditText search = (EditText) book.findViewById(R.id.search_view);
		assertEquals("搜索", search.getHint().toString());
		// The search field's bottom edge may not pass the top of the list's parent, so the field
		// never covers the list.
		assertTrue(search.getBottom() <= ((View) book.findViewById(R.id.search_list).getParent()).getTop());
		// getChildAt(2) is the third row that is laid out on screen, not the third adapter item.
		Screens.seen(((ListView) book.findViewById(R.id.search_list)).getChildAt(2));
		// a row's SMS icon ends left of the letter strip, and opens a message to that colleague
		View sms = Screens.byId(book.getWindow().getDecorView(), R.id.btn_sms).get(0), strip = book.findViewById(R.id.cityLetterListView);
		int[] smsAt = new int[2], stripAt = new int[2];
		sms.getLocationOnScreen(smsAt);
		strip.getLocationOnScreen(stripAt);
		// The message shows the icon's right edge against the strip's left edge. For example, an
		// icon at x=600 with width 48 ends at 648, which must be at most the strip's x. The width
		// check rules out a strip with no width, which would meet the position test while showing
		// nothing.
		assertTrue(smsAt[0] + sms.getWidth() + " > " + stripAt[0], smsAt[0] + sms.getWidth() <= stripAt[0] && strip.getWidth() > 0);
		// Cleared here, so takeStarted below sees the intent this click starts and not an earlier
		// one.
		Screens.forgetStarted();
		sms.performClick();
		// ACTION_SENDTO is the compose action, so the click opens a message to the colleague
		// instead of sending one.
		assertEquals(Intent.ACTION_SENDTO, Screens.takeStarted().getAction());
		// a row opens the colleague's page, which scrolls down to its last buttons
		Screens.tap(book.getWindow().getDecorView(), "Bob Li");
		Activity bob = Screens.next(book);
		for (int id : new int[] { R.id.btn_sms, R.id.btn_export, R.id.btn_emergency, R.id.img_fav }) {
			Screens.seen(bob.findViewById(id));
		}
		// Closes the colleague's page so the search steps below act on the contacts screen again.
		bob.finish();

		System.out.println("[user] searches for Zed");
		((EditText) book.findViewById(R.id.search_view)).setText("Zed");
		// No store user has this name, so the list must be empty. listed also returns an empty set
		// while the adapter is null.
		run(1000);
		assertTrue(listed(book).isEmpty());
		((EditText) book.findViewById(R.id.search_view)).setText("");
		run(1000);
		// Clearing the text must refill the list with the full set. The list is polled again
		// because the refill may arrive later.
		Screens.until(15000, () -> expected.equals(listed(book)));
		assertEquals(expected, listed(book));
	}

	@Test
	public void allStaffListShowsEachOnesPicture() throws Exception {
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		Activity users = Screens.oldTile(main, "全部员工");
		ListView list = (ListView) users.findViewById(R.id.activity_allusers_listView);
		// 新增员工 by hand: the form asks for no password, which this client never sends
		Screens.tap(users.getWindow().getDecorView(), "新增员工");
		Screens.tapInDialog("手动输入员工信息");
		Activity form = Screens.next(users);
		// The password field exists in the form's layout but must not be shown.
		assertFalse(form.findViewById(R.id.activity_inputuser_pwd).isShown());
		Screens.type(form.findViewById(R.id.activity_inputeuser_name), "Gao Lin");
		Screens.type(form.findViewById(R.id.activity_inputuser_mobile), "13800000021");
		form.findViewById(R.id.activity_inputuser_ok).performClick();
		// The form finishes only after the add goes through, so this wait ensures the store holds
		// the new user before the list is read.
		Screens.until("the user added", 15000, form::isFinishing);
		// The test waits for a known existing row, which shows that the list has been redrawn.
		assertTrue(Screens.until(15000, () -> Screens.row(users.getWindow().getDecorView(), "Bob Li(13800000002)") != null));
		ScreenPrinter.print(users);
		// getView with a null convertView builds every row afresh, so every adapter item is
		// checked, including rows off screen. A row whose icon has no drawable fails, naming that
		// row's user.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((TextView) row.findViewById(R.id.adapter_alluser_item_name)).getText() + " shows no picture",
					((ImageView) row.findViewById(R.id.adapter_alluser_item_icon)).getDrawable());
		}
		// the added user's first login on this client (his phone: no one logged on), with no password of his, opens his first verification
		OaApplication app = (OaApplication) RuntimeEnvironment.getApplication();
		// Ends the session, and the flag is reset to false so the next login runs as a first login
		// on this device.
		app.getService().logout();
		app.wasLoggedOn.set(false);
		// The password typed is not the added user's, because the form sent none. The login must
		// still produce an intent, and a null intent fails with the latest toast as the reason.
		Intent next = Steps.typeAndPress(Steps.startToLogin(), "13800000021", "any1");
		assertNotNull("no first verification: " + ShadowToast.getTextOfLatestToast(), next);
		Activity verify = Screens.start(next);
		assertEquals(FirstVerifyActivity.class, verify.getClass());
		Screens.seen(Screens.find(verify.getWindow().getDecorView(), "Gao Lin(13800000021)"));
	}

	@Test
	public void aColleaguesNewCardNameReachesTheContactsLive() throws Exception {
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		((ViewGroup) main.findViewById(R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
		run(500);
		// The pull forces a contacts fetch, and the success toast below is the only signal that it
		// finished.
		Steps.pullDown(main.findViewById(R.id.refreshable_view));
		Screens.until("the contacts loaded", 15000, () -> "联系人加载成功".equals(ShadowToast.getTextOfLatestToast()));
		View contacts = main.findViewById(R.id.activity_roster_expandableListView);
		assertNotNull(Screens.find(contacts, "Bob Li"));
		// the admin changes Bob's card (updateUser, as both clients' 修改员工账户 sends it)
		server.store.records.call("10001", "acme.company", "updateUser", "{\"id\":\"10002\",\"name\":\"Bob Lee\"}");
		// Nothing reloads the list after the update, so the new name has to be pushed to the open
		// list within 15 s.
		Screens.until("Bob Lee listed", 15000, () -> Screens.find(contacts, "Bob Lee") != null);
		// and his card, opened from there, shows his phone and the send button as laid out
		Screens.tap(contacts, "Bob Lee");
		Activity card = Screens.next(main);
		Screens.untilShown(card, "Bob Lee");
		Screens.seen(card.findViewById(R.id.im_contact_detail_phone));
		Screens.seen(card.findViewById(R.id.im_contact_detail_sendmsg));
		Screens.seen(Screens.find(card.getWindow().getDecorView(), "备注"));
		// and none of the rows this client does not serve (圈子, card visibility, a blank remove-friend button)
		for (int id : new int[] { R.id.im_contact_detail_gxzone, R.id.cvi_visibili, com.eltetec.res.R.id.im_contact_remove_friends }) {
			// Each view must exist in the card's layout, since findViewById returning null would
			// throw here, yet none may be shown.
			assertFalse(card.findViewById(id).isShown());
		}
		// its bar: the name in the middle, and the arrow closes the card
		View back = card.findViewById(R.id.syrenia_topview_backimg), title = card.findViewById(R.id.topbar_title);
		int[] at = new int[2];
		title.getLocationOnScreen(at);
		// The title's centre must lie within one arrow width of the window's centre. For example,
		// in a 480-wide window with a 60-wide arrow, a title centre anywhere from 180 to 300
		// passes.
		assertEquals(card.getWindow().getDecorView().getWidth() / 2f, at[0] + title.getWidth() / 2f, back.getWidth());
		back.performClick();
		assertTrue(card.isFinishing());
	}

	/**
	 * Reads names from the adapter, so rows that are not drawn count too. It returns an empty set
	 * while no adapter is set, which lets the polls keep waiting, and it throws ClassCastException
	 * if an item is not an Employee.
	 */
	private static Set<String> listed(Activity book) {
		Set<String> names = new TreeSet<String>();
		ListView list = (ListView) book.findViewById(R.id.search_list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((Employee) list.getAdapter().getItem(i)).getcName());
		}
		return names;
	}
}
