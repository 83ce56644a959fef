package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A user's taps on what a screen shows, for the tests that run a job from a main screen: the
 * view that shows a text (or the row of a list that holds it), and the screen a tap opens.
 */
public final class Taps {

	private Taps() {
	}

	/** The visible TextView under root whose text is this one (or starts with it), or null. */
	public static TextView find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the first row (of a list under root) that shows the text, as its adapter makes it; null if none. */
	public static List<String> row(View root, String text) {
		Object[] found = findRow(root, text);
		return found == null ? null : ScreenPrinter.texts((View) found[1]);
	}

	/** Taps the row of a list (under root) that shows the text. */
	public static void tapRow(View root, String text) throws InterruptedException {
		Object[] found = findRow(root, text);
		assertNotNull("no row shows \"" + text + "\"", found);
		System.out.println("[tap] row " + text);
		AdapterView<?> list = (AdapterView<?>) found[0];
		int position = (Integer) found[2];
		if (!list.performItemClick((View) found[1], position, list.getItemIdAtPosition(position))) {
			// a row whose own view listens (the list has no item listener)
			tap((View) found[1], text);
			return;
		}
		Steps.pass(100);
	}

	/** {list, row view, position} of the row that shows the text. */
	private static Object[] findRow(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				for (String t : ScreenPrinter.texts(row)) {
					if (t.startsWith(text)) {
						// a list in the row (a header's grid) holds the row itself
						Object[] inner = findRow(row, text);
						return inner != null ? inner : new Object[]{list, row, i};
					}
				}
			}
			return null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Object[] found = findRow(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The new client's main screen: the tab that lists the function, then its tile; the screen it opens. */
	public static Activity function(Activity main, String name) throws Exception {
		int[] tabs = {com.eltetec.res.R.id.l1, com.eltetec.res.R.id.l2, com.eltetec.res.R.id.l3, com.eltetec.res.R.id.l4};
		String more = main.getString(com.eltetec.res.R.string.more);
		for (int i = 0; i < tabs.length && findRow(main.getWindow().getDecorView(), name) == null
				&& findRow(main.getWindow().getDecorView(), more) == null; i++) {
			((ViewGroup) main.findViewById(tabs[i])).getChildAt(0).performClick();
			Steps.pass(300);
		}
		if (findRow(main.getWindow().getDecorView(), name) == null) {
			// the tiles the grid leaves out are behind its last one
			tapRow(main.getWindow().getDecorView(), more);
			tapRow(dialog().getWindow().getDecorView(), name);
		} else {
			tapRow(main.getWindow().getDecorView(), name);
		}
		return next(10000);
	}

	/** Taps the text: its own view or the nearest one that listens, or the list row that holds it. */
	public static void tap(View root, String text) throws InterruptedException {
		View v = find(root, text);
		assertNotNull("\"" + text + "\" is not shown", v);
		System.out.println("[tap] " + text);
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			ViewParent parent = at.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				Steps.pass(100);
				return;
			}
			if (at.hasOnClickListeners()) {
				at.performClick();
				Steps.pass(100);
				return;
			}
		}
		throw new AssertionError("nothing listens to \"" + text + "\"");
	}

	/** The dialog shown last, if it is showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Waits until some screen starts an Activity, then starts it as Android would and prints it; null if none within timeMs. */
	public static Activity next(long timeMs) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			Steps.pass(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				System.out.println("[tap] opens " + next.getComponent().getClassName());
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(cls, next).setup().get();
				Steps.pass(200);
				ScreenPrinter.print(a);
				return a;
			}
		}
		return null;
	}

	/** Runs the looper until the condition holds or timeMs passed. */
	public static boolean until(long timeMs, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			if (condition.call()) {
				return true;
			}
			Steps.pass(20);
		}
		return condition.call();
	}
}
