/*
 * Fallback renderer that accepts any text and shows it with a copy button.
 */
package com.eltetec.widgets.codescan.builders;

import android.app.Activity;

import com.eltetec.widgets.codescan.ContentView;
import com.eltetec.widgets.codescan.ContentViewBuilder;
import com.eltetec.widgets.codescan.contentviews.TxtContentView;

public class TxtContentViewBuilder extends ContentViewBuilder{

	@Override
	protected ContentView builder(Activity activity ,String decode) {
		TxtContentView txtContentView =new TxtContentView(activity,decode);
		txtContentView.viewCreate();
		return txtContentView;
	}

	@Override
	protected boolean accept(Activity activity ,String decode) {
		// Because this accepts everything, any builder registered after this one is never reached.
		return true;
	}
}
