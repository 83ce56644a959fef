/*
 * Drives the new client's day-plan screens under Robolectric against a stub server that each test
 * starts fresh and stops afterwards. Each test logs in, opens the plan pager from the main
 * screen's tile and works on page 7, the page for today. Two helpers do the work on that page: one
 * finds its add button, the other finds a plan's row by its title. Results are checked twice: once
 * on screen, and once in the stub server's record store, which is called with the same named
 * operation the client uses for each component name. Teardown clears StubRoute's static routes and
 * stops the server, so each test has its own server.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.crm.crmfollowup.WorkPlanFollowAddActivity;
import com.eltetec.functions.report.CreatePlanActivity;
import com.eltetec.functions.report.PlanActivity;
import com.eltetec.functions.report.PlanListActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonObject;

import org.json.JSONArray;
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
import java.util.Arrays;
import java.util.Date;

/**
 * The day plan (日计划) of the new client, from the main screen after Alice's login: a plan without a
 * title refused, two plans made for today, one finished, and all of them as the company and
 * "personal" give them and as the list of all days shows them. A follow-up plan made in the CRM is
 * among the day's plans, and 完成 on it opens the follow-up form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class DayPlanNewClientTest {

	/**
	 * Set by start before every test and stopped by stop; the tests read its store to check what
	 * the client sent.
	 */
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		// The Robolectric application is cast to the client's application class, which the Config
		// annotation installs.
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// Steps.newClientServer takes the application, so it runs after the cast; the server it
		// returns is the one every test talks to.
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	/** The add button of today's page (the pager opens on today, page 7). */
	private static View addButton(ViewPager pager) throws Exception {
		View page = Screens.page(pager, 7);
		// add_plan is tried first and addWork is the fallback, so either id on the page works; if
		// neither is there, get(0) on the empty addWork result throws and fails the test here.
		View add = Screens.byId(page, R.id.add_plan).isEmpty() ? null : Screens.byId(page, R.id.add_plan).get(0);
		return add != null ? add : Screens.byId(page, R.id.addWork).get(0);
	}

	/** A tap on today's plan of this title, then 完成. */
	private static void finish(ViewPager pager, String title) throws Exception {
		// Scans every view on today's page; a coutent text equal to the title marks the plan, and
		// its grandparent is taken as the clickable row. If two plans share a title the last match
		// wins, and with no match row stays null and performClick throws.
		View row = null;
		for (View v : Screens.all(Screens.page(pager, 7))) {
			if (v.getId() == R.id.coutent && title.equals(((TextView) v).getText().toString())) {
				row = (View) v.getParent().getParent();
			}
		}
		row.performClick();
		// The row's click opens a dialog of choices, and its txt1 entry must read 完成 before it is
		// tapped.
		View done = Screens.dialog().findViewById(R.id.txt1);
		assertEquals("完成", ((TextView) done).getText().toString());
		// the three choices only: no blank fourth line
		assertFalse(Screens.dialog().findViewById(R.id.txt4).isShown());
		done.performClick();
	}

	@Test
	public void makeTwoPlansFinishOneAndListThem() throws Exception {
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		final Activity plans = Screens.tile(main, "日计划");
		assertEquals(PlanActivity.class, plans.getClass());
		// The title must end at or left of the top bar's OK button, so the two never overlap.
		assertTrue(plans.findViewById(R.id.syrenia_topview_title).getRight() <= plans.findViewById(R.id.syrenia_topview_btnOk).getLeft());
		final ViewPager pager = (ViewPager) plans.findViewById(R.id.pager);
		// Waits up to five seconds for today's page to load its add_plan button before anything is
		// tapped.
		assertTrue(until(5000, () -> !Screens.byId(Screens.page(pager, 7), R.id.add_plan).isEmpty()));

		String[] titles = {"Visit the depot", "Review the quotes"};
		for (int i = 0; i < titles.length; i++) {
			// Each round opens CreatePlanActivity from today's add button; only the first round
			// also proves that an empty title is refused.
			addButton(pager).performClick();
			final Activity create = Screens.next(plans);
			assertEquals(CreatePlanActivity.class, create.getClass());
			if (i == 0) {
				// the harmless mistake: no title
				create.findViewById(R.id.ok).performClick();
				// The result of until is ignored; the assert after it gives the failure message if
				// the toast never comes.
				until(15000, () -> "计划标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals("计划标题不能为空", ShadowToast.getTextOfLatestToast());
			}
			((EditText) create.findViewById(R.id.create_plan_title)).setText(titles[i]);
			create.findViewById(R.id.ok).performClick();
			// The title is only awaited once the create screen is finishing and giveBack has run
			// on both screens.
			assertTrue(until(5000, create::isFinishing));
			Screens.giveBack(plans, create);
			// Copied to a final local so the lambda can capture it, which the changing loop index
			// could not be.
			final String title = titles[i];
			assertTrue(until(5000, () -> Screens.shows(plans, title)));
		}
		ScreenPrinter.print(plans);
		// today's plans stack, one row each
		for (String title : titles) {
			// Each title's row must be visible, and the index and state views under the title's
			// parent must share its top, so all three sit on one line.
			View line = Screens.find(Screens.page(pager, 7), title);
			Screens.seen(line);
			// its number and time on its line
			for (int part : new int[] {R.id.index, R.id.state}) {
				assertEquals(line.getTop(), ((View) line.getParent()).findViewById(part).getTop());
			}
		}

		// Only the first plan is finished; the store check below expects it FINISHED at position 0
		// and the second still NORMAL at position 1.
		finish(pager, titles[0]);
		assertTrue(until(5000, () -> Screens.shown(plans).contains("已完成")));
		ScreenPrinter.print(plans);

		// in the store: the same two plans whichever component is asked
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (String component : new String[] {"acme.company", "personal"}) {
			// The store's answer is turned into a string and re-parsed with org.json to reach
			// messages.workItems; both component names must return the same two items in creation
			// order.
			JSONArray work = new JSONObject(server.store.records.call("10001", component, "findDailyPlanItemsWithComments",
					"{\"date\":\"" + today + "\"}").toString()).getJSONObject("messages").getJSONArray("workItems");
			assertEquals(component, 2, work.length());
			assertEquals("FINISHED", work.getJSONObject(0).getString("state"));
			assertEquals("NORMAL", work.getJSONObject(1).getString("state"));
		}

		// 全部: the list of all days, from "personal"
		plans.findViewById(R.id.syrenia_topview_btnOk).performClick();
		final Activity all = Screens.next(plans);
		assertEquals(PlanListActivity.class, all.getClass());
		// Polls the listView's rows until one mentions the second title, the last plan made.
		assertTrue(until(5000, () -> Screens.rows(all.getWindow().getDecorView(), R.id.listView).toString()
				.contains("Review the quotes")));
		ScreenPrinter.print(all);
		// the day's row stacks its plans
		int rows = 0;
		// Counts visible TextViews whose text exactly equals one of the titles; a count of two
		// means each plan shows once, and a duplicate row would raise it.
		for (View v : Screens.all(all.getWindow().getDecorView())) {
			if (v instanceof TextView && Arrays.asList(titles).contains(((TextView) v).getText().toString())) {
				Screens.seen(v);
				rows++;
			}
		}
		assertEquals(2, rows);
		// the day's work part holds them
		Screens.seen(Screens.byId(all.getWindow().getDecorView(), R.id.lin_work).get(0));
	}

	@Test
	public void aFollowupPlanFromCrmOpensTheFollowupForm() throws Exception {
		// a follow-up plan for today on a customer's contact, as CreateFollowupPlanActivity sends it
		JsonObject customer = Steps.customer(server, "10001", "Harbour Stationers", "Li Lei");
		// The first contact of the customer the store returned supplies the contactId of the
		// follow-up plan.
		String contact = customer.getAsJsonArray("contacts").get(0).getAsJsonObject().get("id").getAsString();
		// Dated today in the same yyyy-MM-dd form, so the plan lands among the plans on page 7.
		server.store.records.call("10001", "acme.company", "addFollowupPlanItem", "{\"contactId\":\"" + contact
				+ "\",\"planDate\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\",\"subject\":\"Visit with samples\"}");
		// Login comes after the plan is stored, so the plan screen's first load already includes
		// it.
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity plans = Screens.tile(main, "日计划");
		assertTrue(until(5000, () -> Screens.shows(plans, "Visit with samples")));
		// finish taps the plan's row and then 完成; for a follow-up plan this must start
		// WorkPlanFollowAddActivity as the next activity.
		finish((ViewPager) plans.findViewById(R.id.pager), "Visit with samples");
		assertEquals(WorkPlanFollowAddActivity.class, Screens.next(plans).getClass());
	}
}
