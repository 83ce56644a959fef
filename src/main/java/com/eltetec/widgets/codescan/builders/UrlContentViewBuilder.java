/*
 * Decides whether a scanned text is an address and, if so, builds the view that shows it. accept
 * is the test, and builder makes the view and creates it.
 */
package com.eltetec.widgets.codescan.builders;

import android.app.Activity;

import com.eltetec.widgets.codescan.ContentView;
import com.eltetec.widgets.codescan.ContentViewBuilder;
import com.eltetec.widgets.codescan.contentviews.UrlContentView;

import java.util.regex.Pattern;

public class UrlContentViewBuilder extends ContentViewBuilder {
	/**
	 * As in the old client: any run with two dots, such as "www.example.com", is taken for an address.
	 */
	private static final Pattern URL = Pattern.compile("[^.]+[.][^.]+[.][^.]+");

	@Override
	protected ContentView builder(Activity activity, String decode) {
		UrlContentView urlContentView = new UrlContentView(activity, decode);
		// viewCreate runs before returning, so callers get a view that is already set up.
		urlContentView.viewCreate();
		return urlContentView;
	}

	@Override
	protected boolean accept(Activity activity, String decode) {
		// find, not matches, so the pattern may appear anywhere: "a.b.c" and "go to x.y.z now"
		// pass, while "example.com", with one dot, fails.
		return URL.matcher(decode).find();
	}
}
