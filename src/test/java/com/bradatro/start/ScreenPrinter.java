/*
 * Turns a view tree into text for logs and assertions. describe walks the tree depth first and
 * drops views that are not VISIBLE together with their children. It writes one line for each text,
 * field, check or clickable view, and puts rows built from the adapter in place of any
 * AdapterView's children. print writes that text to standard output and returns it; texts gathers
 * only the plain strings of visible TextViews.
 */
package com.bradatro.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Prints what an Activity's screen shows: visible texts, hints, checks, list rows and clickable ids. */
public final class ScreenPrinter {

	/**
	 * Only static methods; no instances.
	 */
	private ScreenPrinter() {
	}

	public static String print(Activity activity) {
		return print(activity.getClass().getName(), activity.getWindow().getDecorView());
	}

	/** One screen or dialog, under the given title. */
	public static String print(String title, View root) {
		String shown = describe(title, root);
		System.out.print(shown);
		// Flushed so the screen appears in the log before anything the test prints next.
		System.out.flush();
		return shown;
	}

	/** What print prints, without printing it. */
	public static String describe(String title, View root) {
		StringBuilder sb = new StringBuilder();
		sb.append("=== ").append(title).append(" ===\n");
		// Nested views share this indent; only list rows are indented further.
		walk(root, sb, "  ");
		return sb.toString();
	}

	/** All visible texts of the screen (for asserts). */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE hides its whole subtree, since its children are not
		// visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void walk(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = describe(v);
		// Lists print their adapter's rows in place of their child views, then return so those
		// children are not printed again.
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			sb.append(indent).append("list ").append(idName(v)).append(" (").append(n).append(" rows)\n");
			// every row the adapter holds, not just those on screen (at most 20)
			for (int i = 0; i < Math.min(n, 20); i++) {
				List<String> row = new ArrayList<String>();
				try {
					// getView with no view to reuse builds each row afresh; a row that throws is
					// shown as its exception instead of ending the print.
					collect(list.getAdapter().getView(i, null, list), row);
				} catch (RuntimeException e) {
					row.add("(row " + i + ": " + e + ")");
				}
				if (!row.isEmpty()) {
					sb.append(indent).append("  row: ").append(join(row)).append('\n');
				}
			}
			return;
		}
		if (line != null) {
			sb.append(indent).append(line).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), sb, indent);
			}
		}
	}

	private static String describe(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText() == null ? "" : t.getText().toString().trim();
			// CompoundButton extends Button, so it is tested first, or checks would print as
			// buttons.
			String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? "check"
					: v instanceof android.widget.Button ? "button" : "text";
			StringBuilder s = new StringBuilder(kind);
			if (v instanceof CompoundButton) {
				s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			}
			if (text.length() > 0) {
				s.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (v instanceof EditText && t.getHint() != null && t.getHint().length() > 0) {
				s.append(" hint \"").append(t.getHint()).append('"');
			}
			if (v instanceof EditText || v.isClickable() || v instanceof CompoundButton) {
				s.append(' ').append(idName(v));
			}
			// A plain text with nothing to show and no click is left out; an empty field or an
			// empty clickable text still prints with its id.
			if (text.length() == 0 && !(v instanceof EditText) && !v.isClickable()) {
				return null;
			}
			return s.toString();
		}
		// Other views print only when they are clickable and carry an id.
		if (v.isClickable() && v.getId() != View.NO_ID) {
			return "clickable " + idName(v);
		}
		return null;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "(no id)";
		}
		try {
			return "#" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// Ids with no resource entry, such as generated ones, print in hex, so id 255 shows as
			// #0xff.
			return "#0x" + Integer.toHexString(v.getId());
		}
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}
			// Newlines are flattened so that a row stays on one line.
			sb.append(p.replace('\n', ' '));
		}
		return sb.toString();
	}
}
