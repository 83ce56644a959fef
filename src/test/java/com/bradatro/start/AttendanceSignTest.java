package com.bradatro.start;

import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.inoutsign.SignInOutActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.LocationUtil;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Duration;

/**
 * The new client's attendance from its 考勤 tile: signing in before a fix shows the screen's own
 * message, and with a fix the user signs in and out, with photos, on two days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class AttendanceSignTest {

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		System.clearProperty("baidu.location");
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701");
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void signsInAndOutOnTwoDaysAndRefusesBeforeAFix() throws Exception {
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(3000);
		Activity day = tile(main, "考勤");
		assertTrue(Screens.untilText(day, "签到提醒"));
		// the reminder names its two times
		day.findViewById(R.id.top_remind).performClick();
		Activity remind = next(day);
		assertTrue(Screens.untilText(remind, "签到时间：") && Screens.untilText(remind, "签退时间："));
		remind.finish();

		// no fix yet: the photo step shows why it cannot go on
		day.findViewById(R.id.sign_in).performClick();
		Activity map = next(day);
		assertEquals(SignInOutActivity.class, map.getClass());
		assertTrue(map.findViewById(R.id.syrenia_topview_title).getRight() <= map.findViewById(R.id.syrenia_topview_btnOk).getLeft());
		map.findViewById(R.id.syrenia_topview_btnOk).performClick();
		assertTrue(ScreenPrinter.texts(Screens.dialog().getWindow().getDecorView()).contains("未获取到位置，无法签到"));
		assertFalse(map.isFinishing());
		map.finish();

		System.setProperty("baidu.location", "31.230416,121.473701");
		server.store.records.signs.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1));
		day = signInOrOut(day, main, R.id.sign_in);
		assertTrue(Screens.untilText(day, "签退"));
		// the sign-in's map, named on top
		day.findViewById(R.id.sign_in_map).performClick();
		Screens.seen(Screens.find(next(day).getWindow().getDecorView(), "位置"));
		day = signInOrOut(day, main, R.id.sign_out);
		// the day's two signs, the sign-in part first
		Activity both = day;
		Screens.until("both signs", 15000, () -> both.findViewById(R.id.sign_out_pic) != null);
		Steps.pass(300);
		assertTrue(both.findViewById(R.id.sign_in_pic).getTop() < both.findViewById(R.id.sign_out_pic).getTop());

		// the next day
		server.store.records.signs.clock = Clock.systemDefaultZone();
		day.finish();
		day = tile(main, "考勤");
		day = signInOrOut(day, main, R.id.sign_in);
		day = signInOrOut(day, main, R.id.sign_out);

		day.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity mine = next(day);
		String shown = Screens.printed(mine, "(2 rows)");
		JsonArray stored = server.store.records.call("10001", "acme.company", "findMyPersonSign", "{}").getAsJsonArray("messages");
		assertEquals(2, stored.size());
		for (int i = 0; i < 2; i++) {
			for (String side : new String[] {"signIn", "signOut"}) {
				assertEquals("1 Harbour Road", stored.get(i).getAsJsonObject().getAsJsonObject(side).get("place").getAsString());
				assertTrue(stored.get(i).getAsJsonObject().getAsJsonObject(side).has("photoId"));
			}
		}
		assertTrue(shown, shown.contains("(2 rows)"));
	}

	@Test
	public void aSignsMapOpensInTheMapAppInstalled() throws Exception {
		Activity day = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.baidu.BaiduMap";
		shadowOf(app.getPackageManager()).installPackage(maps);
		// as the day screen's map of a sign does
		new LocationUtil(day, 31230416, 121473701, "1 Harbour Road").showMap();
		assertEquals("com.baidu.BaiduMap", shadowOf(day).getNextStartedActivity().getPackage());
	}

	/** Signs in or out from the day screen: the place, the photo, 加载; the day screen opened anew. */
	private Activity signInOrOut(Activity day, Activity main, int button) throws Exception {
		day.findViewById(button).performClick();
		// the fix and the places near it are shown, and the map of the place on a tap: 拍照, the photo, 加载
		Activity place = next(day);
		Screens.fix(place);
		Screens.tap(place.getWindow().getDecorView(), "点击查看地图");
		assertFalse(place.findViewById(R.id.pio_showmap).isShown());
		Activity camera = Screens.photoSign(place);
		assertTrue(Screens.until(15000, camera::isFinishing));
		day.finish();
		return tile(main, "考勤");
	}
}
