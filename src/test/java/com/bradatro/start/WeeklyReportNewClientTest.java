/*
 * Drives the new client's weekly report screens end to end against a stub server that is created
 * for each test and stopped after it. The single test puts a plan for this week straight into the
 * server's record store and logs in from the main screen. It then adds items through the pager's
 * pages (index 2 for next week, index 1 for this week), marks the plan finished in a dialog, hands
 * in the week with a summary, and checks the history list and the week's own page. addItem covers
 * one round trip through the create screen and must be called while the weekly activity is in
 * front, because it waits for the next activity started from it and hands the result back to it.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.report.week.CreateWeeklyItemActivity;
import com.eltetec.functions.report.week.HisWeeklyWorkActivity;
import com.eltetec.functions.report.week.SubmitWeeklyWorkActivity;
import com.eltetec.functions.report.week.WeeklyFinishDialog;
import com.eltetec.functions.report.week.WeeklyPaperCreateActivity;
import com.eltetec.functions.report.week.WeeklyWorkShowActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.DialogDropList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The weekly report (周报) of the new client, from the main screen after Alice's login: next week's
 * plan and this week's item, an item without text refused, a plan of this week finished, the week
 * handed in with its summary, and the history with the week's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class WeeklyReportNewClientTest {

	/**
	 * Passed with user id "10001" to every direct record-store call, so the seeded plan and the
	 * later getWeekData lookup address the same records.
	 */
	private static final String DOMAIN = "acme.company";
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		// A fresh server for each test keeps stored records out of other tests; stop() clears the
		// routes and shuts the server down.
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		// Routes are cleared before the server stops, so no later test starts with this test's
		// routes.
		StubRoute.clear();
		server.stop();
	}

	/** Presses a page's add button, writes the item (a plan's finish date the first offered) and sends it. */
	private void addItem(Activity weekly, View page, String text) throws Exception {
		((Button) page.findViewById(R.id.addWork)).performClick();
		// Screens.next gives the activity started from the weekly screen; the add button must have
		// opened the create screen.
		final Activity create = Screens.next(weekly);
		assertEquals(CreateWeeklyItemActivity.class, create.getClass());
		((EditText) create.findViewById(R.id.content)).setText(text);
		// The date row is visible only when the item needs a finish date; the date is then picked
		// from the drop-down dialog before sending.
		if (create.findViewById(R.id.lin).getVisibility() == View.VISIBLE) {
			Screens.seen(create.findViewById(R.id.lin));
			create.findViewById(R.id.date).performClick();
			((DialogDropList) Screens.dialog()).onItemClick(null, null, 4, 4);
		}
		create.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// Sending is asynchronous, so the helper waits up to 5 s for the create screen to finish
		// before it reads the toast; otherwise it could read an older toast.
		assertTrue(until(5000, create::isFinishing));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// Returns the create screen's result to the weekly screen as a real return would, so the
		// new item can appear there.
		Screens.giveBack(weekly, create);
	}

	@Test
	public void planReportFinishSubmitAndHistory() throws Exception {
		// Date.getDay is 1 on Monday; the item type added to this week and which item counts as
		// the plan both depend on it.
		boolean monday = new Date().getDay() == 1;
		// The first date of getWeek(0), formatted as yyyy-MM-dd, keys both the seeded plan and the
		// getWeekData lookup further down.
		String thisMonday = new SimpleDateFormat("yyyy-MM-dd").format(WeeklyPaperCreateActivity.getWeek(0).get(0));
		// the plan of this week that Monday's page took (only Monday's page takes plans for its week)
		server.store.records.call("10001", DOMAIN, "addWeekItem", new JSONObject().put("subject", "Call the new leads")
				.put("date", thisMonday).put("type", "Plan").put("planFinishDate", thisMonday + " 18:00:00").toString());
		// Logs in through the new client's main screen; the weekly screen is then opened from its
		// 周报 tile.
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		final Activity weekly = Screens.tile(main, "周报");
		assertEquals(WeeklyPaperCreateActivity.class, weekly.getClass());
		// The title's right edge must not pass the top-right button's left edge, meaning the two
		// do not overlap.
		assertTrue(weekly.findViewById(R.id.syrenia_topview_title).getRight() <= weekly.findViewById(R.id.syrenia_topview_btnOk).getLeft());
		final ViewPager pager = (ViewPager) weekly.findViewById(R.id.pager);

		// next week's plan
		assertTrue(until(5000, () -> Screens.page(pager, 2).findViewById(R.id.addWork) != null));
		// The add button exists only after the page has loaded, hence the wait above before the
		// helper is called.
		addItem(weekly, Screens.page(pager, 2), "Prepare the trade fair");
		assertTrue(until(5000, () -> Screens.shown(weekly).contains("Prepare the trade fair")));

		// this week: a plan on Monday, a report item on other days; the mistake: no text
		View page = Screens.page(pager, 1);
		// The page view is fetched again after the wait, so the clicks go to the view the pager
		// holds now and not to one taken before loading.
		assertTrue(until(5000, () -> Screens.page(pager, 1).findViewById(R.id.addWork) != null));
		page = Screens.page(pager, 1);
		((Button) page.findViewById(R.id.addWork)).performClick();
		// First the mistake: this create screen is sent with no text at all.
		Activity empty = Screens.next(weekly);
		empty.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// The result of this wait is ignored; the assertEquals below does the real check, so a
		// timeout still fails clearly.
		until(15000, () -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		empty.finish();
		addItem(weekly, page, "Met three customers");
		// On Monday the new item is itself a plan and becomes the one to finish; on any other day
		// the seeded plan is. For example, on a Tuesday plan is "Call the new leads" and the new
		// item shows as [报告].
		final String plan = monday ? "Met three customers" : "Call the new leads";
		assertTrue(until(5000, () -> Screens.shown(weekly).contains(plan)));
		ScreenPrinter.print(weekly);
		// the week's items stack, one row each
		for (String item : new String[] {"[计划]Call the new leads", (monday ? "[计划]" : "[报告]") + "Met three customers"}) {
			// Both rows must be on screen, each with its type prefix.
			Screens.seen(Screens.find(Screens.page(pager, 1), item));
		}
		if (!monday) {
			// the report item: its number, words and time on one line
			View line = Screens.find(Screens.page(pager, 1), "[报告]Met three customers");
			// The index and create-time views must have the same top as the text row, so the
			// number, the words and the time lie on one line.
			for (int part : new int[] {R.id.index, R.id.create_time}) {
				assertEquals(line.getTop(), ((View) line.getParent()).findViewById(part).getTop());
			}
		}

		// a tap on this week's plan: finished
		page = Screens.page(pager, 1);
		// Clicks the first clickable view, in Screens.all's order, whose texts include the plan,
		// skipping R.id.coutent; the break stops its enclosing views from being clicked too.
		for (View v : Screens.all(page)) {
			if (v.hasOnClickListeners() && String.join(" ", ScreenPrinter.texts(v)).contains(plan) && v.getId() != R.id.coutent) {
				v.performClick();
				break;
			}
		}
		// The click must have opened a WeeklyFinishDialog; ticking switch_box and confirming marks
		// the plan finished.
		WeeklyFinishDialog finish = (WeeklyFinishDialog) Screens.dialog();
		((android.widget.CheckBox) finish.findViewById(R.id.switch_box)).setChecked(true);
		finish.getBtnSure().performClick();
		assertTrue(until(5000, () -> "更新成功".equals(ShadowToast.getTextOfLatestToast())));
		String week = WeekOfYear.getWeekOfYear(new Date()).getYearWeek();
		// Reads the week back from the server: messages.week must equal WeekOfYear's year-week for
		// today, and exactly two items must be stored.
		JSONObject stored = new JSONObject(server.store.records.call("10001", DOMAIN, "getWeekData",
				"{\"date\":\"" + thisMonday + "\"}").toString()).getJSONObject("messages");
		assertEquals(week, stored.getString("week"));
		assertEquals(2, stored.getJSONArray("items").length());
		boolean finished = false;
		for (int i = 0; i < stored.getJSONArray("items").length(); i++) {
			JSONObject item = stored.getJSONArray("items").getJSONObject(i);
			// With |= the flag stays true once any item has the plan's subject and finish set.
			finished |= item.getString("subject").equals(plan) && item.getBoolean("finish");
		}
		assertTrue(stored.toString(), finished);

		// handed in with a summary
		page = Screens.page(pager, 1);
		// The first R.id.button on this week's page is taken as the hand-in button.
		View submit = Screens.byId(page, R.id.button).get(0);
		submit.performClick();
		final Activity hand = Screens.next(weekly);
		assertEquals(SubmitWeeklyWorkActivity.class, hand.getClass());
		((EditText) hand.findViewById(R.id.content)).setText("A good week at the fair");
		hand.findViewById(R.id.ok).performClick();
		assertTrue(until(5000, hand::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Screens.giveBack(weekly, hand);
		// The summary must show with the literal "本周总结:" prefix and two spaces, because the match
		// is exact.
		assertTrue(until(5000, () -> Screens.shown(weekly).contains("本周总结:  A good week at the fair")));
		ScreenPrinter.print(weekly);
		Screens.seen(Screens.byId(Screens.page(pager, 1), R.id.rat_lin).get(0));

		// the history: the week's row, and its page
		weekly.findViewById(R.id.syrenia_topview_btnOk).performClick();
		final Activity history = Screens.next(weekly);
		assertEquals(HisWeeklyWorkActivity.class, history.getClass());
		assertTrue(until(5000, () -> Screens.rows(history.getWindow().getDecorView(), R.id.listView).toString()
				.contains("总结:A good week at the fair")));
		ScreenPrinter.print(history);
		Screens.seen(Screens.byId(history.getWindow().getDecorView(), R.id.im_ratingbar_lin).get(0));
		android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.listView);
		// The wait above ensures that a row with the summary exists before this scan looks for its
		// index.
		int handedIn = 0;
		while (!Screens.rows(history.getWindow().getDecorView(), R.id.listView).get(handedIn).contains("A good week")) {
			handedIn++;
		}
		// The row is built from the adapter directly, so its linname child can be clicked without
		// the list having laid it out.
		View row = list.getAdapter().getView(handedIn, null, list);
		row.findViewById(R.id.linname).performClick();
		final Activity show = Screens.next(history);
		assertEquals(WeeklyWorkShowActivity.class, show.getClass());
		// The result of this wait is ignored; the two assertTrue calls below fail if the texts
		// never show.
		until(15000, () -> Screens.shows(show, "A good week at the fair") && Screens.shows(show, "Met three customers"));
		ScreenPrinter.print(show);
		assertTrue(Screens.shows(show, "A good week at the fair"));
		assertTrue(Screens.shows(show, "Met three customers"));
		Screens.seen(show.findViewById(R.id.rel));
		// its items stack, each as wide as the page
		for (String item : new String[] {"Call the new leads", "Met three customers"}) {
			View line = Screens.find(show.getWindow().getDecorView(), item);
			Screens.seen(line);
			// Each item's parent row must be exactly as wide as the list.
			assertEquals(show.findViewById(R.id.listView).getWidth(), ((View) line.getParent()).getWidth());
		}
	}
}
