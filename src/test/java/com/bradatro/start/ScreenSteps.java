package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * A user's taps on the screens after the main screen, for the tests that run a job from there:
 * the view showing a text, the Activity a screen starts (and the result it gives back to the one
 * that started it, as Android hands it over), and waiting on the main looper for what the server
 * answers.
 */
public final class ScreenSteps {

	/** a screen started for a result -> the screen that started it and its request code */
	private static final Map<Activity, Object[]> STARTED_BY = new WeakHashMap<Activity, Object[]>();

	private ScreenSteps() {
	}

	/** Runs the main looper until the condition holds or timeMs passed; answers the condition. */
	public static boolean until(Callable<Boolean> condition, long timeMs) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** The view under root that shows exactly text, or null. */
	public static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger on the text under root: the innermost view around it that takes taps. */
	public static void tap(View root, String text) {
		View v = withText(root, text);
		assertNotNull("\"" + text + "\" is not on the screen", v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** A finger on the row of a list that shows text. */
	public static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (withText(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows \"" + text + "\"");
	}

	/** The shown fragment of a class on a main screen. */
	public static <T extends Fragment> T fragment(FragmentActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Forgets what screens were started before: the next one a test waits for is its own. */
	public static void forgetStarted(Activity any) {
		ShadowActivity s = shadowOf(any);
		while (s.getNextStartedActivity() != null) {
		}
		while (s.getNextStartedActivityForResult() != null) {
		}
	}

	/** Waits for the screen from starts next and opens it as Android does (created, started, shown). */
	public static Activity next(Activity from, long timeMs) throws Exception {
		final ShadowActivity s = shadowOf(from);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.peekNextStartedActivity() != null;
			}
		}, timeMs);
		Intent intent = s.getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", intent);
		ShadowActivity.IntentForResult forResult = s.peekNextStartedActivityForResult();
		Integer requestCode = null;
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			requestCode = s.getNextStartedActivityForResult().requestCode;
		}
		System.out.println("[steps] " + from.getClass().getSimpleName() + " opens " + intent.getComponent().getShortClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity opened = Robolectric.buildActivity(type, intent).setup().visible().get();
		if (requestCode != null) {
			STARTED_BY.put(opened, new Object[]{from, requestCode});
		}
		return opened;
	}

	/** Hands the result a finished screen set to the screen that started it for a result. */
	public static void giveBack(Activity finished) {
		Object[] by = STARTED_BY.remove(finished);
		assertNotNull(finished.getClass().getSimpleName() + " was not started for a result", by);
		ShadowActivity s = shadowOf(finished);
		shadowOf((Activity) by[0]).callOnActivityResult((Integer) by[1], s.getResultCode(), s.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
