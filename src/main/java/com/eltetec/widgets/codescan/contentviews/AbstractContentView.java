/*
 * Base for scan renderers that keeps the activity, its EltetecApplication and the scanned text,
 * all set once by the constructor and read through getters.
 */
package com.eltetec.widgets.codescan.contentviews;

import android.app.Activity;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.codescan.ContentView;

public abstract class AbstractContentView implements ContentView{
	private EltetecApplication application;
	private String result;
	private Activity activity;
	
	/**
	 * The activity's Application must be a EltetecApplication or the cast throws
	 * ClassCastException.
	 */
	protected AbstractContentView(Activity activity, String result){
		this.application = (EltetecApplication) activity.getApplication();
		this.result = result;
		this.activity = activity;
	}
	
	public EltetecApplication getEltetecApplication() {
		return application;
	}
	
	/**
	 * Returns the raw decoded text exactly as passed in; subclasses reformat it only for display.
	 */
	public String getResult() {
		return result;
	}
	public Activity getActivity() {
		return activity;
	}

}
