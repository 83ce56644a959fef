package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part in the job tests: starting the Activity a screen asks for (for a result too),
 * handing that result back, and a user's tap on what a screen, dialog or pop-up shows.
 */
public final class Host {

	private Host() {
	}

	/** Starts the Activity the screen asked for last, as the system does; null if it asked for none. */
	public static Activity next(Activity screen) throws Exception {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Starts the Activity that the intent names, shown. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("[host] starts " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/**
	 * The next intent started for a result (the host's record also holds plain starts, request
	 * code -1, which are passed over); fails if none.
	 */
	public static ShadowActivity.IntentForResult askedForResult(Activity screen) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(screen).getNextStartedActivityForResult();
		} while (asked != null && asked.requestCode == -1);
		assertNotNull(screen.getClass().getSimpleName() + " asked for no result", asked);
		return asked;
	}

	/** Hands the result the finished callee set back to the caller, for the intent the caller started it with. */
	public static void answer(Activity caller, Intent asked, Activity callee) {
		System.out.println("[host] " + callee.getClass().getSimpleName() + " answers " + shadowOf(callee).getResultCode()
				+ " to " + caller.getClass().getSimpleName());
		shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Taps the view showing text in the latest dialog. */
	public static void tapInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shows " + text, d);
		tap(d.getWindow().getDecorView(), text);
	}

	/** Taps the view showing text in the latest pop-up window. */
	public static void tapInPopup(String text) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no pop-up shows " + text, p);
		tap(p.getContentView(), text);
	}

	/** Taps the view showing text under root, or the nearest of its parents that takes taps. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", v);
		System.out.println("[host] taps \"" + text + "\"");
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				// an entry of a list or grid: the list hands the tap to its item listener
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Taps the entry of a list or grid whose row shows text, as a tap on that row does, whether or
	 * not the row is laid out on the screen yet.
	 */
	public static void tapEntry(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = ((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
			if (find(row, text) != null) {
				System.out.println("[host] taps entry \"" + text + "\"");
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no entry shows \"" + text + "\"");
	}

	/** The view under root that shows text, or null. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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
}
