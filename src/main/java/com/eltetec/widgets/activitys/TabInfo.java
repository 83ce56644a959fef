/*
 * Holder pairing a tab's title and fragment class with the fragment the pager made for it.
 */
package com.eltetec.widgets.activitys;

import android.support.v4.app.Fragment;

/**
 * One tab of a BaseFragmentActivity: its id, title and fragment class; fragment is the instance
 * once the pager has made it.
 */
public class TabInfo {
	public final int id;
	public final String name;
	public final Class<? extends Fragment> clss;
	/**
	 * Null until the pager adapter first makes or restores the page; after that the adapter reuses
	 * it.
	 */
	public Fragment fragment;

	public TabInfo(int id, String name, Class<? extends Fragment> clss) {
		this.id = id;
		this.name = name;
		this.clss = clss;
	}
}
