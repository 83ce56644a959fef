package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.model.AppInfo;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.FunctionItem;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ServerPort;
import com.eltetec.utils.ServerPortSPUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the attendance jobs in both clients: the function tiles of their main screens, the
 * screens a step opens (the camera app's too), the services a screen starts, and what a map shows.
 * The host only presses, lets time pass and starts what the screens ask for.
 */
public final class AttendanceSteps {

	private AttendanceSteps() {
	}

	/**
	 * One stub server for both clients in this process: the old client's fixed port 8900 and its
	 * http://app.example/ addresses, the new client's accounts server and its own server setting.
	 * The old client's login binds the connection service the Application asks for; where the new
	 * client logs in first, the test binds it (ServiceBinding). Stop it with stop().
	 */
	public static StubServer bothClientsServer(EltetecApplication app) throws Exception {
		StubServer server = StubRoute.startServer("localhost");
		// the old client's own port; another run on this machine may hold it for a while
		for (int tries = 0;; tries++) {
			try {
				server.startIm(0, 0, 8900, 30, null);
				break;
			} catch (IOException e) {
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		new ServerPortSPUtil(app).update(new ServerPort("im.messenger.example", server.v4.getPort(), false, false));
		return server;
	}

	public static void stop(StubServer server) throws Exception {
		Steps.stopOldClient(server);
		StubRoute.clear();
	}

	/** Lets ms pass on the main looper's clock (and a little on the wall clock), in small steps. */
	public static void settle(long ms) throws Exception {
		for (long i = 0; i < ms; i += 20) {
			Steps.pass(20);
		}
	}

	/** The screen a press on from opened, started and shown; null when it opened none. */
	public static Activity open(Activity from) throws Exception {
		Intent next = Steps.waitForNext(from, false, 3000);
		if (next == null) {
			return null;
		}
		Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		settle(1000);
		ScreenPrinter.print(a);
		return a;
	}

	/**
	 * The screen the caller started for a result, resolved as Android resolves it (the camera app
	 * for ACTION_IMAGE_CAPTURE), run to its end, and its result handed back to the caller.
	 */
	public static void forResult(Activity caller) throws Exception {
		settle(300);
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertNotNull(caller.getClass().getSimpleName() + " started nothing", started);
		ResolveInfo target = caller.getPackageManager().resolveActivity(started, 0);
		System.out.println("[start] " + caller.getClass().getSimpleName() + " starts " + target.activityInfo.name + " for a result");
		Activity callee = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class),
				new Intent(started).setClassName(caller, target.activityInfo.name)).setup().get();
		ShadowActivity result = shadowOf(callee);
		shadowOf(caller).receiveResult(started, result.getResultCode(), result.getResultIntent());
		settle(1500);
	}

	/** The new client's function tile of that name, from the grid of its function tab or under 更多. */
	public static Activity tile(Activity main, String name) throws Exception {
		for (int tab : new int[] {R.id.l1, R.id.l2, R.id.l3, R.id.l4}) {
			((ViewGroup) main.findViewById(tab)).getChildAt(0).performClick();
			settle(500);
			AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.drag_grid_view);
			for (int w = 0; w < 30 && grid != null && grid.getAdapter() == null; w++) {
				settle(100);
			}
			if (grid == null || !grid.isShown() || grid.getAdapter() == null) {
				continue;
			}
			if (press(grid, name)) {
				return open(main);
			}
			if (press(grid, "更多")) {
				Dialog more = ShadowDialog.getLatestDialog();
				ScreenPrinter.print("dialog 更多", more.getWindow().getDecorView());
				if (press((AdapterView<?>) more.findViewById(R.id.myGrid), name)) {
					return open(main);
				}
			}
		}
		throw new AssertionError("no tile " + name);
	}

	private static boolean press(AdapterView<?> grid, String name) throws Exception {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((FunctionItem) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				settle(300);
				return true;
			}
		}
		return false;
	}

	/** The old client's grid tile of that permission id, on its function tab. */
	public static Activity oldTile(ImFragmentActivity main, String id) throws Exception {
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_FUNCTION).performClick();
		settle(1000);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(com.bradatro.oa.R.id.myGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (id.equals(((AppInfo) grid.getAdapter().getItem(i)).getId())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return open(main);
			}
		}
		throw new AssertionError("no tile " + id);
	}

	/** Android runs the service a screen started: the latest started one of that class. */
	public static Service runStartedService(EltetecApplication app, Class<? extends Service> type) throws Exception {
		Intent started = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				started = i;
			}
		}
		assertNotNull("nothing started " + type.getSimpleName(), started);
		Service service = Robolectric.buildService(type, started).create().get();
		service.onStartCommand(started, 0, 1);
		return service;
	}

	/** The shown dialog's texts. */
	public static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		ScreenPrinter.print("dialog", d.getWindow().getDecorView());
		return ScreenPrinter.texts(d.getWindow().getDecorView());
	}

	/** The titles of the markers a map shows. */
	public static List<String> markers(View mapView) throws Exception {
		Field overlays = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		List<String> titles = new ArrayList<String>();
		for (Object o : (List<?>) overlays.get(((MapView) mapView).getMap())) {
			if (o instanceof Marker) {
				titles.add(((Marker) o).getTitle());
			}
		}
		System.out.println("[start] map markers: " + titles);
		return titles;
	}
}
