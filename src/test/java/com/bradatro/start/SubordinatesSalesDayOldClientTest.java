/*
 * Seeds two location traces of the subordinate's day straight into the stub store, then logs in as
 * the leader on the old client. It walks from the 销售管理 tile to the subordinates' day list, and
 * from that list's 行程 link to the trips screen. A fresh stub server is started before each test
 * and stopped after it. Every screen is reached from the one before it through Screens.next.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.BusinessDailyLocationActivity;
import com.bradatro.oa.departmentwork.DepartBusinessDailPaperActivity;
import com.bradatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The old client's 下属业务日报 (销售管理), after Alice's login: Bob's day with his two traces and no
 * customer, its trip link and the trips it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SubordinatesSalesDayOldClientTest {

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
	public void bobsDayOfTwoTracesShowsItsTripLink() throws Exception {
		// Bob's two traces of today, their points as Command 150 keeps them
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Two traces of two points each. Each trace gets its own session id below, and the last
		// assertion expects one trips entry per session.
		for (String[] trace : new String[][] {{"08:30:00", "08:31:00"}, {"15:00:00", "15:02:00"}}) {
			String session = UUID.randomUUID().toString();
			for (String time : trace) {
				// Each point is written as user 10002 through the store's call with the
				// addGeoTraceItem method. All points share one position and differ only in time
				// and session.
				server.store.records.call("10002", "acme.company", "addGeoTraceItem", "{\"imNumber\":\"10002\",\"userName\":\"Bob Li\","
						+ "\"sessionId\":\"" + session + "\",\"traceTime\":\"" + today + " " + time + "\","
						+ "\"latitude\":31230416,\"longitude\":121473701,\"accuracy\":30}");
			}
		}

		Activity main = Steps.oldClientMain("13800000001", "alice123");
		Activity sales = Screens.oldTile(main, "销售管理");
		Screens.tap(sales.getWindow().getDecorView(), sales.getString(R.string.sub_business_daily_paper));
		Activity days = Screens.next(sales);
		assertEquals(DepartBusinessDailPaperActivity.class, days.getClass());
		String shown = Screens.printed(days, "Bob Li", "行程");
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("行程"));
		// the list and its trip link as laid out on the screen
		ListView rows = (ListView) days.findViewById(R.id.listView);
		// Rows are laid out only after the adapter has data, so this waits, bounded by 5000, for a
		// first child before the list's visibility is checked.
		Screens.until(5000, () -> rows.getChildCount() > 0);
		Screens.seen(rows);
		// Takes the first TextView anywhere in the list whose text holds 行程, and fails with a
		// readable message when none is laid out.
		Screens.seen(Screens.all(rows).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("行程"))
				.findFirst().orElseThrow(() -> new AssertionError("行程 is not laid out")));

		Screens.tap(days.getWindow().getDecorView(), "行程");
		Activity trips = Screens.next(days);
		assertEquals(BusinessDailyLocationActivity.class, trips.getClass());
		ListView list = (ListView) trips.findViewById(R.id.activity_mysub_history_loc_listView);
		// With the two sessions seeded above, the adapter count must reach exactly 2 within the
		// 15000 bound.
		Screens.until("his two trips", 15000, () -> list.getAdapter().getCount() == 2);
		ScreenPrinter.print(trips);
	}
}
