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
