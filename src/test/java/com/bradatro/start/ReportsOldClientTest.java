package com.bradatro.start;

import static com.bradatro.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.calendaractivity.MyCalendaeAddActivity;
import com.bradatro.oa.calendaractivity.MyCalendarActivity;
import com.bradatro.oa.calendaractivity.MyCalendarEvaluateReportActivity;
import com.bradatro.oa.calendaractivity.MySuboridCalendarActivity;
import com.bradatro.oa.model.MySuboridCalendar;
import com.bradatro.oa.model.ReportItem;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.report.DailyPaperCreateActivity;
import com.bradatro.oa.report.PlanActivity;
import com.bradatro.oa.subordactivity.SubordinateHome_Activity;
import com.bradatro.oa.subordactivity.SubordinateShowActivity;
import com.bradatro.oa.subordactivity.SubordinateShowContact;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.stubserver.StubServer;
import com.decarta.calendar.DateWidgetDayCellT;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * The reports of the old client, from its main screen's grid after a login: the daily report
 * (日志), the day plan (PLAN) that shares its plans with the new client's, and the calendar
 * (日程) with its work items, the plan handed in, a summary added, each item done and the day
 * self-evaluated, which Alice reads of Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsOldClientTest {

	private static final String DOMAIN = "acme.company";
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Steps.oldClientServer();
	}

	@After
	public void stopServer() throws Exception {
		Steps.stopOldClient(server);
	}

	/** Lays a screen out as the device's window does, so that lists place their rows and footers. */
	private static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
	}

	private static Button button(Activity a, int id) {
		layout(a);
		return (Button) Screens.byId(a.getWindow().getDecorView(), id).get(0);
	}

	@Test
	public void dailyReportTwoItemsAndAnEmptyOneRefused() throws Exception {
		Activity main = Steps.oldClientMain("13800000002", "bob123");
		final Activity daily = Screens.oldTile(main, "DAILY_REPORT");
		assertEquals(DailyPaperCreateActivity.class, daily.getClass());
		daily.findViewById(R.id.send_btn).performClick();
		until(15000, () -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		for (String item : new String[] {"Harbour Co. order", "Supplier call"}) {
			((EditText) daily.findViewById(R.id.input)).setText(item);
			daily.findViewById(R.id.send_btn).performClick();
			assertTrue(until(5000, () -> "日志创建成功".equals(ShadowToast.getTextOfLatestToast())));
			ShadowToast.reset();
		}
		assertTrue(until(5000, () -> Screens.rows(daily.getWindow().getDecorView(), R.id.listView).size() == 2));
		ScreenPrinter.print(daily);
		assertTrue(Screens.rows(daily.getWindow().getDecorView(), R.id.listView).toString().contains("Supplier call"));
		JSONArray stored = new JSONObject(server.store.records.call("10002", DOMAIN, "getDailyWorkWithComments",
				"{\"date\":\"" + today + "\"}").toString()).getJSONObject("messages").getJSONArray("dailyWorks");
		assertEquals(2, stored.length());
	}

	@Test
	public void dayPlanShowsTheWorkPlansOfTheCompanyAndAddsAPersonalOne() throws Exception {
		// two work plans made in the new client (to the company)
		for (String subject : new String[] {"Visit the depot", "Call the printer"}) {
			server.store.records.call("10001", DOMAIN, "addDailyPlanItem",
					"{\"planDate\":\"" + today + "\",\"subject\":\"" + subject + "\",\"startTime\":\"09:30\"}");
		}
		Activity main = Steps.oldClientMain("13800000001", "alice123");
		final Activity plans = Screens.oldTile(main, "PLAN");
		assertEquals(PlanActivity.class, plans.getClass());
		assertTrue(until(5000, () -> Screens.shows(plans, "Visit the depot")));

		// a personal plan: the second add button of today's page
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) plans.findViewById(R.id.pager);
		View page = Screens.page(pager, 7);
		Screens.byId(page, R.id.addWork).get(1).performClick();
		final Activity create = Screens.next(plans);
		create.findViewById(R.id.ok).performClick();
		until(15000, () -> "计划标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("计划标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_plan_title)).setText("Buy a birthday present");
		create.findViewById(R.id.ok).performClick();
		assertTrue(until(5000, create::isFinishing));
		Screens.giveBack(plans, create);
		assertTrue(until(5000, () -> Screens.shows(plans, "Buy a birthday present")));
		ScreenPrinter.print(plans);
		// the day's plans stack, one row each
		page = Screens.page(pager, 7);
		for (String subject : new String[] {"Visit the depot", "Call the printer", "Buy a birthday present"}) {
			Screens.seen(Screens.find(page, subject));
		}
		JSONObject day = new JSONObject(server.store.records.call("10001", "personal", "findDailyPlanItemsWithComments",
				"{\"date\":\"" + today + "\"}").toString()).getJSONObject("messages");
		assertEquals(2, day.getJSONArray("workItems").length());
		assertEquals("Buy a birthday present", day.getJSONArray("personalItems").getJSONObject(0).getString("subject"));
	}

	/** Opens the add screen from the calendar's footer, writes the item and saves it. */
	private static void addWork(Activity calendar, String subject) throws Exception {
		Button add = button(calendar, R.id.addbottom_bott1);
		assertEquals("添加计划", add.getText().toString());
		add.performClick();
		EditActivity form = (EditActivity) Screens.next(calendar);
		assertEquals(MyCalendaeAddActivity.class, form.getClass());
		// no wordless buttons: only its 更多选项
		assertTrue(Screens.byId(form.getWindow().getDecorView(), R.id.syrenia_btn_2).isEmpty());
		assertEquals(1, Screens.byId(form.getWindow().getDecorView(), R.id.syrenia_btn_1).size());
		((EditText) form.getEditor("subject")).setText(subject);
		((EditText) form.getEditor("content")).setText(subject + ", with the price list");
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		if (subject.length() > 0) {
			assertTrue(until(5000, form::isFinishing));
		} else {
			Steps.run(300);
			form.finish();
		}
	}

	@Test
	public void calendarTwoItemsPlanHandedInAndReadByTheLeader() throws Exception {
		Activity main = Steps.oldClientMain("13800000002", "bob123");
		final Activity calendar = Screens.oldTile(main, "CALENDAR");
		assertEquals(MyCalendarActivity.class, calendar.getClass());
		Screens.seen(calendar.findViewById(R.id.imageViewMycalendar));
		Screens.seen(Screens.find(calendar.getWindow().getDecorView(), "日程"));
		assertTrue(until(5000, () -> Screens.shows(calendar, "行事历")));

		addWork(calendar, "");
		until(15000, () -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		addWork(calendar, "Quote for Harbour Co.");
		assertTrue(until(5000, () -> Screens.shows(calendar, "Quote for Harbour Co.")));
		addWork(calendar, "Visit the depot");
		assertTrue(until(5000, () -> Screens.shows(calendar, "Visit the depot")));
		until(15000, () -> Screens.shows(calendar, "状态：计划中"));
		ScreenPrinter.print(calendar);
		assertTrue(Screens.shown(calendar), Screens.shows(calendar, "状态：计划中"));

		// the plan handed in: not late today, so straight to the server
		Button submit = button(calendar, R.id.addbottom_bott2);
		assertEquals("提交计划", submit.getText().toString());
		submit.performClick();
		assertTrue(until(5000, () -> Screens.shows(calendar, "状态：执行中")));
		ScreenPrinter.print(calendar);

		// its items open to show their buttons
		ExpandableListView list = (ExpandableListView) Screens.byId(calendar.getWindow().getDecorView(),
				R.id.activity_show_follow_listview).get(0);
		list.expandGroup(0);
		layout(calendar);
		assertTrue(Screens.shown(calendar), Screens.shows(calendar, "Quote for Harbour Co., with the price list"));

		// a summary of unplanned work, each planned item done, then the day's self-evaluation
		Button summary = button(calendar, R.id.addbottom_bott1);
		assertEquals("添加总结", summary.getText().toString());
		summary.performClick();
		// its back arrow closes it; opened again, its title names it
		Activity left = Screens.next(calendar);
		left.findViewById(R.id.syrenia_topview_backimg).performClick();
		assertTrue(left.isFinishing());
		summary.performClick();
		Activity supply = Screens.next(calendar);
		assertEquals("添加总结", ((TextView) supply.findViewById(R.id.syrenia_topview_title)).getText().toString());
		// the form spans the screen, as the finger needs it to; the back arrow leads the top bar
		assertTrue(button(supply, R.id.activity_mycalendae_add2_ok).getWidth() > 0);
		assertTrue(supply.findViewById(R.id.syrenia_topview_backimg).getRight() <= supply.findViewById(R.id.syrenia_topview_title).getLeft());
		// the next date stands in the part that fades while the item is done
		Screens.seen(supply.findViewById(R.id.activity_mycalendae_add2_lin2));
		((EditText) supply.findViewById(R.id.activity_mycalendae_add2_editText1)).setText("Call from Dock Paper");
		// 继续跟进 on the last day the calendar offers
		supply.findViewById(R.id.radio11).performClick();
		supply.findViewById(R.id.activity_mycalendae_add2_textView1).performClick();
		DateWidgetDayCellT nextDay = null;
		for (View v : Screens.all(Screens.dialog().getWindow().getDecorView())) {
			nextDay = v instanceof DateWidgetDayCellT ? (DateWidgetDayCellT) v : nextDay;
		}
		nextDay.performClick();
		String next = new SimpleDateFormat("yyyy-MM-dd").format(nextDay.getDate().getTime());
		assertEquals("加载成功", Screens.press(supply.findViewById(R.id.activity_mycalendae_add2_ok)));
		assertTrue(until(5000, () -> Screens.shows(calendar, "Call from Dock Paper")));
		// the evaluation screen fades its parts for a day: an hour a frame
		ShadowChoreographer.setFrameDelay(Duration.ofHours(1));
		for (int i = 0; i < 2; i++) {
			// the day's three items, once the list is built anew after the last change
			ExpandableListView[] items = new ExpandableListView[1];
			until(5000, () -> (items[0] = (ExpandableListView) Screens.byId(calendar.getWindow().getDecorView(),
					R.id.activity_show_follow_listview).get(0)).getExpandableListAdapter().getGroupCount() == 3);
			for (int g = 0; g < 3; g++) {
				items[0].expandGroup(g);
			}
			layout(calendar);
			Screens.tap(calendar.getWindow().getDecorView(), "完成", i);
			Activity done = Screens.next(calendar);
			assertEquals("完成", ((TextView) done.findViewById(R.id.syrenia_topview_title)).getText().toString());
			assertTrue(button(done, R.id.activity_mycalendae_update_ok).getWidth() > 0);
			Screens.seen(done.findViewById(R.id.activity_mycalendae_update_lin3));
			// the time used: its picker, its wheels side by side above its words, closes on them
			done.findViewById(R.id.activity_mycalendae_update_textView2).performClick();
			Dialog time = Screens.dialog();
			Steps.pass(300);
			Screens.seen(time.findViewById(R.id.dialog_cancel));
			Screens.tap(Screens.dialog().getWindow().getDecorView(), done.getString(R.string.cancel));
			assertEquals("数据加载成功", Screens.press(done.findViewById(R.id.activity_mycalendae_update_ok)));
		}
		until(5000, () -> !Screens.shows(calendar, "状态:执行中"));
		Button self = button(calendar, R.id.addbottom_bott2);
		assertEquals("完成自评", self.getText().toString());
		self.performClick();
		Screens.dialog().findViewById(android.R.id.button1).performClick();
		assertTrue(until(5000, () -> Screens.shows(calendar, "状态：已完成")));

		// Alice reads Bob's day as MySuboridCalendarActivity does
		ArrayList<MySuboridCalendar> bobs = JsonAnalysis.getSingMySuboridCalendar(new JSONObject(server.store.records
				.call("10001", DOMAIN, "getPersonalWorkItemsCmd", "{\"userId\":\"10002\",\"date\":\"" + today + "\"}").toString()));
		assertEquals(3, bobs.size());
		assertEquals("Quote for Harbour Co.", bobs.get(0).getSubject());
		assertEquals("已完成", bobs.get(0).getStateName());
		assertEquals(60, bobs.get(0).getPlannedTimeUsed());
		// the summary's next date, as his calendar reads his day
		String read = null;
		for (MyCalendar item : JsonAnalysis.getMyDailyCalendar(new JSONObject(server.store.records.call("10002", DOMAIN,
				"getDailyPlan", "{\"date\":\"" + today + "\"}").toString())).getMyClaendarList()) {
			if ("Call from Dock Paper".equals(item.getSubject()) && item.getNextPlanDate() != null) {
				read = new SimpleDateFormat("yyyy-MM-dd").format(item.getNextPlanDate());
			}
		}
		assertEquals(next, read);

		// 完成 on an item with report lines: each line to fill in stacks, and 确定 scrolls into reach below them
		MyCalendar report = new MyCalendar();
		report.setPlannedTimeUsed(60L);
		report.setReportList(new ArrayList<ReportItem>());
		for (String line : new String[] {"Customers called", "Customers visited", "Quotes sent out", "Orders taken in", "Samples handed out",
				"Complaints answered"}) {
			report.getReportList().add(new ReportItem());
			report.getReportList().get(report.getReportList().size() - 1).setName(line);
		}
		Activity lines = Screens.start(new Intent(calendar, MyCalendarEvaluateReportActivity.class)
				.putExtra("MyCalendarEvaluateActivity_myCalendar", report).putExtra("title", "自评事项:"));
		View last = Screens.find(lines.getWindow().getDecorView(), "Complaints answered");
		Screens.seen(last);
		assertEquals(lines.findViewById(R.id.activity_mycalendae_update_report_tab).getWidth(), last.getWidth());
		Screens.seen(lines.findViewById(R.id.activity_mycalendae_update_report_ok));
	}

	@Test
	public void calendarBackFromEachAddShowsEachItemOnce() throws Exception {
		Activity main = Steps.oldClientMain("13800000002", "bob123");
		final Activity calendar = Screens.oldTile(main, "CALENDAR");
		assertTrue(until(5000, () -> Screens.shows(calendar, "行事历")));
		for (String subject : new String[] {"Quote for Harbour Co.", "Visit the depot"}) {
			addWork(calendar, subject);
			assertTrue(until(5000, () -> Screens.shows(calendar, subject)));
			// the add screen closed: the calendar goes back to the front
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(calendar);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(calendar);
		}
		Steps.pass(500);
		ExpandableListView items = (ExpandableListView) Screens.byId(calendar.getWindow().getDecorView(),
				R.id.activity_show_follow_listview).get(0);
		assertEquals(Screens.shown(calendar), 2, items.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void leaderSeesTheTypesOfHerSubordinatesCalendarItems() throws Exception {
		// Bob's day: an item planned, the plan handed in, then an unplanned one, as his calendar sends them
		server.store.records.call("10002", DOMAIN, "addWorkItem", "{\"date\":\"" + today + "\",\"subject\":\"Quote for Harbour Co.\"}");
		server.store.records.call("10002", DOMAIN, "submitDailyPlan", "{\"date\":\"" + today + "\"}");
		server.store.records.call("10002", DOMAIN, "addWorkItem", "{\"date\":\"" + today + "\",\"subject\":\"Call from Dock Paper\"}");
		// and his customer of the day with a follow-up on its contact, as his customer screens send them
		JsonObject harbour = Steps.customer(server, "10002", "Harbour Co.", "Mr. Chen");
		server.store.records.call("10002", DOMAIN, "crmAddFollowup", "{\"contact\":" + harbour.getAsJsonArray("contacts")
				.get(0).getAsJsonObject().get("id") + ",\"content\":\"Price list sent\"}");

		Activity main = Steps.oldClientMain("13800000001", "alice123");
		Activity team = Screens.oldTile(main, "SUBORDINATE");
		// its name on top, and the button of its 跟进/新建 menu with its word
		Screens.seen(Screens.find(team.getWindow().getDecorView(), "我的下属"));
		Screens.seen(Screens.find(team.getWindow().getDecorView(), "更多"));
		// 更多's day summaries: the follow-ups and the new customers of her team's day, under their maker
		for (String[] summary : new String[][] {{"客户沟通日汇总", "Bob Li(1条跟进记录)", "Mr. Chen"}, {"新增客户日汇总", "Bob Li(1条新增客户记录)", "Harbour Co."}}) {
			Screens.tap(team.getWindow().getDecorView(), "更多");
			Screens.tapInPopup(summary[0]);
			Activity day = Screens.next(team);
			ExpandableListView[] made = new ExpandableListView[1];
			assertTrue(until(5000, () -> !Screens.byId(day.getWindow().getDecorView(), R.id.activity_show_follow_listview).isEmpty()
					&& (made[0] = (ExpandableListView) Screens.byId(day.getWindow().getDecorView(),
					R.id.activity_show_follow_listview).get(0)).getExpandableListAdapter().getGroupCount() == 1));
			made[0].expandGroup(0);
			layout(day);
			String shown = Screens.printed(day, summary[1], summary[2]);
			assertTrue(shown, shown.contains(summary[1]) && shown.contains(summary[2]));
			Screens.seen(Screens.all(made[0]).stream().filter(v -> v instanceof TextView && summary[2].equals(((TextView) v).getText().toString()))
					.findFirst().orElseThrow(() -> new AssertionError(summary[2] + " is not laid out")));
			day.finish();
		}
		Screens.tap(team.getWindow().getDecorView(), "Bob Li");
		TabActivity home = (TabActivity) Screens.next(team);
		// the 行事历 tab; the host starts the tab's screen where the tab host has not
		home.getTabHost().setCurrentTabByTag(SubordinateHome_Activity.Tab3);
		Activity current = home.getLocalActivityManager().getCurrentActivity();
		Activity days = current != null ? current : Screens.start(new Intent(home, MySuboridCalendarActivity.class)
				.putExtra("userID", "10002").putExtra("userName", "Bob Li"));
		ExpandableListView[] items = new ExpandableListView[1];
		until(5000, () -> (items[0] = (ExpandableListView) Screens.byId(days.getWindow().getDecorView(),
				R.id.activity_show_follow_listview).get(0)).getExpandableListAdapter().getGroupCount() == 2);
		items[0].expandGroup(0);
		items[0].expandGroup(1);
		Screens.seen(days.findViewById(R.id.imageViewFollow));
		layout(days);
		String shown = Screens.printed(days, "Call from Dock Paper", "非计划");
		assertTrue(shown, shown.contains("已计划") && shown.contains("非计划") && !shown.contains("计划中"));
	}

	@Test
	public void leaderOpensTheContactOfHerSubordinatesNewCustomer() throws Exception {
		Steps.customer(server, "10002", "Harbour Co.", "Mr. Chen");
		Activity main = Steps.oldClientMain("13800000001", "alice123");
		Activity team = Screens.oldTile(main, "SUBORDINATE");
		Screens.tap(team.getWindow().getDecorView(), "更多");
		Screens.tapInPopup("新增客户日汇总");
		Activity day = Screens.next(team);
		ExpandableListView[] made = new ExpandableListView[1];
		assertTrue(until(5000, () -> !Screens.byId(day.getWindow().getDecorView(), R.id.activity_show_follow_listview).isEmpty()
				&& (made[0] = (ExpandableListView) Screens.byId(day.getWindow().getDecorView(),
				R.id.activity_show_follow_listview).get(0)).getExpandableListAdapter().getGroupCount() == 1));
		made[0].expandGroup(0);
		layout(day);
		// a tap on the customer's row, the first under Bob's (its handler leaves the click unconsumed)
		made[0].performItemClick(null, made[0].getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity customer = Screens.next(day);
		assertEquals(SubordinateShowActivity.class, customer.getClass());
		// the customer's contacts, and a contact's page
		Screens.tap(customer.getWindow().getDecorView(), customer.getString(R.string.contact_list));
		Screens.tapInPopup(customer.getString(R.string.name) + "Mr. Chen");
		assertEquals(SubordinateShowContact.class, Screens.next(customer).getClass());
	}
}
