/*
 * Builds a vertical menu of actions for a WebView and shows it as a dropdown popup. Tapping an
 * enabled, visible row dismisses the popup and runs a JavaScript call in the page with that row's
 * action id. The constructor puts every group's actions into one inner column, with separator
 * lines between rows, and tags each row with its action id. The setters change both the Action
 * model and the matching row, which they find by that tag. Separator visibility is worked out
 * again only when hideLineNotNeeded runs.
 */
package com.eltetec.widgets.webapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

/**
 * UI of action popup
 */
public class ActionPopup {
	private Activity activity;
	private ActionGroup[] groups;
	/**
	 * Outer wrapper whose child at index 0 is the column of rows and separators; the setters and
	 * hideLineNotNeeded fetch that column by position.
	 */
	private LinearLayout view;
	private WebView webView;
	/**
	 * Set by show and read on each tap; it is null until show runs, so a tap before that skips the
	 * dismiss.
	 */
	private PopupWindow popupWindow;

	public ActionPopup(Activity activity, ActionGroup[] groups, WebView webView) {
		this.activity = activity;
		this.groups = groups;
		this.webView = webView;

		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout lin = new LinearLayout(activity);
		lin.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, PxUtil.dip2px(activity, 7), 0);
		lin.setLayoutParams(lp);
		lin.setBackgroundColor(Color.parseColor(activity.getResources()
				.getString(R.string.syrenia_popwind_color)));
		view.addView(lin);

		// The first row of a group gets a separator only if an earlier group added rows, and every
		// later row gets one; for example, groups [A,B] and [C] give A, line, B, line, C.
		boolean firstGroup = true;
		for (int i = 0; i < groups.length; i++) {
			ActionGroup group = groups[i];
			// An empty group adds nothing and leaves firstGroup unchanged.
			if (group.getActions().size() == 0)
				continue;
			createItemView(lin, group.getActions().get(0), !firstGroup);
			for (int j = 1; j < group.getActions().size(); j++) {
				Action action = group.getActions().get(j);
				createItemView(lin, action, true);
			}
			firstGroup = false;
		}

		hideLineNotNeeded();
	}

	// make sure the line is showed only when needed
	public void hideLineNotNeeded() {
		// Rows are LinearLayouts and separators are TextViews, so instanceof tells them apart;
		// each pass sets a separator from whether a visible row was seen since the last separator
		// in that direction.
		boolean show = false;
		LinearLayout line = (LinearLayout) view.getChildAt(0);
		int i;
		for (i = 0; i < line.getChildCount(); i++) {
			View item = line.getChildAt(i);
			if (item instanceof LinearLayout) {
				if (item.getVisibility() == View.VISIBLE) {
					show = true;
				}
			} else {
				item.setVisibility(show ? View.VISIBLE : View.GONE);
				show = false;
			}
		}
		show = false;
		// The backward pass runs last, so its result is the one that stays; for example, A
		// visible, line1, B gone, line2, C visible leaves line1 gone and line2 shown.
		for (i = line.getChildCount() - 1; i >= 0; i--) {
			View item = line.getChildAt(i);
			if (item instanceof LinearLayout) {
				if (item.getVisibility() == View.VISIBLE) {
					show = true;
				}
			} else {
				item.setVisibility(show ? View.VISIBLE : View.GONE);
				show = false;
			}
		}
	}

	/**
	 * Returns true as soon as any group reports a visible item, and false for an empty array.
	 */
	public boolean hasVisibleItem() {
		boolean hasVisible = false;
		for (ActionGroup group : groups) {
			if (group.hasVisibleItem()) {
				hasVisible = true;
				break;
			}
		}
		return hasVisible;
	}

	// create the UI for action
	private void createItemView(LinearLayout lin, final Action action,
			boolean needLine) {
		// The separator is added before the row, so it sits above it.
		if (needLine)
			lin.addView(createLine());

		final LinearLayout itemLin = new LinearLayout(activity);
		itemLin.setMinimumHeight(PxUtil.dip2px(activity, 50));
		itemLin.setMinimumWidth(PxUtil.dip2px(activity, 170));
		itemLin.setOrientation(LinearLayout.HORIZONTAL);

		// Hidden and disabled states are applied only at build time here; later changes go through
		// setActionHidden and setActionDisabled.
		if (action.isHidden())
			itemLin.setVisibility(View.GONE);
		if (action.isDisabled())
			itemLin.setEnabled(false);

		final TextView textView = new TextView(activity);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These overwrite the MATCH_PARENT width passed to the constructor above.
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER_VERTICAL;
		p.setMargins(PxUtil.dip2px(activity, 15), 0, PxUtil.dip2px(activity, 8),
				0);
		// The setters compare this tag with id.equals to find the row again.
		itemLin.setTag(action.getId());
		textView.setLayoutParams(p);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(17);
		textView.setText(action.getText());
		// A clickable label would take the touch itself, so it stays non-clickable to let taps
		// reach the row's listener.
		textView.setClickable(false);// important
		if (action.isDisabled())
			textView.setTextColor(Color.GRAY);
		else
			textView.setTextColor(Color.WHITE);
		itemLin.addView(textView);
		itemLin.setClickable(true);
		itemLin.setBackgroundResource(R.drawable.syrenia_popwind_press);
		itemLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Action model is read again on every tap, so changes made later through the
				// setters take effect on a row built earlier.
				if (action.isDisabled())
					return;
				if (action.isHidden())
					return;
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// Calls EltetecApi.doAction in the page, passing the id inside single quotes as a
				// string argument.
				webView.loadUrl("javascript:EltetecApi.doAction('"
						+ action.getId() + "');");
			}
		});

		lin.addView(itemLin);
	}

	private View createLine() {
		TextView view = new TextView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.width = LayoutParams.MATCH_PARENT;
		// The height is 2 raw pixels, while the margins are converted from dp.
		params.height = 2;
		params.setMargins(PxUtil.dip2px(activity, 10), 0,
				PxUtil.dip2px(activity, 10), 0);
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	public void show(View v) {
		// Each call wraps the same view in a new PopupWindow and replaces the stored reference.
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with outside touchability lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow = popupWindow;
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Every action with a matching id is renamed, both in the model and in each tagged row, so
	 * duplicate ids all change; the row's first child is taken to be its label.
	 */
	public void setActionText(String id, String text) {
		for (ActionGroup group : groups) {
			for (Action action : group.getActions()) {
				if (id.equals(action.getId())) {
					action.setText(text);
				}
			}
		}
		LinearLayout line = (LinearLayout) view.getChildAt(0);
		for (int i = 0; i < line.getChildCount(); i++) {
			View item = line.getChildAt(i);
			if (item instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) item;
				if (id.equals(l.getTag())) {
					TextView tv = (TextView) l.getChildAt(0);
					tv.setText(text);
				}
			}
		}
	}

	/**
	 * Only the row's visibility changes here; separators keep their state until hideLineNotNeeded
	 * runs again.
	 */
	public void setActionHidden(String id, boolean hidden) {
		for (ActionGroup group : groups) {
			for (Action action : group.getActions()) {
				if (id.equals(action.getId())) {
					action.setHidden(hidden);
				}
			}
		}
		LinearLayout line = (LinearLayout) view.getChildAt(0);
		for (int i = 0; i < line.getChildCount(); i++) {
			View item = line.getChildAt(i);
			if (item instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) item;
				if (id.equals(l.getTag())) {
					l.setVisibility(hidden ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Both the row and its label are toggled, and the label colour is set to match how
	 * createItemView styles a disabled action.
	 */
	public void setActionDisabled(String id, boolean disabled) {
		for (ActionGroup group : groups) {
			for (Action action : group.getActions()) {
				if (id.equals(action.getId())) {
					action.setDisabled(disabled);
				}
			}
		}
		LinearLayout line = (LinearLayout) view.getChildAt(0);
		for (int i = 0; i < line.getChildCount(); i++) {
			View item = line.getChildAt(i);
			if (item instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) item;
				if (id.equals(l.getTag())) {
					l.setEnabled(!disabled);
					TextView tv = (TextView) l.getChildAt(0);
					tv.setEnabled(!disabled);
					if (disabled)
						tv.setTextColor(Color.GRAY);
					else
						tv.setTextColor(Color.WHITE);
				}
			}
		}
	}
}
