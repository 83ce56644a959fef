package com.bradatro.start;

import static com.bradatro.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentAtivity;
import com.eltetec.functions.report.week.WeeklyWorkShowActivity;
import com.eltetec.functions.subwork.AllWeeklyPaperFragment;
import com.eltetec.functions.subwork.DepartDailyPaperActivity;
import com.eltetec.functions.subwork.DepartWeeklyWorkActivity;
import com.eltetec.functions.subwork.DepartWorkMainActivity;
import com.eltetec.functions.subwork.DepartmentsMainActivity;
import com.eltetec.functions.subwork.PersonWorkInfoFragmentActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;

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
import java.util.ArrayList;
import java.util.Date;

/**
 * Subordinates' work (下属工作) of the new client, from the main screen after Alice's login: Bob's
 * daily items and his handed-in week under her and on his own page, her comment on his day, and the
 * comment on Bob's day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class SubordinatesWorkNewClientTest {

	/** Bob's items of a busy day and week, each a line of its own on the leader's screens. */
	private static final String[] ITEMS = {"Harbour Co. order of forty pallets, to be delivered by the end of next month",
			"Supplier call about the late spring range, new dates agreed for all three lines",
			"Three new customers from the trade fair, each with a first order on its way",
			"Price list for the dock sent again, with the discounts agreed on Tuesday's visit",
			"Visit planned at the North depot to count the stock left over from last month"};

	private static final String DOMAIN = "acme.company";
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// each test is a process of its own: the comment service keeps the first screen it was made for
		java.lang.reflect.Field kept = com.eltetec.functions.report.CommentService.class.getDeclaredField("COMMENTSERVICE");
		kept.setAccessible(true);
		kept.set(null, null);
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	private JSONObject bob(String method, JSONObject params) throws Exception {
		return new JSONObject(server.store.records.call("10002", DOMAIN, method, params.toString()).toString());
	}

	@Test
	public void aliceReadsBobsDayAndWeekAndComments() throws Exception {
		// Bob's day and week, as his daily and weekly report pages send them
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (String item : ITEMS) {
			bob("addDailyWorkItem", new JSONObject().put("name", item).put("createDate", now));
			bob("addWeekItem", new JSONObject().put("subject", item).put("date", now.substring(0, 10)).put("type", "Report"));
		}
		String week = WeekOfYear.getWeekOfYear(new Date()).getYearWeek();
		assertTrue(bob("submitReport", new JSONObject().put("week", week).put("selfScore", "4").put("summary", "Busy week"))
				.getBoolean("success"));

		// two signs of his day out, as his sign screen sends them
		for (String place : new String[] {"Harbour Co.", "North depot"}) {
			bob("signWithoutPhotoOffline", new JSONObject().put("remark", place).put("x", 121.5).put("y", 31.2));
		}
		// two tasks she gives him, as her task screen sends them
		for (String task : new String[] {"Stock count", "Price list"}) {
			server.store.records.call("10001", DOMAIN, "taskCreateTask", new JSONObject().put("subject", task).put("content", "")
					.put("plannedFinishDate", 1800000000000L).put("cc", new org.json.JSONArray()).put("principal", "10002").toString());
		}

		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity work = Screens.tile(main, "下属工作");
		assertEquals(DepartWorkMainActivity.class, work.getClass());
		work.findViewById(R.id.depart_work).performClick();
		Activity departments = Screens.next(work);
		assertEquals(DepartmentsMainActivity.class, departments.getClass());

		departments.findViewById(R.id.sub_daily_paper).performClick();
		final Activity daily = Screens.next(departments);
		assertEquals(DepartDailyPaperActivity.class, daily.getClass());
		assertTrue(until(5000, () -> Screens.rows(daily.getWindow().getDecorView(), R.id.listView).toString()
				.contains("Supplier call")));
		ScreenPrinter.print(daily);
		String row = Screens.rows(daily.getWindow().getDecorView(), R.id.listView).get(0);
		assertTrue(row, row.contains("Bob Li") && row.contains("Harbour Co. order") && row.contains("(0人没写)"));

		// her comment on his day, from the row's comment entry
		ListView list = (ListView) Screens.byId(daily.getWindow().getDecorView(), R.id.listView).get(0);
		// the list and Bob's items, one under the other, as laid out on the screen
		Screens.until(5000, () -> list.getChildCount() > 0);
		Screens.seen(list);
		for (String item : ITEMS) {
			View line = Screens.all(list).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(item))
					.findFirst().orElseThrow(() -> new AssertionError(item + " is not laid out"));
			Screens.seen(line);
			// its number beside it, on one line
			assertEquals(((View) line.getParent()).findViewById(R.id.index).getTop(), line.getTop());
		}
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.comment).performClick();
		final Activity comment = Screens.next(daily);
		assertEquals(CommentAtivity.class, comment.getClass());
		until(15000, () -> Screens.shows(comment, "Harbour Co. order"));
		assertTrue(Screens.shows(comment, "Harbour Co. order"));
		Screens.seen(Screens.byId(comment.getWindow().getDecorView(), R.id.comment_tag).get(0));
		((EditText) comment.findViewById(R.id.comment_context)).setText("Well done, Bob");
		comment.findViewById(R.id.send).performClick();
		assertTrue(until(5000, comment::isFinishing));

		// Bob's day now carries it, as his daily report page reads it
		ArrayList<Comment> comments = JsonUtil.getDailyPaperComments(bob("getDailyWorkWithComments",
				new JSONObject().put("date", now.substring(0, 10))));
		assertEquals(1, comments.size());
		assertEquals("Alice Wang", comments.get(0).getUserName());
		assertEquals("Well done, Bob", comments.get(0).getComment());

		// his handed-in week
		departments.findViewById(R.id.sub_weekly_work).performClick();
		final Activity weekly = Screens.next(departments);
		assertEquals(DepartWeeklyWorkActivity.class, weekly.getClass());
		assertTrue(until(5000, () -> Screens.rows(weekly.getWindow().getDecorView(), R.id.listView).toString()
				.contains("Three new customers")));
		ScreenPrinter.print(weekly);
		assertTrue(Screens.rows(weekly.getWindow().getDecorView(), R.id.listView).toString().contains("Bob Li"));
		ListView weeks = (ListView) Screens.byId(weekly.getWindow().getDecorView(), R.id.listView).get(0);
		Screens.until(5000, () -> weeks.getChildCount() > 0);
		Screens.seen(weeks);
		Screens.seen(Screens.byId(weeks, R.id.im_ratingbar_lin).get(0));
		for (String item : ITEMS) {
			Screens.seen(Screens.all(weeks).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(item))
					.findFirst().orElseThrow(() -> new AssertionError(item + " is not laid out")));
		}
		// his name on the week's row opens his week
		Screens.tap(weeks, "Bob Li");
		assertEquals(WeeklyWorkShowActivity.class, Screens.next(weekly).getClass());

		// his tasks, under one heading with his name
		departments.findViewById(R.id.depart_task).performClick();
		final Activity tasks = Screens.next(departments);
		assertTrue(until(5000, () -> Screens.rows(tasks.getWindow().getDecorView(), R.id.listView).size() == 2));
		java.util.List<String> rows = Screens.rows(tasks.getWindow().getDecorView(), R.id.listView);
		assertTrue(rows.toString(), rows.get(0).startsWith("Bob Li") && !rows.get(1).contains("Bob Li"));
		// and his signs, under one heading with their day
		work.findViewById(R.id.sign_in_manage).performClick();
		Activity attendance = Screens.next(work);
		attendance.findViewById(R.id.depart_task).performClick();
		final Activity signs = Screens.next(attendance);
		assertTrue(until(5000, () -> Screens.rows(signs.getWindow().getDecorView(), R.id.listView).size() == 2));
		rows = Screens.rows(signs.getWindow().getDecorView(), R.id.listView);
		String day = rows.get(0).split(" \\| ")[0];
		assertTrue(rows.toString(), day.matches("\\d{4}年\\d+月\\d+日") && !rows.get(1).contains(day));

		// Bob's own work page, from 员工账户: his day and his week
		work.findViewById(R.id.department_work).performClick();
		Activity people = Screens.next(work);
		Screens.tap(people.getWindow().getDecorView(), "Bob Li");
		Activity own = Screens.next(people);
		assertEquals(PersonWorkInfoFragmentActivity.class, own.getClass());
		Screens.untilShown(own, "Supplier call");
		Screens.untilShown(own, "Three new customers");
		// his week, as the pager shows it after a swipe
		((ViewPager) own.findViewById(R.id.vPager)).setCurrentItem(1, false);
		Steps.pass(300);
		View ownWeek = Screens.fragment(own, AllWeeklyPaperFragment.class).getView();
		for (String item : ITEMS) {
			Screens.seen(Screens.all(ownWeek).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(item))
					.findFirst().orElseThrow(() -> new AssertionError(item + " is not laid out")));
		}
		// the week's title opens it
		Screens.tap(ownWeek, "第" + WeekOfYear.getWeekOfYear(new Date()).getWeek() + "周");
		assertEquals(WeeklyWorkShowActivity.class, Screens.next(own).getClass());
	}

	@Test
	public void aliceSeesTheWeeksBobMissedAcrossTheNewYear() throws Exception {
		// Bob handed in the second week of 2021 and the 52nd of 2020, and none of the two between
		for (String week : new String[] {"2021-2", "2020-52"}) {
			assertTrue(bob("submitReport", new JSONObject().put("week", week).put("selfScore", "3").put("summary", "Week " + week))
					.getBoolean("success"));
		}
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity work = Screens.tile(main, "下属工作");
		work.findViewById(R.id.depart_work).performClick();
		Activity departments = Screens.next(work);
		departments.findViewById(R.id.sub_weekly_work).performClick();
		final Activity weekly = Screens.next(departments);
		assertTrue(until(5000, () -> Screens.rows(weekly.getWindow().getDecorView(), R.id.listView).toString().contains("第52周")));
		java.util.List<String> rows = Screens.rows(weekly.getWindow().getDecorView(), R.id.listView);
		// a row for each missed week, in its own year: 2021's first and 2020's 53rd
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.toString(), rows.get(1).contains("第1周  1月04~1月10") && rows.get(1).contains("(无)"));
		assertTrue(rows.toString(), rows.get(2).contains("第53周  12月28~1月03") && rows.get(2).contains("(无)"));
	}

	@Test
	public void salesManagementShowsTheNewCustomersAndFollowUpsOfBobsDay() throws Exception {
		// what Bob's customer screens send (crmAddCustomer with its first contact, crmAddFollowup on that contact)
		JSONObject customer = bob("crmAddCustomer", new JSONObject().put("name", "").put("briefName", "Harbour Co.")
				.put("remark", "met at the fair").put("contact", new JSONObject().put("name", "Mr. Chen")));
		for (String item : ITEMS) {
			bob("crmAddFollowup", new JSONObject().put("contact", customer.getJSONObject("messages").getJSONArray("contacts")
					.getJSONObject(0).get("id")).put("content", item));
		}

		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity sales = Screens.tile(main, "销售管理");
		sales.findViewById(R.id.business_department_dialypaper).performClick();
		final Activity days = Screens.next(sales);
		assertEquals(com.eltetec.functions.business.DepartBusinessDailPaperActivity.class, days.getClass());
		assertTrue(until(5000, () -> Screens.rows(days.getWindow().getDecorView(), R.id.listView).toString()
				.contains("Bob Li")));
		ScreenPrinter.print(days);
		String row = Screens.rows(days.getWindow().getDecorView(), R.id.listView).get(0);
		assertTrue(row, row.contains("新增 - Harbour Co. Mr. Chen") && !row.contains("null") && row.contains("新增: 1") && row.contains("跟进: " + ITEMS.length));
		ListView list = (ListView) Screens.byId(days.getWindow().getDecorView(), R.id.listView).get(0);
		Screens.until(5000, () -> list.getChildCount() > 0);
		Screens.seen(list);
		// the new customer and each follow-up, one under the other
		for (String item : new String[] {"新增 - Harbour Co. Mr. Chen", ITEMS[0], ITEMS[1], ITEMS[2], ITEMS[3], ITEMS[4]}) {
			Screens.seen(Screens.all(list).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(item))
					.findFirst().orElseThrow(() -> new AssertionError(item + " is not laid out")));
		}
	}
}
