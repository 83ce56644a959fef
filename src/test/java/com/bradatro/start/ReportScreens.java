package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bradatro.oa.model.AppInfo;
import com.eltetec.functions.FunctionItem;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The steps of the report tests: opening a tile of either client's main screen as a finger does,
 * opening the screen a step starts, and waiting for what a screen shows.
 */
final class ReportScreens {

	private ReportScreens() {
	}

	/** Clicks the new client's function tile of that name on the main screen; opens the screen it starts. */
	static Activity newClientTile(Activity main, String name) throws Exception {
		int[] tabs = {com.eltetec.res.R.id.l1, com.eltetec.res.R.id.l2, com.eltetec.res.R.id.l3, com.eltetec.res.R.id.l4};
		for (int t = 0; t < tabs.length; t++) {
			((ViewGroup) main.findViewById(tabs[t])).getChildAt(0).performClick();
			Steps.run(300);
			for (View v : all(main.getWindow().getDecorView())) {
				if (v.getId() == com.eltetec.res.R.id.drag_grid_view && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
					AdapterView<?> grid = (AdapterView<?>) v;
					if (click(grid, name)) {
						return next(main);
					}
					// the tiles that do not fit are under the "more" tile, in its dialog
					for (int i = 0; i < grid.getAdapter().getCount(); i++) {
						Object item = grid.getAdapter().getItem(i);
						if (item instanceof FunctionItem && ((FunctionItem) item).getActivity() == null
								&& ((FunctionItem) item).getWebAppId() == null) {
							grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
							android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
							if (more != null && click((AdapterView<?>) more.findViewById(com.eltetec.res.R.id.myGrid), name)) {
								return next(main);
							}
						}
					}
				}
			}
		}
		throw new AssertionError("no tile " + name);
	}

	private static boolean click(AdapterView<?> grid, String name) {
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof FunctionItem && name.equals(((FunctionItem) item).getName())) {
				System.out.println("[report] tile " + name);
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return true;
			}
		}
		return false;
	}

	/** Clicks the old client's grid tile with that id on the function tab; opens the screen it starts. */
	static Activity oldClientTile(Activity main, String id) throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title);
		tabs.getChildAt(com.bradatro.oa.im.imactivity.ImFragmentActivity.TAB_FUNCTION).performClick();
		Steps.run(500);
		GridView grid = (GridView) main.findViewById(com.bradatro.oa.R.id.myGrid);
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (id.equals(((AppInfo) a.getItem(i)).getId())) {
				System.out.println("[report] tile " + id);
				grid.performItemClick(a.getView(i, null, grid), i, i);
				return next(main);
			}
		}
		throw new AssertionError("no tile " + id);
	}

	/** Opens (visible) the screen the given one started last; fails when it started none. */
	static Activity next(Activity from) throws Exception {
		Intent next = Steps.waitForNext(from, false, 5000);
		assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
		return open(next, from);
	}

	/** Opens the screen for an intent, as started for a result by the given screen when it asked for one. */
	static Activity open(Intent next, Activity from) throws Exception {
		System.out.println("[report] " + from.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
		Steps.run(300);
		return a;
	}

	/** Hands a finished screen's result back to the screen that started it for that result. */
	static void result(Activity from, Activity finished) {
		org.robolectric.shadows.ShadowActivity s = shadowOf(finished);
		shadowOf(from).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** Runs the main looper until the condition holds, at most timeMs; answers whether it held. */
	static boolean until(long timeMs, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			Steps.run(50);
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	/** The texts a screen shows, one string. */
	static String shown(Activity a) {
		return String.join("\n", ScreenPrinter.texts(a));
	}

	static boolean shows(Activity a, String text) {
		return shown(a).contains(text);
	}

	/** The rows each shown list of that id under a root holds (its adapter's, on screen or not), texts joined by " | ". */
	static List<String> rows(View root, int listId) {
		List<String> rows = new ArrayList<String>();
		for (View v : byId(root, listId)) {
			AdapterView<?> list = (AdapterView<?>) v;
			// a list's own rows, not its header and footer views
			android.widget.Adapter a = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
					? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				rows.add(String.join(" | ", ScreenPrinter.texts(a.getView(i, null, (ViewGroup) list))));
			}
		}
		return rows;
	}

	/** Turns a pager to a page, as a swipe ends there, and answers that page's view. */
	static View page(android.support.v4.view.ViewPager pager, int position) throws Exception {
		pager.setCurrentItem(position, false);
		Steps.run(300);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** All views under a root, the root first. */
	static List<View> all(View root) {
		List<View> list = new ArrayList<View>();
		list.add(root);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) list.get(i);
				for (int c = 0; c < g.getChildCount(); c++) {
					list.add(g.getChildAt(c));
				}
			}
		}
		return list;
	}

	/** The shown views of that id under a root. */
	static List<View> byId(View root, int id) {
		List<View> list = new ArrayList<View>();
		for (View v : all(root)) {
			if (v.getId() == id && v.isShown()) {
				list.add(v);
			}
		}
		return list;
	}
}
