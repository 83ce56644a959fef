/*
 * Checks that a team leader's sales management screen shows her subordinates' customers, both in
 * the new client and in the old one, using the same seeded data. Each test starts its own stub
 * server, seeds it through customers, logs in as 13800000001 and opens the SUB_CUSTOMERS tile.
 * That screen then goes to seesTheTeamsCustomers, which presses the all-customers and
 * by-sales-person buttons and follows one customer to its details. Every test releases its server
 * in finally, and the new-client test also clears StubRoute there.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Sales management from each client's tile: Alice, who leads Sales, sees the customers of Bob
 * (North Sales) and not her own, all of them or by the sales person she picks, and a customer's
 * details with Bob's follow-up on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSalesTest {

	@Test
	public void newClientLeaderSeesTheCustomersOfHerTeam() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// The new client's stub server is built from the Robolectric application, so the
		// application is fetched first.
		StubServer server = Steps.newClientServer(app);
		try {
			customers(server);
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			seesTheTeamsCustomers(Screens.tile(main, "SUB_CUSTOMERS"));
		} finally {
			// Clearing StubRoute in finally means it runs even when an assertion above has failed.
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientLeaderSeesTheCustomersOfHerTeam() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			customers(server);
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			seesTheTeamsCustomers(Screens.oldTile(main, "SUB_CUSTOMERS"));
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/** Two customers of Bob's, one with his follow-up, and one of Alice's own. */
	private static void customers(StubServer server) {
		// The customers of user 10002 are the ones the leader must see; the single 10001 customer
		// must stay out of her lists. Only the first customer's object is kept, for its contact
		// id.
		JsonObject north = Steps.customer(server, "10002", "North Harbour Supplies", "Zhao Qiang");
		Steps.customer(server, "10002", "Riverside Printing", "Qian Li");
		Steps.customer(server, "10001", "Harbour Stationers", "Li Lei");
		// The follow-up is tied to the first contact of North Harbour Supplies, which is why that
		// customer's details later show it.
		String contact = north.getAsJsonArray("contacts").get(0).getAsJsonObject().get("id").getAsString();
		// Recorded as user 10002, so the follow-up belongs to Bob; the contact id is placed into
		// the JSON without quotes.
		server.store.records.call("10002", "acme.company", "crmAddFollowup", "{\"contact\":" + contact + ",\"contactId\":" + contact
				+ ",\"contactDate\":\"2026-03-02 10:00:00\",\"contactMethod\":2,\"content\":\"Agreed on a trial order\"}");
	}

	/** The sales management screen's own buttons, as the leader presses them. */
	private static void seesTheTeamsCustomers(Activity sales) throws Exception {
		sales.findViewById(R.id.customers_all_tv).performClick();
		Activity all = Screens.next(sales);
		Steps.run(1000);
		Screens.until(15000, () -> Screens.rows(all.getWindow().getDecorView()).size() == 2);
		List<String> rows = Screens.rows(all.getWindow().getDecorView());
		assertEquals(rows.toString(), 2, rows.size());
		// Riverside Printing, added after North Harbour Supplies, is expected above it, so the
		// later-added customer comes first.
		assertTrue(rows.toString(), rows.get(0).startsWith("Riverside Printing") && rows.get(1).startsWith("North Harbour Supplies"));
		all.finish();

		sales.findViewById(R.id.by_sales_tv).performClick();
		Activity pick = Screens.next(sales);
		Steps.run(500);
		// no sales person picked yet
		assertEquals("请选择添加方式", Screens.save(pick));
		// After Bob Li is picked, saving again opens the list for his customers, which must be
		// exactly his two.
		Screens.tap(pick.getWindow().getDecorView(), "Bob Li");
		Screens.save(pick);
		Activity bobs = Screens.next(pick);
		Steps.run(1000);
		Screens.until(15000, () -> Screens.rows(bobs.getWindow().getDecorView()).size() == 2);
		rows = Screens.rows(bobs.getWindow().getDecorView());
		assertEquals(rows.toString(), 2, rows.size());

		Screens.tap(bobs.getWindow().getDecorView(), "North Harbour Supplies");
		Activity customer = Screens.next(bobs);
		// The details text is passed as the assertion message, so a failure reports what the
		// screen held.
		String shown = Screens.printed(customer, "Bob Li", "Agreed on a trial order");
		assertTrue(shown, shown.contains("Bob Li"));
		assertTrue(shown, shown.contains("Agreed on a trial order"));
	}
}
