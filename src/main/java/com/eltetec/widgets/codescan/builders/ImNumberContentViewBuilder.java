/*
 * Handles scan text that ImUtils.gxContact accepts for the given activity, building an
 * ImNumberContentView for it.
 */
package com.eltetec.widgets.codescan.builders;

import android.app.Activity;

import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.codescan.ContentView;
import com.eltetec.widgets.codescan.ContentViewBuilder;
import com.eltetec.widgets.codescan.contentviews.ImNumberContentView;

public class ImNumberContentViewBuilder extends ContentViewBuilder{

	@Override
	protected  ContentView builder(Activity activity ,String decode) {
		// viewCreate runs here before the view is returned, which inflates the layout and starts
		// the contact lookup.
		ImNumberContentView imNumberContentView =new ImNumberContentView(activity,decode);
		imNumberContentView.viewCreate();
		return imNumberContentView;
	}

	@Override
	protected boolean accept(Activity activity ,String decode) {
		return ImUtils.gxContact(activity, decode);
	}

}
