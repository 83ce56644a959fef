/*
 * Plain holder that pairs a Fragment with three integer ids; the constructor and setters store the
 * values as given, with no checks or derived state.
 */
package com.eltetec.widgets;

import android.support.v4.app.Fragment;

public class FragmentInfo {
	
	private Fragment fragment;
	
	private int viewId;
	
	private int drawId;
	
	private int txtId;

	/**
	 * Any of the four values can be replaced later through the setters, so readers get whatever
	 * was set last.
	 */
	public FragmentInfo(Fragment fragment, int viewId, int drawId, int txtId) {
		super();
		this.fragment = fragment;
		this.viewId = viewId;
		this.drawId = drawId;
		this.txtId = txtId;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getDrawId() {
		return drawId;
	}

	public void setDrawId(int drawId) {
		this.drawId = drawId;
	}

	public int getTxtId() {
		return txtId;
	}

	public void setTxtId(int txtId) {
		this.txtId = txtId;
	}


	
}
