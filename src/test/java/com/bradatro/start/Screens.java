/*
 * Drives an app's screens from Robolectric tests the way a user would: steps wait by polling the
 * main looper against a wall-clock deadline, find views by the text they show, and tap them.
 * Started Activities are taken out of Robolectric's instrumentation records and launched for real.
 * Three static weak maps tie the steps together: PASSED marks starts no later step may pick, ASKED
 * keeps the intent each launched screen was asked for with, and CODES keeps the request code each
 * taken start carried, so giveBack can route a finished screen's result to its caller. A step that
 * opens a screen must take its start before the next such step, because newest always answers the
 * latest start not yet taken or passed over.
 */
package com.bradatro.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.model.AppInfo;
import com.eltetec.entity.MessageProperties;
import com.eltetec.functions.FunctionItem;
import com.eltetec.functions.FunctionService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.widgets.activitys.RecentFragmentTemp;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * A user's steps on the screens of both clients after the login (Steps): a function tile of either
 * main screen, the screen a step opens and the result it hands back as Android does, a tap on what
 * a screen, list row, dialog or pop-up shows, typing into forms, what a screen shows, and waiting
 * on the main looper for what the server's answers bring. Each wait has a deadline and polls: the
 * machine may be loaded. The host only starts the Activity a screen asks for and hands its result
 * back to the screen that asked.
 */
public final class Screens {

	/** How long a step waits for what it needs before it fails. */
	private static final long WAIT = 15000;

	/** The starts passed over: there before one a step took, or before forgetStarted. */
	private static final Set<Intent> PASSED = Collections.newSetFromMap(new WeakHashMap<Intent, Boolean>());

	/** A started screen -> the intent its caller asked for it with (the user may have changed the one it got). */
	private static final Map<Activity, Intent> ASKED = new WeakHashMap<Activity, Intent>();

	/**
	 * A start taken -> its request code. Robolectric's own lookup by the intent (receiveResult) takes
	 * the code of the last start of an equal intent, as when a chooser starts itself for a sub-org.
	 */
	private static final Map<Intent, Integer> CODES = new WeakHashMap<Intent, Integer>();

	/**
	 * Only static helpers; no instance is ever made.
	 */
	private Screens() {
	}

	/** Runs the main looper, its clock moving with the wall clock, until the condition holds or timeMs passed; answers the condition. */
	public static boolean until(long timeMs, Callable<Boolean> condition) throws Exception {
		// The deadline is on the wall clock, so a slow condition leaves fewer polls; each miss
		// lets the looper run 20 ms before the next check.
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			if (condition.call()) {
				return true;
			}
			Steps.pass(20);
		}
		// One last check after the deadline, so a condition that became true during the final pass
		// still counts; with timeMs 0 the loop never runs and this is the only check.
		return condition.call();
	}

	/** As until, failing when the condition does not hold in time. */
	public static void until(String what, long timeMs, Callable<Boolean> condition) throws Exception {
		// The message names what was awaited, so a failing test says which wait ran out.
		assertTrue("waited in vain for: " + what, until(timeMs, condition));
	}

	// the screens started: Robolectric keeps two records of them, every start in each

	@SuppressWarnings("unchecked")
	private static <T> List<T> record(String name) {
		// Reads a private field of the instrumentation's shadow by reflection and answers that
		// field's own list, so removals made through it in take change Robolectric's records.
		return (List<T>) ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), name);
	}

	private static List<Intent> starts() {
		// Every start is listed here, whether it asked for a result or not.
		return record("startedActivities");
	}

	/** The newest start that no step took or passed over; null if none. */
	private static Intent newest() {
		List<Intent> started = starts();
		// Scans from the end so the most recent start wins: with starts [A, B, C] and C passed
		// over, the answer is B.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!PASSED.contains(started.get(i))) {
				return started.get(i);
			}
		}
		return null;
	}

	/**
	 * Takes a start out of both records (Robolectric's getNextStartedActivityForResult leaves it in
	 * the plain one, getNextStartedActivity in the other); the starts before it that no step took
	 * are passed over from now on.
	 */
	private static void take(Intent intent) {
		List<Intent> started = starts();
		// Matching is by reference, so another start of an equal intent stays listed; going
		// downwards, a removal never shifts the indices still to be visited.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i) == intent) {
				// Everything older than the taken start is passed over: taking B from [A, B, C]
				// passes A and leaves C for the next step.
				PASSED.addAll(started.subList(0, i));
				started.remove(i);
			}
		}
		// Removal goes through the iterator so the loop can drop entries while it walks the list.
		for (Iterator<IntentForResult> i = Screens.<IntentForResult>record("startedActivitiesForResults").iterator(); i.hasNext();) {
			IntentForResult r = i.next();
			if (r.intent == intent) {
				// The code is kept before the entry goes, so giveBack can still deliver a result
				// after Robolectric no longer lists the start.
				CODES.put(intent, r.requestCode);
				i.remove();
			}
		}
	}

	/** The newest start that no step took, taken out of both records; null if none. */
	public static Intent takeStarted() {
		// Does not wait: when nothing new has started yet, the answer is null at once.
		Intent next = newest();
		if (next != null) {
			take(next);
		}
		return next;
	}

	/** Passes over every start so far: the next screen a step waits for is a new one. */
	public static void forgetStarted() {
		// Only the starts listed now are added, so any start made after this call is still found
		// by newest.
		PASSED.addAll(starts());
	}

	/** Waits until some screen starts an Activity and starts that one as Android does; null if none starts within timeMs. */
	public static Activity next(long timeMs) throws Exception {
		// A one-element array lets the lambda hand out the intent it found, since a lambda can
		// only capture effectively final locals.
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent seen on the poll that succeeded.
		if (!until(timeMs, () -> (next[0] = newest()) != null)) {
			return null;
		}
		// Taken before launching, so newest never answers this start again, and the starts the new
		// screen makes during setup come after it.
		take(next[0]);
		return start(next[0]);
	}

	/** The screen that from (or what it shows) starts, started as Android does; fails when none starts. */
	public static Activity next(Activity from) throws Exception {
		Activity next = next(WAIT);
		// The latest toast goes into the message because a screen that refuses to open often says
		// why in one.
		assertNotNull(from.getClass().getSimpleName() + " opened no screen; toast: " + ShadowToast.getTextOfLatestToast(), next);
		return next;
	}

	/** Starts the Activity for the intent as Android does: created, started, resumed and shown; printed. */
	public static Activity start(Intent intent) throws Exception {
		// The intent asked for and the intent launched are the same here; camera passes a changed
		// copy instead.
		return start(intent, intent);
	}

	private static Activity start(Intent asked, Intent intent) throws Exception {
		// An image-capture intent that names no component is pointed at a fixed Activity class in
		// the application's package rather than being resolved.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && intent.getComponent() == null) {
			// the device's camera app: the stand-in capture screen
			intent = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), "net.sourceforge.ralsario.MainActivity");
		}
		// Other implicit intents are resolved through the package manager; the step fails when
		// nothing registered takes the intent.
		if (intent.getComponent() == null) {
			// the Activity Android resolves it to
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no Activity takes " + intent, target);
			// A copy is changed, so the intent kept in ASKED and in the records keeps its original
			// form.
			intent = new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
		}
		System.out.println("[screens] starts " + intent.getComponent().getClassName());
		// Fails with an exception when the class is not on the classpath or is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the lifecycle through resume, and visible attaches the window, so isShown
		// and layout-based checks work on its views.
		Activity started = Robolectric.buildActivity(type, intent).setup().visible().get();
		// Keyed by the launched screen; the value is the original request, which differs from the
		// launched intent after resolution or a camera copy.
		ASKED.put(started, asked);
		// Lets work posted by onCreate and onResume run before the screen is printed.
		Steps.pass(300);
		ScreenPrinter.print(started);
		return started;
	}

	/** The start asked for a result last (plain starts passed by), taken out of both records; fails when none is asked. */
	public static IntentForResult askedForResult(Activity screen) throws Exception {
		final IntentForResult[] asked = new IntentForResult[1];
		until(WAIT, () -> {
			List<IntentForResult> all = record("startedActivitiesForResults");
			// Walks from the newest entry and stops at the first hit; a request code of -1 marks a
			// plain start, which is skipped.
			for (int i = all.size() - 1; i >= 0 && asked[0] == null; i--) {
				// A miss writes null, so the loop goes on; a hit ends it through the asked[0] ==
				// null test.
				asked[0] = all.get(i).requestCode != -1 && !PASSED.contains(all.get(i).intent) ? all.get(i) : null;
			}
			return asked[0] != null;
		});
		// The wait's outcome is checked here rather than inside until, so the failure names the
		// screen that asked.
		assertNotNull(screen.getClass().getSimpleName() + " asked for no result", asked[0]);
		// Taking it removes it from both records and stores its request code in CODES for
		// giveBack.
		take(asked[0].intent);
		return asked[0];
	}

	/**
	 * Hands the result a screen set back to the screen that started it for that result, as Android
	 * does once the screen has finished; fails when it does not finish.
	 */
	public static void giveBack(Activity caller, Activity finished) throws Exception {
		// isFinishing turns true once finish has been called, which is when the screen's result is
		// set.
		until(finished.getClass().getSimpleName() + " to finish (toast: " + ShadowToast.getTextOfLatestToast() + ")", WAIT,
				finished::isFinishing);
		// A screen not launched through start has no ASKED entry; its own intent is used instead.
		Intent asked = ASKED.containsKey(finished) ? ASKED.get(finished) : finished.getIntent();
		System.out.println("[screens] " + finished.getClass().getSimpleName() + " gives " + shadowOf(finished).getResultCode()
				+ " back to " + caller.getClass().getSimpleName());
		// A stored code is dispatched directly, so each of two pending starts of equal intents
		// gets its own code back.
		if (CODES.containsKey(asked)) {
			shadowOf(caller).internalCallDispatchActivityResult(null, CODES.get(asked), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		} else {
			// Otherwise Robolectric looks up the intent in its for-result record, which only works
			// while that start is still listed there.
			shadowOf(caller).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		// Lets the caller's onActivityResult work and what it posts run before the next step.
		Steps.pass(300);
	}

	/** The camera app the screen asks for a photo: a photo taken, or left without one; its result handed back. */
	public static void camera(Activity screen, boolean take) throws Exception {
		IntentForResult ask = askedForResult(screen);
		// A copy, so removing the extra below leaves the recorded request untouched.
		Intent capture = new Intent(ask.intent);
		if (!take) {
			System.out.println("[user] leaves the camera without a photo");
			// Without the output extra, the capture screen is given no place to write a photo to.
			capture.removeExtra(MediaStore.EXTRA_OUTPUT);
		}
		// The original request is what ASKED keeps, so giveBack finds the code stored when
		// askedForResult took it.
		giveBack(screen, start(ask.intent, capture));
	}

	/** Waits until a sign screen of either client has its location fix: the places near it listed. */
	public static void fix(Activity sign) throws Exception {
		// The places list has no adapter until the fix has arrived, so a set adapter marks the
		// fix.
		until("a fix on " + sign.getClass().getSimpleName(), WAIT,
				() -> ((AdapterView<?>) sign.findViewById(R.id.pio_listview)).getAdapter() != null);
	}

	/**
	 * The new client's sign from its place screen, once it has its fix: 拍照, the camera app's
	 * photo, and 加载 once the photo shows; answers the photo screen, which uploads the sign.
	 */
	public static Activity photoSign(Activity place) throws Exception {
		// The OK button is only pressed once places are listed.
		fix(place);
		place.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity photo = next(place);
		camera(photo, true);
		// The camera's result reaches the photo screen through the looper, so the step polls for
		// the drawable before pressing load.
		until("the photo on " + photo.getClass().getSimpleName(), WAIT,
				() -> ((ImageView) photo.findViewById(R.id.image)).getDrawable() != null);
		photo.findViewById(R.id.load).performClick();
		return photo;
	}

	// the main screens' function tiles

	/**
	 * The new client's function tile (its name or id) on the main screen's function tab or under its
	 * 更多 tile, and the screen it opens. The server grants the functions after the login and the
	 * tab shows those stored when it opens: the step waits for the grant first.
	 */
	public static Activity tile(Activity main, String tile) throws Exception {
		// Granted functions are read from the service's local store, the same source the tab shows
		// when it opens.
		FunctionService functions = ((EltetecApplication) main.getApplication()).getFunctionService();
		// Matches by name or id, as pressTile does, so either form of the tile works in both
		// places.
		boolean granted = until(WAIT, () -> {
			for (FunctionItem f : functions.findLocalFunctions()) {
				if (tile.equals(f.getName()) || tile.equals(f.getId())) {
					return true;
				}
			}
			return false;
		});
		if (!granted) {
			fail("waited in vain for: the user's function " + tile);
		}
		// The tab containers are clicked in turn through their first child until one of them shows
		// the grid.
		int[] tabs = {R.id.l1, R.id.l2, R.id.l3, R.id.l4};
		// t counts tab clicks: t = 0 clicks l1, t = 1 clicks l2, and t = 4 comes back to l1.
		for (long end = System.currentTimeMillis() + WAIT, t = 0; System.currentTimeMillis() < end; Steps.pass(100)) {
			AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.drag_grid_view);
			// A grid that is missing, hidden or still without an adapter means the function tab is
			// not showing yet.
			if (grid == null || !grid.isShown() || grid.getAdapter() == null) {
				// the function tab: the first of the tabs that shows the grid
				((ViewGroup) main.findViewById(tabs[(int) (t++ % tabs.length)])).getChildAt(0).performClick();
				continue;
			}
			// A tile found on the tab opens its screen, which next waits for.
			if (pressTile(grid, tile)) {
				return next(main);
			}
			// Tiles past the tab's room sit behind the more tile, whose dialog holds its own grid.
			if (pressTile(grid, functions.getMoreFunctionItem().getId())) {
				Dialog more = dialog();
				if (pressTile((AdapterView<?>) more.findViewById(R.id.myGrid), tile)) {
					return next(main);
				}
				// Not in the dialog either: it is dismissed so the next poll starts from the tab
				// again.
				more.dismiss();
			}
		}
		// The screen's printout goes into the message to show what tiles it had.
		throw new AssertionError("no tile " + tile + " on " + ScreenPrinter.print(main));
	}

	private static boolean pressTile(AdapterView<?> grid, String tile) {
		// Rows come from the adapter, not the laid-out children, so tiles not yet laid out still
		// count.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			FunctionItem f = (FunctionItem) grid.getAdapter().getItem(i);
			if (tile.equals(f.getName()) || tile.equals(f.getId())) {
				System.out.println("[tap] tile " + f.getName());
				// A fresh row view is built for the click, and the position doubles as its id.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return true;
			}
		}
		return false;
	}

	/** The old client's grid tile (its id or name) on the main screen's function tab, and the screen it opens. */
	public static Activity oldTile(Activity main, String tile) throws Exception {
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_FUNCTION).performClick();
		// The function tab was opened once above; the loop only polls for its grid and adapter.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Steps.pass(100)) {
			AdapterView<?> grid = (AdapterView<?>) main.findViewById(com.bradatro.oa.R.id.myGrid);
			// The loop condition guards a missing grid or adapter, so the poll simply tries again
			// later.
			for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				AppInfo app = (AppInfo) grid.getAdapter().getItem(i);
				if (tile.equals(app.getId()) || tile.equals(app.getName())) {
					System.out.println("[tap] tile " + app.getName());
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
					return next(main);
				}
			}
		}
		// Printed with the screen so the failure shows which tiles were there.
		throw new AssertionError("no tile " + tile + " on " + ScreenPrinter.print(main));
	}

	// a finger on what a screen shows

	/** Taps the first view under root that shows the text: see tap(root, text, nth). */
	public static void tap(View root, String text) throws Exception {
		tap(root, text, 0);
	}

	/**
	 * A finger on the nth (from 0) view under root that shows the text, once root shows it: the
	 * innermost view around the text that listens to clicks takes the tap, else the item click of
	 * the list row it is in. Each row of a list counts once, on the screen or not (as its adapter
	 * makes it), and a list inside a row takes the tap on its own row. A text shown exactly goes
	 * before one that only starts with it. Fails when nothing shows it within the wait, or nothing
	 * takes the tap.
	 */
	public static void tap(View root, String text, int nth) throws Exception {
		tap(() -> root, text, nth);
	}

	/** Taps the text in the dialog shown last, once one shows it. */
	public static void tapInDialog(String text) throws Exception {
		tap(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
		}, text, 0);
	}

	/** Taps the text in the pop-up window shown last, once one shows it. */
	public static void tapInPopup(String text) throws Exception {
		tap(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p.getContentView() : null;
		}, text, 0);
	}

	/** As tap(root, text, nth), root what the supplier gives at each try (null: nothing shown yet). */
	private static void tap(Callable<View> root, String text, int nth) throws Exception {
		// Three states: null when nothing shows the text, false when something shows it but
		// nothing takes the tap, true when a view took it.
		Boolean[] tapped = new Boolean[1];
		until(WAIT, () -> {
			View on = root.call();
			// The exact pass runs first and the prefix pass only when it matched nothing; each
			// pass gets a fresh nth counter.
			tapped[0] = on == null ? null : tap(on, text, true, new int[]{nth}, null, -1, null);
			if (on != null && tapped[0] == null) {
				tapped[0] = tap(on, text, false, new int[]{nth}, null, -1, null);
			}
			return tapped[0] != null;
		});
		// The screen is fetched once more for the message, as it is after the last poll.
		if (tapped[0] == null) {
			View on = root.call();
			throw new AssertionError("nothing shows \"" + text + "\" on " + (on == null ? "no screen" : ScreenPrinter.print("screen", on)));
		}
		assertTrue("nothing takes a tap on \"" + text + "\"", tapped[0]);
		// Lets the tap's effects run on the looper before the next step.
		Steps.pass(100);
	}

	/** Null when no view matches; else whether one took the tap. list, position and row: the list row v is in. */
	private static Boolean tap(View v, String text, boolean exact, int[] nth, AdapterView<?> list, int position, View row) {
		// An invisible view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> rows = (AdapterView<?>) v;
			// Each row counts once toward nth, however many of its views show the text: with nth 1
			// and the text in rows 0 and 2, row 2 is tapped.
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				View r = rowView(rows, i);
				if (r != null && find(r, text, exact) != null && nth[0]-- == 0) {
					// The search goes on inside that row with a fresh counter, so the row's first
					// match takes the tap; the row, its list and position travel along for the
					// item click.
					return tap(r, text, exact, new int[1], rows, i, r);
				}
			}
			// A list with an adapter never searches its laid-out children, so its rows are not
			// counted twice.
			return null;
		}
		// Post-decrement: the match is taken when the counter was 0, and every earlier match
		// lowers it by one.
		if (v instanceof TextView && matches((TextView) v, text, exact) && nth[0]-- == 0) {
			System.out.println("[tap] \"" + text + "\"");
			// Walks up from the text to the nearest view that can take the tap.
			for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
				if (at.hasOnClickListeners() || at instanceof CompoundButton) {
					// A CompoundButton counts as tapped even when performClick reports no
					// listener.
					return at.performClick() || at instanceof CompoundButton;
				}
				// Rows built by the adapter are not attached to the list, so reaching one means an
				// item click with the adapter's id.
				if (at == row) {
					return list.performItemClick(row, position, list.getAdapter().getItemId(position));
				}
				// An ancestor attached directly to an AdapterView is one of its laid-out rows,
				// whose position the list can give.
				if (at.getParent() instanceof AdapterView) {
					AdapterView<?> in = (AdapterView<?>) at.getParent();
					int p = in.getPositionForView(at);
					return in.performItemClick(at, p, in.getItemIdAtPosition(p));
				}
			}
			// The walk reached the top without finding a taker.
			return false;
		}
		// Depth-first through children in order; nth is shared across siblings, so counting runs
		// over the whole tree.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Boolean tapped = tap(((ViewGroup) v).getChildAt(i), text, exact, nth, list, position, row);
			if (tapped != null) {
				return tapped;
			}
		}
		return null;
	}

	/** A row of a list as its adapter makes it; null where the adapter cannot make it yet. */
	private static View rowView(AdapterView<?> list, int i) {
		try {
			// A null convertView makes the adapter build a fresh row each time.
			return ((Adapter) list.getAdapter()).getView(i, null, list);
		} catch (RuntimeException e) {
			// An adapter whose row cannot be built yet makes that row count as showing nothing; a
			// later poll tries again.
			return null;
		}
	}

	private static boolean matches(TextView v, String text, boolean exact) {
		String shown = String.valueOf(v.getText());
		// The raw or the trimmed text may match: " OK " shows "OK" exactly.
		return exact ? shown.equals(text) || shown.trim().equals(text) : shown.startsWith(text) || shown.trim().startsWith(text);
	}

	/** The visible TextView under root (in its lists' rows too) that shows the text, exactly or else at its start; null if none. */
	public static TextView find(View root, String text) {
		// A prefix match is only looked for when no view shows the text exactly.
		TextView found = find(root, text, true);
		return found != null ? found : find(root, text, false);
	}

	private static TextView find(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && matches((TextView) v, text, exact)) {
			return (TextView) v;
		}
		// Children of a list come from its adapter, so off-screen rows are searched and laid-out
		// ones are not.
		boolean list = v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null;
		int n = list ? ((AdapterView<?>) v).getAdapter().getCount() : v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() : 0;
		for (int i = 0; i < n; i++) {
			View child = list ? rowView((AdapterView<?>) v, i) : ((ViewGroup) v).getChildAt(i);
			TextView found = child == null ? null : find(child, text, exact);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The dialog shown last, once one shows; printed. */
	public static Dialog dialog() throws Exception {
		// The dialog must still be showing, not only have been created.
		until("a dialog", WAIT, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Printed so the test log shows what the dialog offers.
		ScreenPrinter.print("dialog " + d.getClass().getName(), d.getWindow().getDecorView());
		return d;
	}

	// typing

	/** Types into the text field. */
	public static void type(View field, String text) {
		((TextView) field).setText(text);
		System.out.println("[type] \"" + text + "\"");
	}

	/** Types into a form's field (EditActivity of either client) by its binding name. */
	public static void type(Activity form, String binding, String text) throws Exception {
		// The editor the form answers for the binding is expected to be a text view.
		type(editor(form, binding), text);
	}

	/** Picks a choice of a form's drop-down list (EditActivity of either client) by the text shown for it. */
	public static void pick(Activity form, String binding, String choice) throws Exception {
		// The drop-down opens a dialog whose choices are tapped by their text.
		editor(form, binding).findViewById(R.id.textView).performClick();
		tapInDialog(choice);
	}

	private static View editor(Activity form, String binding) throws Exception {
		// Called by reflection because forms of both clients offer getEditor without a shared
		// type; a missing method throws NoSuchMethodException.
		return (View) form.getClass().getMethod("getEditor", String.class).invoke(form, binding);
	}

	/** The text fields under root, in order. */
	public static List<EditText> fields(View root) {
		// Pre-order, depth-first, and with no visibility check, so hidden fields are listed too.
		List<EditText> list = new ArrayList<EditText>();
		if (root instanceof EditText) {
			list.add((EditText) root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			list.addAll(fields(((ViewGroup) root).getChildAt(i)));
		}
		return list;
	}

	/** Presses a form's save button (its top bar's): see press. */
	public static String save(Activity form) throws Exception {
		// The save button is the OK button of the form's top bar.
		return press(form.findViewById(R.id.syrenia_topview_btnOk));
	}

	/** Presses a button and lets the call it makes come back, until a toast shows or a screen starts: the latest toast. */
	public static String press(View button) throws Exception {
		// The count is read before the click, so only a toast the press brings ends the wait.
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		// The wait's outcome is not checked: after the deadline the latest toast, if any, is
		// answered as it is.
		until(WAIT, () -> ShadowToast.shownToastCount() > toasts || newest() != null);
		return Steps.toast();
	}

	/** The OK of the date picker that the tapped date field opens: the day it shows, today. */
	public static void today(View dateField) throws Exception {
		// The date field opens the picker dialog, whose OK keeps the day it opened on.
		dateField.performClick();
		dialog().findViewById(R.id.dialog_sure).performClick();
		// Lets the picked date reach the field before the next step.
		Steps.pass(200);
	}

	/** Answers the dialog a CRM screen shows when the base data is not loaded yet, with the button given. */
	public static void loadBaseData(int button) throws Exception {
		// The button is an id in the dialog, so the caller picks how to answer.
		dialog().findViewById(button).performClick();
		// A full second for the load the answer starts, before reading the toast it may show.
		Steps.pass(1000);
		Steps.toast();
	}

	// what a screen shows

	/** The texts the view shows, on it and in every row of its lists, one a line. */
	public static String shown(View root) {
		// Each text ends with a line break, so a text is found whole or as a part of one line.
		StringBuilder all = new StringBuilder();
		collect(root, all);
		return all.toString();
	}

	public static String shown(Activity screen) {
		return shown(screen.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder all) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A list adds the rows its adapter builds, on the screen or not, and never its laid-out
		// children.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++) {
				View row = rowView((AdapterView<?>) v, i);
				if (row != null) {
					collect(row, all);
				}
			}
			return;
		}
		// A text view's text is added before its children are searched, in tree order.
		if (v instanceof TextView && ((TextView) v).getText() != null) {
			all.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), all);
		}
	}

	/** Whether the view shows the text, on it or in a row of its lists. */
	public static boolean shows(View root, String text) {
		// A substring test on the whole dump: "Save" also matches "Saved".
		return shown(root).contains(text);
	}

	public static boolean shows(Activity screen, String text) {
		return shows(screen.getWindow().getDecorView(), text);
	}

	/** Waits until the screen shows the text (fails when it does not); prints it and answers what it shows. */
	public static String untilShown(Activity screen, String text) throws Exception {
		try {
			// The finally prints the screen even when the wait fails, so the log shows what it
			// showed instead.
			until(screen.getClass().getSimpleName() + " showing \"" + text + "\"", WAIT, () -> shows(screen, text));
		} finally {
			ScreenPrinter.print(screen);
		}
		return shown(screen);
	}

	/** Whether the screen shows the text as one of its texts (ScreenPrinter.texts), once it does (at most the wait). */
	public static boolean untilText(Activity screen, String text) throws Exception {
		// Compared against whole texts, unlike shows, which matches any part of one.
		return until(WAIT, () -> ScreenPrinter.texts(screen).contains(text));
	}

	/** The screen as ScreenPrinter prints it, once that holds every text given (at most the wait); printed. */
	public static String printed(Activity screen, String... texts) throws Exception {
		View root = screen.getWindow().getDecorView();
		until(WAIT, () -> {
			// Described afresh at every poll, so texts that arrive later are seen.
			String shown = ScreenPrinter.describe(screen.getClass().getName(), root);
			for (String t : texts) {
				if (!shown.contains(t)) {
					return false;
				}
			}
			return true;
		});
		return ScreenPrinter.print(screen);
	}

	/** The texts of the first list row under root that shows the text (exactly, else at its start); null if none. */
	public static List<String> row(View root, String text) {
		// A row showing the text exactly is preferred; only without one does a prefix match count.
		View row = rowShowing(root, text, true);
		row = row != null ? row : rowShowing(root, text, false);
		return row == null ? null : ScreenPrinter.texts(row);
	}

	/** The innermost list row under v that shows the text. */
	private static View rowShowing(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++) {
				View row = rowView((AdapterView<?>) v, i);
				if (row != null && find(row, text, exact) != null) {
					// A list nested inside a row is searched first, so the innermost row that
					// shows the text is answered.
					View inner = rowShowing(row, text, exact);
					return inner != null ? inner : row;
				}
			}
			return null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = rowShowing(((ViewGroup) v).getChildAt(i), text, exact);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The rows of every shown list under root (their adapters' own, on the screen or not; no header
	 * or footer), texts joined by " | "; rows with no text left out.
	 */
	public static List<String> rows(View root) {
		// NO_ID stands for any list id.
		return rows(root, View.NO_ID);
	}

	/** As rows(root), of the lists with that id. */
	public static List<String> rows(View root, int listId) {
		List<String> rows = new ArrayList<String>();
		// A hidden view adds nothing, and neither do its children.
		if (root.getVisibility() != View.VISIBLE) {
			return rows;
		}
		if (root instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) root;
			// The header wrapper is removed so only the adapter's own rows are counted.
			Adapter own = list.getAdapter() instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
			// A list whose id does not match adds nothing, and its rows are not searched for
			// nested lists either.
			for (int i = 0; (listId == View.NO_ID || list.getId() == listId) && own != null && i < own.getCount(); i++) {
				// Rows are built by the adapter afresh, so off-screen rows are included.
				List<String> texts = ScreenPrinter.texts(own.getView(i, null, list));
				if (!texts.isEmpty()) {
					rows.add(String.join(" | ", texts));
				}
			}
			return rows;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			rows.addAll(rows(((ViewGroup) root).getChildAt(i), listId));
		}
		return rows;
	}

	/** Fails unless the user can see v, as laid out: it has a width and a height, and it lies on the screen, or in a view that scrolls to it. */
	public static void seen(View v) {
		// The name shown in failures: the view's text, else its id's entry name, else the view
		// itself.
		String name = v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : String.valueOf(v);
		// isShown also needs every ancestor visible and the view attached to a window.
		assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight(), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		View onScreen = v;
		// The outermost scrolling or list ancestor replaces the view, since a view scrolled out of
		// sight can still be reached by scrolling.
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof ScrollView || p instanceof AdapterView) {
				onScreen = (View) p;
			}
		}
		Rect r = new Rect();
		// An empty visible rectangle means the view or its scroller lies outside the window.
		assertTrue(name + " lies off the screen", onScreen.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0);
	}

	/** All views under root, root first (a list's laid-out rows too). */
	public static List<View> all(View root) {
		List<View> list = new ArrayList<View>();
		list.add(root);
		// Breadth-first, with the list itself as the queue; nothing is filtered by visibility.
		for (int i = 0; i < list.size(); i++) {
			for (int c = 0; list.get(i) instanceof ViewGroup && c < ((ViewGroup) list.get(i)).getChildCount(); c++) {
				list.add(((ViewGroup) list.get(i)).getChildAt(c));
			}
		}
		return list;
	}

	/** The shown views of that id under root. */
	public static List<View> byId(View root, int id) {
		List<View> list = new ArrayList<View>();
		for (View v : all(root)) {
			// Views under a hidden ancestor are left out, though all lists every view.
			if (v.getId() == id && shownIn(root, v)) {
				list.add(v);
			}
		}
		return list;
	}

	/** Whether v and each view from it up to root is visible. */
	private static boolean shownIn(View root, View v) {
		// Stops at root, or at a view whose parent is not a View, such as the window's root.
		for (View at = v; at != null; at = at == root || !(at.getParent() instanceof View) ? null : (View) at.getParent()) {
			if (at.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The WebView a screen shows. */
	public static WebView webView(Activity screen) {
		// Breadth-first, so the WebView nearest the top of the tree is answered.
		for (View v : all(screen.getWindow().getDecorView())) {
			if (v instanceof WebView) {
				return (WebView) v;
			}
		}
		throw new AssertionError("no WebView on " + screen.getClass().getSimpleName());
	}

	/** Turns a pager to a page, as a swipe ends there, and answers that page's view. */
	public static View page(ViewPager pager, int position) throws Exception {
		// false jumps straight to the page with no smooth scroll.
		pager.setCurrentItem(position, false);
		Steps.pass(300);
		// A fixed 480 by 800 measure and layout gives the pages real positions.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge sits at the pager's scroll offset is the one on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** The fragment of that class on a screen (a main screen's tab); fails when it has none. */
	public static <T> T fragment(Activity screen, Class<T> type) {
		// The first fragment that is an instance of the type wins, including a subclass.
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on " + screen.getClass().getSimpleName());
	}

	// chats

	/** Opens the row of the new client's recent chats whose subject holds subject, once it is there. */
	public static Activity openRecent(Activity main, String subject) throws Exception {
		ListView[] list = new ListView[1];
		int[] row = {-1};
		until("a recent chat \"" + subject + "\"", WAIT, () -> {
			// fragment throws when the main screen has no such tab, and that error ends the wait
			// at once.
			View tab = ((Fragment) fragment(main, RecentFragmentTemp.class)).getView();
			list[0] = tab == null ? null : (ListView) tab.findViewById(R.id.listView);
			// The loop stops at the first row whose subject contains the text; each miss writes
			// -1.
			for (int i = 0; list[0] != null && i < list[0].getAdapter().getCount() && row[0] < 0; i++) {
				String s = ((RecentChat) list[0].getAdapter().getItem(i)).getSubject();
				row[0] = s != null && s.contains(subject) ? i : -1;
			}
			return row[0] >= 0;
		});
		// The row is clicked with no view, its position serving as its id.
		list[0].performItemClick(null, row[0], row[0]);
		return next(main);
	}

	/** Pulls the old client's contacts list (its tab open) down, as the user fetches his contacts and groups, until the groups are there. */
	public static void pullForGroups(Activity main) throws Exception {
		// The group service reads the groups the pull stores; the wait polls it until one is
		// there.
		GroupService groups = GroupService.newGroupService(main);
		Steps.pullDown(main.findViewById(com.bradatro.oa.R.id.refreshable_view));
		until("the groups the pull brings", WAIT, () -> !groups.getAvailableGroups().isEmpty());
	}

	/** Taps an action of a chat's "more" panel (either client's), opening the panel first. */
	public static void action(Activity chat, String label) throws Exception {
		tap(actions(chat), label);
	}

	/** Whether a chat's "more" panel offers the action now. */
	public static boolean offers(Activity chat, String label) {
		return shows(actions(chat), label);
	}

	private static View actions(Activity chat) {
		// The more button is clicked only when the panel is not shown yet.
		View panel = chat.findViewById(com.bradatro.oa.R.id.expand_chat_ways_main);
		if (!panel.isShown()) {
			chat.findViewById(com.bradatro.oa.R.id.activity_chat_morehandler_btn).performClick();
		}
		return panel;
	}

	/** The messages a new client's chat shows. */
	public static List<MessageProperties> messages(Activity chat) {
		// A copy, so later changes to the adapter's messages leave this list as it was.
		return new ArrayList<MessageProperties>(((ChatMessageAdapter) own(chat.findViewById(R.id.activity_chat_msg_listView))).getMessages());
	}

	/** The bodies of the messages a new client's chat shows. */
	public static List<String> bodies(Activity chat) {
		List<String> list = new ArrayList<String>();
		for (MessageProperties m : messages(chat)) {
			list.add(m.getMsgBody());
		}
		return list;
	}

	/** The bodies of the messages an old client's chat shows. */
	public static List<String> oldBodies(Activity chat) {
		List<String> list = new ArrayList<String>();
		// The old client's adapter and message types are used here, through the same unwrapping as
		// messages.
		for (ImMessage m : ((com.bradatro.oa.im.imwedgit.ChatMessageAdapter) own(chat.findViewById(com.bradatro.oa.R.id.activity_chat_msg_listView)))
				.getMessages()) {
			list.add(m.getMsgBody());
		}
		return list;
	}

	/** A list's own adapter, without its headers and footers. */
	private static ListAdapter own(View list) {
		ListAdapter a = ((ListView) list).getAdapter();
		// Header and footer views wrap the adapter; without them the list's adapter is answered as
		// it is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
