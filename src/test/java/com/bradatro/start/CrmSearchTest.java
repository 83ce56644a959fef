/*
 * Checks the customer lists and their search box in both clients, against a stub seeded with two
 * customers of user 10001 and one of user 10002, while logged in as 13800000001. Every search goes
 * through rows, which types the query, presses the search button and waits for the expected count.
 * Each step can therefore assert both the count and the leading row's name. The second test starts
 * one search and forces the list to lay out before the answer arrives, then searches again; only
 * the newer search's rows may remain. Servers are stopped in finally.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.crm.crmcontact.CusContactListImActivity;
import com.eltetec.functions.crm.customer.CustomerActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The customer lists of both clients and their search box: the user's own customers only, a part
 * of a name finds its customer, a name of none finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSearchTest {

	@Test
	public void newClientListsAndFindsTheUsersCustomersAndContacts() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			customers(server);
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity screen = Screens.tile(main, "CUSTOMER");
			// Confirms the base-data dialog; the new and old clients give its confirm button
			// different ids.
			Screens.loadBaseData(R.id.dialog_sure);
			// The customer list is a fragment inside the tile's activity, so the fragment's view
			// is the root for typing, searching and reading rows.
			View customers = Screens.fragment(screen, CustomerActivity.class).getView();
			Screens.seen(customers.findViewById(R.id.syrenia_search_box_img));
			// An empty query lists all of the user's own customers: two, because the 10002
			// customer is left out.
			assertEquals(2, rows(customers, "", 2).size());
			// "Harb" would also match North Harbour Supplies, but that customer belongs to 10002,
			// so only Harbour Stationers may come back.
			List<String> found = rows(customers, "Harb", 1);
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Harbour Stationers"));
			assertEquals(0, rows(customers, "Nowhere", 0).size());
			// Contacts sit in a second fragment with its own search box; "Han" finds Han Mei, the
			// contact seeded with Dock Paper Co.
			found = rows(Screens.fragment(screen, CusContactListImActivity.class).getView(), "Han", 1);
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Han Mei"));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void newClientSearchMadeBeforeTheLastOneAnsweredShowsOnlyItsOwnRows() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			customers(server);
			Activity screen = Screens.tile(Steps.newClientMain(app, "13800000001", "alice123"), "CUSTOMER");
			Screens.loadBaseData(R.id.dialog_sure);
			View customers = Screens.fragment(screen, CustomerActivity.class).getView();
			assertEquals(2, rows(customers, "", 2).size());
			// "Harb" is searched and the list lays out, asking for its page; "Dock" follows before that answer is in
			Screens.type(customers.findViewById(R.id.syrenia_search_box_input), "Harb");
			customers.findViewById(R.id.syrenia_search_box_img).performClick();
			View list = customers.findViewById(R.id.listView);
			// Measuring with EXACTLY at the list's current width and height keeps its bounds
			// unchanged while still running a measure and layout pass.
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			// "Dock" is searched while the "Harb" answer is still pending; one row, Dock Paper
			// Co., shows that no Harbour Stationers row from the earlier search got in.
			List<String> found = rows(customers, "Dock", 1);
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Dock Paper Co."));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientListsAndFindsTheUsersCustomers() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			customers(server);
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity screen = Screens.oldTile(main, "CUSTOMER");
			Screens.loadBaseData(com.bradatro.oa.R.id.dialogLoadBaseData_buttonok);
			// The old client shows its list directly in the activity, so the decor view serves as
			// the list root.
			View customers = screen.getWindow().getDecorView();
			Screens.seen(customers.findViewById(R.id.syrenia_search_box_img));
			assertEquals(2, rows(customers, "", 2).size());
			List<String> found = rows(customers, "Dock", 1);
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Dock Paper Co."));
			assertEquals(0, rows(customers, "Nowhere", 0).size());
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/** Two customers of Alice's and one of Bob's, which her lists leave out. */
	private static void customers(StubServer server) {
		// Each call gives the owner, the customer, then the contact; Han Mei is the contact the
		// new client's contact search finds.
		Steps.customer(server, "10001", "Harbour Stationers", "Li Lei");
		Steps.customer(server, "10001", "Dock Paper Co.", "Han Mei");
		Steps.customer(server, "10002", "North Harbour Supplies", "Zhao Qiang");
	}

	/**
	 * Types into the search box of a list, presses its search button and gives the rows it then
	 * shows, once it shows as many as expected (at most 15 s after the time the search takes).
	 */
	private static List<String> rows(View list, String search, int expected) throws Exception {
		Screens.type(list.findViewById(R.id.syrenia_search_box_input), search);
		list.findViewById(R.id.syrenia_search_box_img).performClick();
		// Runs before the wait so the search has time to go out and be answered; the wait after it
		// allows up to 15000 ms more for the count.
		Steps.run(1500);
		// The lambda reads the rows again each time, so it sees the list as the answer fills it.
		Screens.until(15000, () -> Screens.rows(list).size() == expected);
		List<String> rows = Screens.rows(list);
		// The rows are printed to the test output so that a wrong count can be read afterwards.
		System.out.println("search \"" + search + "\": " + rows);
		return rows;
	}
}
