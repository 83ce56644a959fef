/*
 * Drives both clients under Robolectric against one stub server to check geo traces end to end. A
 * subordinate records a trace with a field check-in. His own history and its map, and his leader's
 * views in the other client, must then show that trace with exactly one sign marker. start() seeds
 * a place gazetteer through a system property, and each test moves a fixed location property fix
 * by fix. traceWithSign switches tracing on, runs the service Robolectric only recorded as
 * started, and feeds fixes by advancing the main looper half a minute each. markers and titles
 * read the Baidu map's private overlay list by reflection to count what was drawn.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.oldTile;
import static com.bradatro.start.Screens.tile;
import static com.bradatro.start.Steps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bradatro.oa.ServiceBinding;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.geotrace.TraceService;
import com.eltetec.services.location.SingleGeoTraceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trace of several fixes in either client (轨迹记录 tile) with a field check-in on the way: its
 * history and map there, and the leader's view of it (with her 下属位置) in the other client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class TraceHistoryTest {

	/**
	 * Four fixes as "latitude,longitude". The first and third equal the two gazetteer points set
	 * in start(), and both trace helpers check in at index 2, so the field sign resolves to 8 Dock
	 * Street.
	 */
	private static final String[] ROUTE = {"31.230416,121.473701", "31.232,121.476", "31.236,121.480", "31.238,121.483"};
	/** A route that stays within 100 m of its middle. */
	private static final String[] NEAR = {"31.230416,121.473701", "31.2306,121.4738", "31.2303,121.4739", "31.2305,121.4736"};

	/**
	 * The one stub server both clients talk to; tests also query its store directly to see what a
	 * client sent.
	 */
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// Both clients share this server, so stop() must end it through Steps.stopBothClients.
		server = Steps.bothClientsServer(app);
		// Entries are name|address|lat|lng joined by ';'. A fix at either point resolves to that
		// entry's address, which the leader's field-sign list and the trip's sign tab look for.
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701;Dock|8 Dock Street|31.236|121.480");
	}

	@After
	public void stop() throws Exception {
		// Tests set this property fix by fix, so it is cleared to keep one test's last fix out of
		// the next.
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		Steps.stopBothClients(server);
	}

	@Test
	public void newClientTraceIsInItsHistoryAndTheLeadersOldClient() throws Exception {
		// Set before the client binds and logs in, so any location asked for from the start is the
		// route's first point.
		System.setProperty("baidu.location", ROUTE[0]);
		ServiceBinding.bindConnectionService(app);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		pass(3000);
		// his attendance first
		Activity today = tile(bob, "考勤");
		today.findViewById(R.id.sign_in).performClick();
		// next(today) is the screen the sign-in button opened; photoSign drives its photo, and the
		// wait lasts until that screen finishes before the attendance screen is checked.
		Activity photo = Screens.photoSign(next(today));
		Screens.until(15000, photo::isFinishing);
		// today's sign-in with its photo, 签退 button and 签到提醒, and his signs (我的考勤), as laid out on the screen
		Screens.until("the sign-in's photo", 15000, () -> today.findViewById(R.id.sign_in_pic) != null
				&& ((ImageView) today.findViewById(R.id.sign_in_pic)).getDrawable() != null);
		pass(300);
		// The time row is prefixed with the checkin_time string once today's sign-in has loaded.
		assertTrue(((TextView) today.findViewById(R.id.sign_in_time)).getText().toString().startsWith(app.getString(R.string.checkin_time)));
		for (int id : new int[] {R.id.sign_in_pic, R.id.sign_in_time, R.id.sign_out, R.id.top_remind}) {
			Screens.seen(today.findViewById(id));
		}
		// the day is not over: no 未签退 beside the 签退 button
		assertFalse(Screens.shows(today, "未签退"));
		// The top bar's OK button opens his own attendance list (我的考勤).
		today.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity mine = next(today);
		Screens.untilShown(mine, mine.getString(R.string.check_in));
		ListView mySigns = (ListView) mine.findViewById(R.id.listView);
		// getChildCount counts only laid-out rows, so this waits until the list has actually drawn
		// a row.
		Screens.until(5000, () -> mySigns.getChildCount() > 0);
		Screens.seen(mySigns);
		Activity trace = tile(bob, "轨迹记录");
		// The back arrow must end before the title begins, i.e. the two don't overlap.
		assertTrue(trace.findViewById(R.id.syrenia_topview_backimg).getRight() <= trace.findViewById(R.id.syrenia_topview_title).getLeft());
		traceWithSign(trace);

		// his history: the trace of today, and its map with the sign on it, drawn once
		trace.findViewById(R.id.activity_trace_showhis).performClick();
		Activity history = next(trace);
		// printed returns the screen as text, which the assertion both searches and shows as its
		// failure message.
		String shown = Screens.printed(history, "(1 rows)", "Bob Li");
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		ListView sessions = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		// Row 0 is built through the adapter; the first child of its R.id.lin is the trace entry,
		// clicked directly instead of through the list.
		View day = sessions.getAdapter().getView(0, null, sessions);
		((ViewGroup) day.findViewById(R.id.lin)).getChildAt(0).performClick();
		Activity map = next(history);
		assertEquals(SingleGeoTraceActivity.class, map.getClass());
		// The map's printout shows the 签到 label followed by a count of 1次 for the single check-in.
		shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		// markers() waits long enough for a second drawing, so a duplicated sign would count 2
		// here.
		assertEquals(1, Collections.frequency(markers(map), "sign"));
		// his chat icon beside the back arrow, not on it
		assertTrue(map.findViewById(R.id.chat_titlebar_backimg).getRight() <= map.findViewById(R.id.chat_titlebar_icon).getLeft());

		// Alice, his leader, in the old client: the field sign and the trace
		ImFragmentActivity alice = Steps.oldClientMain("13800000001", "alice123");
		// The old client's tiles are looked up by key rather than by label.
		Activity work = oldTile(alice, "SUB_WORKS");
		work.findViewById(com.bradatro.oa.R.id.department_sign).performClick();
		Activity fieldSigns = next(work);
		// The sign made at ROUTE[2] must appear under the dock's gazetteer address.
		shown = Screens.printed(fieldSigns, "Bob Li", "8 Dock Street");
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("8 Dock Street"));
		// each list as laid out on the screen
		ListView list = (ListView) fieldSigns.findViewById(R.id.listView);
		Screens.until(5000, () -> list.getChildCount() > 0);
		Screens.seen(list);
		work.findViewById(com.bradatro.oa.R.id.department_sign_in_out).performClick();
		Activity inOut = next(work);
		shown = Screens.printed(inOut, "Bob Li");
		assertTrue(shown, shown.contains("Bob Li"));
		ListView inOutList = (ListView) inOut.findViewById(R.id.listView);
		Screens.until(5000, () -> inOutList.getChildCount() > 0);
		Screens.seen(inOutList);
		// The old client's trace screen, whose history lists subordinates' traces for the leader.
		Activity oldTrace = oldTile(alice, "LOCATION");
		oldTrace.findViewById(com.bradatro.oa.R.id.activity_trace_showhis).performClick();
		history = next(oldTrace);
		shown = Screens.printed(history, "(1 rows)", "Bob Li");
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		sessions = (ListView) history.findViewById(com.bradatro.oa.R.id.activity_mysub_history_loc_listView);
		// Unlike the new client's rows, the old client's history opens a map on an item click.
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		// the old client's own map, asked for over its own connection, and her 下属位置 with Bob's point
		map = next(history);
		// The old client's own map activity, not the new client's SingleGeoTraceActivity.
		assertEquals(com.bradatro.oa.im.imlocationmanage.SingleGeoTraceActivity.class, map.getClass());
		shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		oldTrace.findViewById(com.bradatro.oa.R.id.activity_trace_show_currentloc).performClick();
		Activity team = next(oldTrace);
		// The team screen must report exactly one subordinate located within the last half hour.
		Screens.untilShown(team, "查询到半小时内1人 点击查看");
		Screens.seen(Screens.find(team.getWindow().getDecorView(), "下属位置"));
	}

	@Test
	public void oldClientTraceIsInItsHistoryAndTheLeadersNewClient() throws Exception {
		// The first fix must be in place before the old client starts tracing.
		System.setProperty("baidu.location", ROUTE[0]);
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity trace = oldTile(bob, "LOCATION");
		// The switch text toggles tracing; the confirmation dialog must be accepted before the
		// service is started.
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_switch_txt).performClick();
		Screens.dialog().findViewById(com.bradatro.oa.R.id.dialog_sure).performClick();
		pass(300);
		// Robolectric only records the start, so the old client's own TraceService is created and
		// run here.
		runStartedService(com.bradatro.oa.im.imlocationmanage.TraceService.class);
		pass(1000);
		// Each pass sets the next fix and advances the main looper 30 s, so timed location
		// requests run with the new point.
		for (int i = 1; i < ROUTE.length; i++) {
			System.setProperty("baidu.location", ROUTE[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			pass(500);
			if (i == 2) {
				// a field check-in at the dock, on the way
				Activity signs = oldTile(bob, "ONLINE_SIGN");
				signs.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				Activity sign = next(signs);
				// Screens.fix and Screens.camera drive the check-in screen through its location
				// and photo steps.
				Screens.fix(sign);
				sign.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				Screens.camera(sign, true);
				signs.finish();
			}
		}
		// Tracing off. The upload comes on its own schedule, so the next wait polls the stub
		// store, as user 10002, for up to 150 s until a trace session appears.
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_switch_txt).performClick();
		// the client sends what it recorded every two minutes
		Screens.until(150000, () -> server.store.records.call("10002", "acme.company", "getGeoTraceSessions", "{}")
				.getAsJsonArray("messages").size() > 0);
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_showhis).performClick();
		Activity history = next(trace);
		String shown = Screens.printed(history, "(1 rows)", "Bob Li");
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		// its map: his points, their line and his sign
		ListView sessions = (ListView) history.findViewById(com.bradatro.oa.R.id.activity_mysub_history_loc_listView);
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		Activity map = next(history);
		shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		// Expected overlays: a polyline counted as "line", exactly one "sign" marker, and point
		// markers whose titles contain 精度.
		List<String> drawn = markers(map);
		assertTrue(shown + drawn, shown.contains("text \"签到\"\n  text \"1次\"") && drawn.contains("line")
				&& Collections.frequency(drawn, "sign") == 1 && drawn.stream().anyMatch(t -> t != null && t.contains("精度")));
		// his sign tapped there: its photo in the old client's own screen, asked for over its own connection
		for (Object o : (List<?>) onMap(map, "overlays")) {
			if (o instanceof Marker && "sign".equals(((Marker) o).getTitle())) {
				((BaiduMap.OnMarkerClickListener) onMap(map, "markerClickListener")).onMarkerClick((Marker) o);
			}
		}
		Activity photo = next(map);
		// The sign's photo opens in the old client's own photo screen.
		assertEquals(com.bradatro.oa.departmentwork.SignPhotoActivity.class, photo.getClass());
		View back = photo.findViewById(com.bradatro.oa.R.id.chat_titlebar_backimg);
		// The back arrow must be the first child of its title bar.
		assertEquals(back, ((ViewGroup) back.getParent()).getChildAt(0));
		Screens.until("the sign's photo", 15000, () -> ((ImageView) photo.findViewById(com.bradatro.oa.R.id.image)).getDrawable() != null);

		// Alice, his leader, in the new client
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		pass(3000);
		// The leader's route in the new client: 下属工作, then sign_in_manage, then sub_daily_paper
		// opens the subordinates' trace history.
		Activity work = tile(alice, "下属工作");
		work.findViewById(R.id.sign_in_manage).performClick();
		Activity attendance = next(work);
		attendance.findViewById(R.id.sub_daily_paper).performClick();
		history = next(attendance);
		shown = Screens.printed(history, "(1 rows)", "Bob Li");
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		sessions = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		((ViewGroup) sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.lin)).getChildAt(0).performClick();
		map = next(history);
		shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		// The leader's map of the same trace also carries exactly one sign.
		assertEquals(1, Collections.frequency(markers(map), "sign"));
	}

	@Test
	public void eachTraceOfADayShowsOnlyItsOwnSign() throws Exception {
		ServiceBinding.bindConnectionService(app);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		pass(3000);
		Activity trace = tile(bob, "轨迹记录");
		// Two separate traces on the same day, each with its own check-in at ROUTE[2].
		traceWithSign(trace);
		traceWithSign(trace);
		// his day in the history: two traces, each with its own sign and no other
		trace.findViewById(R.id.activity_trace_showhis).performClick();
		Activity history = next(trace);
		// The history counts both traces of the day (共 2 条记录).
		String shown = Screens.printed(history, "共 2 条记录");
		assertTrue(shown, shown.contains("共 2 条记录"));
		ListView days = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		// The day has one row; tapping it opens a dialog listing its traces, from which trace i is
		// picked below.
		View day = ((ViewGroup) days.getAdapter().getView(0, null, days).findViewById(R.id.lin)).getChildAt(0);
		for (int i = 0; i < 2; i++) {
			day.performClick();
			ListView parts = (ListView) Screens.dialog().findViewById(R.id.listView);
			parts.performItemClick(parts.getAdapter().getView(i, null, parts), i, i);
			Activity map = next(history);
			shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
			assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
			// Each trace's map must show only its own sign, so the count is 1, not 2.
			assertEquals(1, Collections.frequency(markers(map), "sign"));
			// Closed so that the next next(history) returns the map opened for the following
			// trace.
			map.finish();
		}
	}

	@Test
	public void travelReimbursementShowsTheTripsTraceAndSignToItsStarterAndApprover() throws Exception {
		ServiceBinding.bindConnectionService(app);
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		pass(3000);
		// The trip's trace and sign must exist before the reimbursement that refers to them.
		traceWithSign(tile(alice, "轨迹记录"));

		// her travel reimbursement of today's trip, sent first without its return date
		Activity bpm = tile(alice, "审批");
		bpm.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// The approval screen's OK button offers form types in a dialog; 差旅报销 opens the travel
		// reimbursement form.
		Screens.tapInDialog("差旅报销");
		Activity form = next(bpm);
		// The form's text fields in screen order; the first two get a reason and an amount of 120.
		List<EditText> fields = Screens.fields(form.getWindow().getDecorView());
		Screens.type(fields.get(0), "dock visit");
		Screens.type(fields.get(1), "120");
		// Screens.today works on the whole date row, which is the parent of its label.
		Screens.today((View) Screens.find(form.getWindow().getDecorView(), "出发日期").getParent());
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// The first submit, without a return date, is refused with a toast naming the missing
		// field.
		Screens.until(15000, () -> "请填写返回日期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请填写返回日期", ShadowToast.getTextOfLatestToast());
		Screens.today((View) Screens.find(form.getWindow().getDecorView(), "返回日期").getParent());
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// The accepted submit opens the reimbursement's chat.
		Activity chat = next(form);
		Screens.giveBack(bpm, form);
		Screens.untilShown(chat, "dock visit");

		// her chat's 行程/签到: the trace with its sign on its map, and the sign
		Screens.until("行程/签到 on her chat", 15000, () -> Screens.offers(chat, "行程/签到"));
		// 行程/签到 opens a screen with a trace tab and a sign tab.
		Screens.action(chat, "行程/签到");
		Activity trip = next(chat);
		// tripList waits until the tab's adapter holds a row before it is clicked.
		ListView sessions = tripList(trip, com.eltetec.chat.bpmchat.TravReimburseTraceSessionsFragment.class);
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		Activity map = next(trip);
		assertEquals(SingleGeoTraceActivity.class, map.getClass());
		String shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		assertEquals(1, Collections.frequency(markers(map), "sign"));
		ListView signs = tripList(trip, com.eltetec.chat.bpmchat.TravReimburseSignFragment.class);
		// The sign tab lists the check-in under the dock's address.
		assertTrue(Screens.shown(signs), Screens.shown(signs).contains("8 Dock Street"));

		// Bob, its approver, in the old client: the same from his chat of it
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		// The approver finds the reimbursement titled with the starter's name in his approval
		// list.
		Activity bobBpm = Screens.oldTile(bob, "审批");
		Screens.untilShown(bobBpm, "Alice Wang的差旅报销");
		Screens.tap(bobBpm.getWindow().getDecorView(), "Alice Wang的差旅报销");
		Activity bobChat = next(bobBpm);
		Screens.untilShown(bobChat, "dock visit");
		Screens.action(bobChat, "行程/签到");
		trip = next(bobChat);
		sessions = tripList(trip, com.bradatro.oa.im.imwedgit.TravReimburseTraceSessionsFragment.class);
		// The approver's trace tab must name the starter.
		assertTrue(Screens.shown(sessions), Screens.shown(sessions).contains("Alice Wang"));
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		map = next(trip);
		// The approver's client opens its own map activity for the trip's trace.
		assertEquals(com.bradatro.oa.im.imlocationmanage.SingleGeoTraceActivity.class, map.getClass());
		shown = Screens.printed(map, "text \"签到\"\n  text \"1次\"");
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		signs = tripList(trip, com.bradatro.oa.im.imwedgit.TravReimburseSignFragment.class);
		assertTrue(Screens.shown(signs), Screens.shown(signs).contains("8 Dock Street"));
	}

	@Test
	public void aTraceWithinAHundredMetresShowsItsSignOnTheMap() throws Exception {
		ServiceBinding.bindConnectionService(app);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		pass(3000);
		Activity trace = tile(bob, "轨迹记录");
		// NEAR keeps every fix and the check-in within 100 m, and the sign marker must still be
		// drawn.
		traceWithSign(trace, NEAR, false);
		trace.findViewById(R.id.activity_trace_showhis).performClick();
		Activity history = next(trace);
		Screens.printed(history, "(1 rows)");
		ListView sessions = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		((ViewGroup) sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.lin)).getChildAt(0).performClick();
		assertEquals(1, Collections.frequency(markers(next(history)), "sign"));
	}

	@Test
	public void aTraceGoesOnWhenAndroidStartsItsServiceAgain() throws Exception {
		ServiceBinding.bindConnectionService(app);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		pass(3000);
		Activity trace = tile(bob, "轨迹记录");
		// restarted = true: the service runs from a fresh instance given a null intent, and the
		// trace must still reach the history.
		traceWithSign(trace, ROUTE, true);
		trace.findViewById(R.id.activity_trace_showhis).performClick();
		String shown = Screens.printed(next(trace), "(1 rows)", "Bob Li");
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
	}

	/** The list of a tab (trace or sign) of the 行程/签到 screen, once it shows a row. */
	private static ListView tripList(Activity trip, Class<? extends Fragment> tab) throws Exception {
		// The tab's fragment is found in the trip screen; its list is then waited on for up to 15
		// s until the adapter reports at least one row.
		ListView list = (ListView) Screens.fragment(trip, tab).getView().findViewById(R.id.listView);
		Screens.until("a row on " + tab.getSimpleName(), 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * 轨迹记录 on in the new client, a fix each half minute along the route with a field check-in at
	 * the dock on the way, and off again.
	 */
	private void traceWithSign(Activity trace) throws Exception {
		// The default route is ROUTE, with the service started normally.
		traceWithSign(trace, ROUTE, false);
	}

	/** The same along the given route; restarted: Android ends the service before its first fix and starts it again with no intent. */
	private void traceWithSign(Activity trace, String[] route, boolean restarted) throws Exception {
		System.setProperty("baidu.location", route[0]);
		trace.findViewById(R.id.activity_trace_switch_txt).performClick();
		// Tracing only begins once the confirmation dialog is accepted.
		Screens.dialog().findViewById(R.id.dialog_sure).performClick();
		pass(300);
		// On a restart the service is built without the intent the switch sent; otherwise the
		// recorded start intent is run as the screen asked.
		Service service = restarted ? Robolectric.buildService(TraceService.class).create().get() : runStartedService(TraceService.class);
		if (restarted) {
			// Null intent, flags 0, start id 1: the service must carry on the trace without
			// anything from the switch.
			service.onStartCommand(null, 0, 1);
		}
		pass(1000);
		for (int i = 1; i < route.length; i++) {
			// the next fix, half a minute on
			System.setProperty("baidu.location", route[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			pass(500);
			// At the third fix the bottom button makes a photo check-in, so the sign lies at
			// route[2].
			if (i == 2) {
				trace.findViewById(R.id.my_edtext_bottom_text_for_followup).performClick();
				Activity camera = Screens.photoSign(next(trace));
				Screens.until(15000, camera::isFinishing);
			}
		}
		// Second tap switches tracing off before the service is ended.
		trace.findViewById(R.id.activity_trace_switch_txt).performClick();
		// stopped, as Android ends the service then
		service.onDestroy();
		// Leaves time for what the service does on stopping before history is opened.
		pass(2000);
	}

	/** Android runs the service a screen started: the latest started one of that class. */
	private Service runStartedService(Class<? extends Service> type) throws Exception {
		// All started intents are scanned and the last match is kept, so a later start of the same
		// class wins.
		Intent started = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				started = i;
			}
		}
		// Fails the test when the screen never started the service.
		assertNotNull("nothing started " + type.getSimpleName(), started);
		Service service = Robolectric.buildService(type, started).create().get();
		// Robolectric neither creates nor starts a service by itself, so both are done here as
		// Android would, with start id 1.
		service.onStartCommand(started, 0, 1);
		return service;
	}

	/** The titles of the markers the map screen shows ("line" for a line), once it shows any and a second drawing would have added more. */
	private static List<String> markers(Activity map) throws Exception {
		// Waits for the first overlay, then 3 s more, so a repeated drawing would have added its
		// duplicates before counting.
		Screens.until(15000, () -> !titles(map).isEmpty());
		pass(3000);
		List<String> titles = titles(map);
		System.out.println("[start] map markers: " + titles);
		return titles;
	}

	private static List<String> titles(Activity map) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Object o : (List<?>) onMap(map, "overlays")) {
			// Markers yield their titles; any other overlay counts as "line", so signs are counted
			// by the title "sign".
			titles.add(o instanceof Marker ? ((Marker) o).getTitle() : "line");
		}
		return titles;
	}

	/** What the map screen's map keeps (its overlays, its marker-click listener). */
	private static Object onMap(Activity map, String name) throws Exception {
		// A private field of BaiduMap read by reflection; the name must match the library's field,
		// or getDeclaredField throws NoSuchFieldException.
		Field field = BaiduMap.class.getDeclaredField(name);
		field.setAccessible(true);
		// The map view is looked up by R.id.bmapView in the given screen, and its BaiduMap
		// instance holds the field.
		return field.get(((MapView) map.findViewById(R.id.bmapView)).getMap());
	}
}
