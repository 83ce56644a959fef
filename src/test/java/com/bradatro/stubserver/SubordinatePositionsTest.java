/*
 * Checks the leader's subordinate-position screen from end to end against a stub server. Bob's
 * client uploads two trace points through command 150, 40 and 5 minutes old, and two more points,
 * for users 10001 and 10004, are written straight into the store. The test then opens the screen
 * from the attendance menu and polls until the count label answers. It taps the label and reads
 * the CurrentLocs list handed to the next activity, which must hold only Bob's newer point.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Steps;
import com.eltetec.functions.subwork.AttendanceManagementMainActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.CurrentLocs;
import com.eltetec.services.location.LocationPoint;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.v3.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The leader's 下属位置 map: Alice sees where each of her team was last in the past half hour
 * (Bob, whose phone uploaded two trace points), not her own point nor Dave's, who is not hers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class SubordinatePositionsTest {

	private StubServer server;
	/**
	 * Client sessions this test opens, which the NewClient constructor receives; stop() closes
	 * each one before the server goes down.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		// StubRoute.clear() is a static call, so whatever it holds outlives this test instance
		// unless it is cleared here.
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void theMapShowsEachTeamMembersLatestPoint() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Steps.newClientMain(app, "13800000001", "alice123");
		// Bob's phone uploads his trace (command 150): this morning's session, and the one under way
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		long now = System.currentTimeMillis();
		UUID earlier = UUID.randomUUID();
		UUID current = UUID.randomUUID();
		// The 40-minute-old point falls outside the half-hour window and the 5-minute-old one
		// inside it, so only the session current should reach the map, with latitude 31240000.
		upload(bob, earlier, now - 40 * 60 * 1000L, 31230000);
		upload(bob, current, now - 5 * 60 * 1000L, 31240000);
		// as command 150 keeps Alice's own point and Dave's
		for (String user : new String[]{"10001", "10004"}) {
			// Goes through the store's addGeoTraceItem instead of a client upload, timestamped now
			// and so well inside the window; these points would show on the map if the team filter
			// let them through.
			server.store.records.call(user, "acme.company", "addGeoTraceItem", "{\"imNumber\":\"" + user + "\",\"userName\":\"x\",\"sessionId\":\""
					+ UUID.randomUUID() + "\",\"traceTime\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now))
					+ "\",\"latitude\":31250000,\"longitude\":121470000,\"accuracy\":10}");
		}

		// 考勤管理 → 下属位置, as the subordinates' work screen opens it
		Activity menu = Robolectric.buildActivity(AttendanceManagementMainActivity.class,
				new Intent(app, AttendanceManagementMainActivity.class)).setup().visible().get();
		// Robolectric records the started activity without launching it, so the test builds the
		// map screen itself from the recorded intent.
		menu.findViewById(R.id.sub_daily_plan).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		TextView count = (TextView) map.findViewById(R.id.count);
		// Polls every 100 ms for up to 10 seconds until the label shows a result; on timeout the
		// assertion's message is the printed screen.
		for (long end = System.currentTimeMillis() + 10000; !count.getText().toString().startsWith("查询到"); Steps.pass(100)) {
			assertTrue(ScreenPrinter.print(map), System.currentTimeMillis() < end);
		}
		// One person: Alice's own point and Dave's are left out even though both are within the
		// window.
		assertEquals("查询到半小时内1人 点击查看", count.getText().toString());
		count.performClick();
		// Tapping the label starts another activity; its CurrentLocs extra carries the points the
		// map would draw.
		List<LocationPoint> shown = ((CurrentLocs) shadowOf(map).getNextStartedActivity().getSerializableExtra("CurrentLocs")).list;
		assertEquals(1, shown.size());
		assertEquals("10002", shown.get(0).imNumber);
		assertEquals(current.toString(), shown.get(0).sessionId);
		assertEquals(31240000, shown.get(0).latitude);
	}

	/** One trace point, as the client's uploader sends it. */
	private static void upload(NewClient who, UUID session, long time, int latitude) throws Exception {
		GeoTraceItem item = new GeoTraceItem();
		item.setTraceSessionId(session);
		item.setTraceTime(new Date(time));
		item.setLatitude(latitude);
		item.setLongitude(121473701);
		GeoTraceInfo info = new GeoTraceInfo();
		info.setTraceItems(new ArrayList<GeoTraceItem>(java.util.Collections.singletonList(item)));
		PacketBuffer points = new PacketBuffer();
		info.encode(points);
		// The command names user 10002, which fits Bob's client, the only one this helper is used
		// with.
		Command upload = NewClient.command("10002", "acme.company", 150);
		upload.setByteArrayAttribute(1, points.toByteArray());
		// A non-result reply fails here at the upload, instead of later as a missing point on the
		// map.
		assertEquals(Command.TYPE_RESULT, who.ask(upload).getCommandType());
	}
}
