package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ServerPort;
import com.eltetec.utils.ServerPortSPUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A user's taps on the screens of the work jobs (tasks, approvals, workflows) in either client:
 * finding a text on the screen or in a list's rows and tapping it as a finger would, typing into a
 * field, and opening the screen a tap starts. Also the one stub server that both clients reach at
 * once, so that one user works in the new client while another works in the old one.
 */
public final class FlowScreens {

	private FlowScreens() {
	}

	/**
	 * The stub server for both clients: HTTP(S) through the proxies, the new client's IM server by
	 * its own server setting and the old client's fixed port 8900. The old client logs in first
	 * (its launcher binds the service that the new one uses too). Stop it with stop.
	 */
	public static StubServer bothClientsServer(EltetecApplication app) throws Exception {
		StubServer server = StubRoute.startServer("localhost");
		// the old client's own port; another run on this machine may hold it for a while
		for (int tries = 0;; tries++) {
			try {
				server.startIm(0, 0, 8900, 30, null);
				break;
			} catch (IOException e) {
				if (server.v4 != null) {
					server.v4.close();
				}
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

	/** The latest dialog on screen, or null. */
	public static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}

	/**
	 * Taps the view showing exactly the text: a row of a list (its item click, as a finger on the
	 * row), or the nearest clickable view holding it. False when the screen does not show it.
	 */
	public static boolean tap(View root, String text) {
		return tap(root, text, 0);
	}

	/** Taps the nth (from 0) row of a list that shows the text, or as tap(root, text) for views outside lists. */
	public static boolean tap(View root, String text, int nth) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			ListAdapter rows = (ListAdapter) list.getAdapter();
			int seen = 0;
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, list);
				if (has(row, text) && seen++ == nth) {
					System.out.println("[tap] row " + i + " \"" + text + "\"");
					// a cell with its own click listener takes the tap itself
					return list.performItemClick(row, i, rows.getItemId(i)) || tap(row, text, 0)
							|| row.hasOnClickListeners() && row.performClick();
				}
			}
			return false;
		}
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
			for (View at = root; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
				if (at.isClickable() && at.hasOnClickListeners()) {
					System.out.println("[tap] \"" + text + "\"");
					return at.performClick();
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (tap(((ViewGroup) root).getChildAt(i), text, nth)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps an action of a chat screen's "more" panel (the task, approval and workflow steps), opening the panel first. */
	public static boolean action(Activity chat, String label) {
		return tap(actions(chat), label);
	}

	/** Whether a chat screen's "more" panel offers the action now. */
	public static boolean offers(Activity chat, String label) {
		return shows(actions(chat), label);
	}

	private static View actions(Activity chat) {
		View panel = chat.findViewById(com.bradatro.oa.R.id.expand_chat_ways_main);
		if (!panel.isShown()) {
			chat.findViewById(com.bradatro.oa.R.id.activity_chat_morehandler_btn).performClick();
		}
		return panel;
	}

	/** Hands a finished screen's result back to the screen that opened it, as Android does. */
	public static void back(Activity opener, Activity done) throws Exception {
		Steps.pass(100);
		assertTrue(done.getClass().getSimpleName() + " is still open", done.isFinishing());
		shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Steps.pass(300);
	}

	/** The text fields of a screen or form, in order. */
	public static List<EditText> fields(View root) {
		List<EditText> list = new ArrayList<EditText>();
		if (root instanceof EditText) {
			list.add((EditText) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(fields(((ViewGroup) root).getChildAt(i)));
			}
		}
		return list;
	}

	/** Taps the tile on the function tab of the new client's main screen and opens its screen. */
	public static Activity newClientTile(Activity main, String tile) throws Exception {
		int[] tabs = {com.eltetec.res.R.id.l1, com.eltetec.res.R.id.l2, com.eltetec.res.R.id.l3, com.eltetec.res.R.id.l4};
		for (int t = 0; t < tabs.length; t++) {
			((ViewGroup) main.findViewById(tabs[t])).getChildAt(0).performClick();
			Steps.pass(300);
			View grid = main.findViewById(com.eltetec.res.R.id.drag_grid_view);
			if (grid != null && tap(grid, tile)) {
				return open(main);
			}
		}
		throw new AssertionError("no tile " + tile + " on " + ScreenPrinter.print(main));
	}

	/** Taps the tile on the function tab of the old client's main screen and opens its screen. */
	public static Activity oldClientTile(ImFragmentActivity main, String tile) throws Exception {
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_FUNCTION).performClick();
		Steps.pass(500);
		assertTrue("no tile " + tile, tap(main.findViewById(com.bradatro.oa.R.id.myGrid), tile));
		return open(main);
	}

	/** Types into the field. */
	public static void type(View field, String text) {
		((EditText) field).setText(text);
		System.out.println("[type] \"" + text + "\"");
	}

	/** Waits until the screen starts another one and opens it, shown; fails when none opens. */
	public static Activity open(Activity from) throws Exception {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end;) {
			// the clock moves on too: some screens open the next one after a delay
			Steps.pass(20);
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
		System.out.println("[open] " + next.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
		Steps.run(300);
		return a;
	}

	/** Runs the looper until the condition holds; fails after timeMs. */
	public static void until(String what, long timeMs, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; !condition.call();) {
			assertTrue("waited in vain for: " + what, System.currentTimeMillis() < end);
			Steps.pass(100);
		}
	}

	/** Until the screen shows the text. */
	public static String untilShown(final Activity screen, final String text) throws Exception {
		try {
			until(screen.getClass().getSimpleName() + " showing \"" + text + "\"", 15000, new Callable<Boolean>() {
				public Boolean call() {
					return shows(screen.getWindow().getDecorView(), text);
				}
			});
		} finally {
			ScreenPrinter.print(screen);
		}
		return ScreenPrinter.texts(screen).toString() + texts(screen.getWindow().getDecorView());
	}

	/** Whether the view shows the text, on it or in a row of its lists. */
	public static boolean shows(View root, String text) {
		return texts(root).contains(text);
	}

	/** The texts the view shows, on it and in the rows of its lists. */
	public static String texts(View root) {
		StringBuilder all = new StringBuilder();
		collect(root, all);
		return all.toString();
	}

	private static void collect(View v, StringBuilder all) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				try {
					collect(list.getAdapter().getView(i, null, list), all);
				} catch (RuntimeException e) {
					// a row the adapter cannot draw yet
				}
			}
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText() != null) {
			all.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), all);
			}
		}
	}
}
