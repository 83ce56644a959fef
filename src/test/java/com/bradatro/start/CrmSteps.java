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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.model.AppInfo;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.FunctionItem;
import com.eltetec.functions.FunctionService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's taps in the CRM screens of both clients: a tile of the main screen, the next screen it
 * opens, the fields of the form screens, a choice in a list or dialog, and going back with a result.
 * The host only starts the Activity a screen asks for and hands its result back to the screen that
 * asked for it.
 */
final class CrmSteps {

	private CrmSteps() {
	}

	/** The new client's 工作 tab: the tile of the function. */
	static Activity newClientTile(Activity main, String functionId) throws Exception {
		// the functions the server grants come in after the login; the tab shows those it has when first opened
		FunctionService functions = ((EltetecApplication) main.getApplication()).getFunctionService();
		for (long end = System.currentTimeMillis() + 10000; !has(functions.findLocalFunctions(), functionId) && System.currentTimeMillis() < end;) {
			Steps.run(200);
		}
		((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Steps.run(200);
			AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.drag_grid_view);
			for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				if (functionId.equals(((FunctionItem) grid.getAdapter().getItem(i)).getId())) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
					return next(main);
				}
			}
		}
		throw new AssertionError("no tile " + functionId + " on " + ScreenPrinter.print(main));
	}

	private static boolean has(List<FunctionItem> items, String id) {
		for (FunctionItem f : items) {
			if (id.equals(f.getId())) {
				return true;
			}
		}
		return false;
	}

	/** The old client's function tab: the tile of the app. */
	static Activity oldClientTile(ImFragmentActivity main, String appId) throws Exception {
		((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_FUNCTION).performClick();
		Steps.run(500);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(com.bradatro.oa.R.id.myGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (appId.equals(((AppInfo) grid.getAdapter().getItem(i)).getId())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
		}
		return next(main);
	}

	/** The screen that the given one starts, shown; fails when it starts none. */
	static Activity next(Activity screen) throws Exception {
		Intent next = Steps.waitForNext(screen, false, 10000);
		assertNotNull(screen.getClass().getSimpleName() + " opened no screen; toast: " + ShadowToast.getTextOfLatestToast(), next);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(cls, next).setup().visible().get();
		Steps.run(300);
		ScreenPrinter.print(shown);
		return shown;
	}

	/** A finished screen's result, handed back to the screen that started it. */
	static void back(Activity finished, Activity to) throws Exception {
		assertTrue(finished.getClass().getSimpleName() + " did not finish; toast: " + ShadowToast.getTextOfLatestToast(),
				finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Steps.run(500);
	}

	/** Types into a form's field (EditActivity of either client) by its binding name. */
	static void type(Activity form, String binding, String text) throws Exception {
		((EditText) editor(form, binding)).setText(text);
	}

	/** Picks a choice of a form's drop-down list by the text shown for it. */
	static void pick(Activity form, String binding, String choice) throws Exception {
		editor(form, binding).findViewById(R.id.textView).performClick();
		Steps.run(200);
		choose(ShadowDialog.getLatestDialog(), choice);
	}

	private static View editor(Activity form, String binding) throws Exception {
		return (View) form.getClass().getMethod("getEditor", String.class).invoke(form, binding);
	}

	/** Presses the save button of a form's top bar and lets the call it makes come back. */
	static String save(Activity form) throws Exception {
		return press(form, form.findViewById(R.id.syrenia_topview_btnOk));
	}

	/** Presses a screen's button and lets the call it makes come back: the toast it then shows. */
	static String press(Activity form, View button) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == toasts
				&& shadowOf(form).peekNextStartedActivity() == null && System.currentTimeMillis() < end;) {
			Steps.run(50);
		}
		return Steps.toast();
	}

	/** Taps the row of a dialog's list or grid that shows the given text. */
	static void choose(Dialog dialog, String text) throws Exception {
		assertNotNull("no dialog to choose \"" + text + "\" in", dialog);
		tapRow(dialog.getWindow().getDecorView(), text);
		Steps.run(300);
	}

	/** Taps the row of a list or grid under root that shows a text beginning with the given one, as a finger on it does. */
	static void tapRow(View root, String text) throws Exception {
		for (AdapterView<?> list : lists(root)) {
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				boolean shows = false;
				for (String t : ScreenPrinter.texts(row)) {
					shows = shows || t.startsWith(text);
				}
				if (shows) {
					if (row.hasOnClickListeners()) {
						row.performClick();
					} else {
						list.performItemClick(row, i, adapter.getItemId(i));
					}
					return;
				}
			}
		}
		throw new AssertionError("no row \"" + text + "\" on " + ScreenPrinter.print("screen", root));
	}

	/** The texts of every row of the lists under root that shows any. */
	static List<String> rows(View root) {
		List<String> out = new ArrayList<String>();
		for (AdapterView<?> list : lists(root)) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> texts = ScreenPrinter.texts(((ListAdapter) list.getAdapter()).getView(i, null, list));
				if (!texts.isEmpty()) {
					out.add(String.join(" | ", texts));
				}
			}
		}
		return out;
	}

	private static List<AdapterView<?>> lists(View v) {
		List<AdapterView<?>> out = new ArrayList<AdapterView<?>>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof AdapterView) {
			out.add((AdapterView<?>) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Types into a text field under root. */
	static void type(View root, int field, String text) {
		((TextView) root.findViewById(field)).setText(text);
	}

	/** Taps the text shown under root (or the clickable view holding it). */
	static void tapText(View root, String text) throws Exception {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + ScreenPrinter.print("screen", root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		Steps.run(300);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Accepts the dialog a CRM screen shows when the base data is not loaded yet. */
	static void loadBaseData(int button) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no base data dialog", d);
		d.findViewById(button).performClick();
		Steps.run(1000);
		Steps.toast();
	}

	/** The OK button of the date picker that the tapped date field opens: the day it shows, today. */
	static void today(View dateField) throws Exception {
		dateField.performClick();
		Steps.run(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		Steps.run(200);
	}

	/** A customer of the user with its first contact, entered as CustomerAddAActivity sends it. */
	static JsonObject customer(StubServer server, String user, String name, String contact) {
		return server.store.records.call(user, "acme.company", "crmAddCustomer", "{\"briefName\":\"" + name
				+ "\",\"level\":1,\"status\":2,\"type\":1,\"phone\":\"021-5550300\",\"contact\":{\"name\":\"" + contact
				+ "\",\"mobilePhone\":\"13911110001\",\"sex\":\"Male\"}}").getAsJsonObject("messages");
	}

	/** The fragment of a screen's tab. */
	static View tab(Activity screen, Class<?> fragment) {
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + fragment.getSimpleName() + " on " + screen.getClass().getSimpleName());
	}
}
