/*
 * Builds a tabbed screen. onCreate asks the subclass for its tabs and layout, adds one equal-width
 * text tab per TabInfo to the strip, and binds the pager to a fragment adapter over the same list.
 * A tap on a tab moves the pager, and a page change recolours the strip through selectTab, so
 * strip and pager stay in step. The strip is built once, so tabs added to the list later get no
 * strip entry.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a pager. Subclasses list the tabs in supplyTabs, returning the one to open
 * first, and set the layout and title bar in initTopView; the layout holds the tab strip tab_title
 * and the pager vPager.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected List<TabInfo> tabs = new ArrayList<TabInfo>();
	private ViewPager pager;
	private LinearLayout tabBar;

	protected abstract int supplyTabs(List<TabInfo> tabs);

	protected abstract void initTopView(BaseFragmentActivity activity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int current = supplyTabs(tabs);
		// Runs after supplyTabs and before every lookup below; those lookups return null unless
		// this call has set a layout holding tab_title and vPager.
		initTopView(this);

		tabBar = (LinearLayout) findViewById(R.id.tab_title);
		for (int i = 0; i < tabs.size(); i++) {
			// A final copy of i, so each click listener keeps its own tab index.
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(tabs.get(i).name);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip evenly among the tabs.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		pager = (ViewPager) findViewById(R.id.vPager);
		// The limit equals the tab count, so every page, once built, stays alive while the user
		// switches tabs.
		pager.setOffscreenPageLimit(tabs.size());
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				TabInfo info = tabs.get(position);
				// A cached fragment is reused; otherwise a new one is made from the class with no
				// arguments.
				if (info.fragment == null) {
					info.fragment = Fragment.instantiate(BaseFragmentActivity.this, info.clss.getName());
				}
				return info.fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The manager may hand back a fragment it restored by tag without calling getItem,
				// so the cache takes whatever it returns.
				Fragment f = (Fragment) super.instantiateItem(container, position);
				tabs.get(position).fragment = f;
				return f;
			}

			@Override
			public int getCount() {
				return tabs.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The listener is already in place, but setting the page already shown, such as 0, fires
		// no selection, so selectTab is also called directly.
		pager.setCurrentItem(current);
		selectTab(current);
	}

	/**
	 * Marks only the tab at position as selected, with the selected colour, and gives all others
	 * the unselected one. A position outside the strip clears every tab.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView tab = (TextView) tabBar.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.tab_indicator_text_selected
					: R.color.tab_indicator_text_unselected));
		}
	}

	/**
	 * Title-only variant: the right button is hidden.
	 */
	protected void initTopView(String menuName) {
		initTopView(menuName, null, null);
	}

	/**
	 * Sets the title, the back button and, when both a text and a listener are given, the button on
	 * the right.
	 */
	protected void initTopView(String menuName, String menuTxt, View.OnClickListener onClickListener) {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back simply closes this screen.
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(menuName);
		TextView menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		if (!TextUtils.isEmpty(menuTxt) && onClickListener != null) {
			menuTextView.setVisibility(View.VISIBLE);
			menuTextView.setText(menuTxt);
			menuTextView.setOnClickListener(onClickListener);
		} else {
			// GONE, not INVISIBLE, so the hidden button takes no room in the title bar.
			menuTextView.setVisibility(View.GONE);
		}
	}
}
