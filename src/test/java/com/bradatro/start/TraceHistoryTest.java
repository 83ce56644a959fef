package com.bradatro.start;

import static com.bradatro.start.AttendanceSteps.forResult;
import static com.bradatro.start.AttendanceSteps.oldTile;
import static com.bradatro.start.AttendanceSteps.open;
import static com.bradatro.start.AttendanceSteps.settle;
import static com.bradatro.start.AttendanceSteps.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * A trace of several fixes in the new client (轨迹记录 tile) with a field check-in on the way: its
 * history and map there, and the leader's view of it in the old client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class TraceHistoryTest {

	private static final String[] ROUTE = {"31.230416,121.473701", "31.232,121.476", "31.236,121.480", "31.238,121.483"};

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = AttendanceSteps.bothClientsServer(app);
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701;Dock|8 Dock Street|31.236|121.480");
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		AttendanceSteps.stop(server);
	}

	@Test
	public void newClientTraceIsInItsHistoryAndTheLeadersOldClient() throws Exception {
		System.setProperty("baidu.location", ROUTE[0]);
		ServiceBinding.bindConnectionService(app);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		settle(3000);
		// his attendance first
		Activity today = tile(bob, "考勤");
		today.findViewById(R.id.sign_in).performClick();
		Activity place = open(today);
		place.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity photo = open(place);
		forResult(photo);
		photo.findViewById(R.id.load).performClick();
		settle(3000);
		Activity trace = tile(bob, "轨迹记录");
		trace.findViewById(R.id.activity_trace_switch_txt).performClick();
		settle(300);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		settle(300);
		AttendanceSteps.runStartedService(app, TraceService.class);
		settle(1000);
		for (int i = 1; i < ROUTE.length; i++) {
			// the next fix, half a minute on
			System.setProperty("baidu.location", ROUTE[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			settle(500);
			if (i == 2) {
				// a field check-in at the dock, on the way
				trace.findViewById(R.id.my_edtext_bottom_text_for_followup).performClick();
				Activity sign = open(trace);
				sign.findViewById(R.id.syrenia_topview_btnOk).performClick();
				Activity camera = open(sign);
				forResult(camera);
				camera.findViewById(R.id.load).performClick();
				settle(3000);
			}
		}
		trace.findViewById(R.id.activity_trace_switch_txt).performClick();
		settle(2000);

		// his history: the trace of today, and its map with the sign on it, drawn once
		trace.findViewById(R.id.activity_trace_showhis).performClick();
		Activity history = open(trace);
		settle(1000);
		String shown = ScreenPrinter.print(history);
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		ListView sessions = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		View day = sessions.getAdapter().getView(0, null, sessions);
		((ViewGroup) day.findViewById(R.id.lin)).getChildAt(0).performClick();
		Activity map = open(history);
		assertEquals(SingleGeoTraceActivity.class, map.getClass());
		settle(2000);
		shown = ScreenPrinter.print(map);
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		assertEquals(1, Collections.frequency(AttendanceSteps.markers(map.findViewById(R.id.bmapView)), "sign"));

		// Alice, his leader, in the old client: the field sign and the trace
		ImFragmentActivity alice = Steps.oldClientMain("13800000001", "alice123");
		Activity work = oldTile(alice, "SUB_WORKS");
		work.findViewById(com.bradatro.oa.R.id.department_sign).performClick();
		shown = ScreenPrinter.print(open(work));
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("8 Dock Street"));
		work.findViewById(com.bradatro.oa.R.id.department_sign_in_out).performClick();
		shown = ScreenPrinter.print(open(work));
		assertTrue(shown, shown.contains("Bob Li"));
		Activity oldTrace = oldTile(alice, "LOCATION");
		oldTrace.findViewById(com.bradatro.oa.R.id.activity_trace_showhis).performClick();
		history = open(oldTrace);
		settle(1000);
		shown = ScreenPrinter.print(history);
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		sessions = (ListView) history.findViewById(com.bradatro.oa.R.id.activity_mysub_history_loc_listView);
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		map = open(history);
		settle(2000);
		ScreenPrinter.print(map);
	}

	@Test
	public void oldClientTraceIsInItsHistoryAndTheLeadersNewClient() throws Exception {
		System.setProperty("baidu.location", ROUTE[0]);
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity trace = oldTile(bob, "LOCATION");
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_switch_txt).performClick();
		settle(300);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.bradatro.oa.R.id.dialog_sure).performClick();
		settle(300);
		AttendanceSteps.runStartedService(app, com.bradatro.oa.im.imlocationmanage.TraceService.class);
		settle(1000);
		for (int i = 1; i < ROUTE.length; i++) {
			System.setProperty("baidu.location", ROUTE[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			settle(500);
			if (i == 2) {
				// a field check-in at the dock, on the way
				Activity signs = oldTile(bob, "ONLINE_SIGN");
				signs.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				Activity sign = open(signs);
				sign.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				forResult(sign);
				signs.finish();
			}
		}
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_switch_txt).performClick();
		// the client sends what it recorded every two minutes
		for (long end = System.currentTimeMillis() + 150000; System.currentTimeMillis() < end
				&& server.store.records.call("10002", "acme.company", "getGeoTraceSessions", "{}").getAsJsonArray("messages").size() == 0;) {
			settle(1000);
		}
		trace.findViewById(com.bradatro.oa.R.id.activity_trace_showhis).performClick();
		Activity history = open(trace);
		settle(1000);
		String shown = ScreenPrinter.print(history);
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));

		// Alice, his leader, in the new client
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		settle(3000);
		Activity work = tile(alice, "下属工作");
		work.findViewById(R.id.sign_in_manage).performClick();
		Activity attendance = open(work);
		attendance.findViewById(R.id.sub_daily_paper).performClick();
		history = open(attendance);
		settle(1000);
		shown = ScreenPrinter.print(history);
		assertTrue(shown, shown.contains("(1 rows)") && shown.contains("Bob Li"));
		ListView sessions = (ListView) history.findViewById(R.id.activity_mysub_history_loc_listView);
		((ViewGroup) sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.lin)).getChildAt(0).performClick();
		Activity map = open(history);
		settle(2000);
		shown = ScreenPrinter.print(map);
		assertTrue(shown, shown.contains("text \"签到\"\n  text \"1次\""));
		assertEquals(1, Collections.frequency(AttendanceSteps.markers(map.findViewById(R.id.bmapView)), "sign"));
	}
}
