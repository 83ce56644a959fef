/*
 * Chooses a renderer for decoded scan text by asking each registered builder in turn whether it
 * accepts the text, then letting the first match build the view.
 */
package com.eltetec.widgets.codescan;

import android.app.Activity;
import android.text.TextUtils;

import com.eltetec.widgets.codescan.builders.ImNumberContentViewBuilder;
import com.eltetec.widgets.codescan.builders.TxtContentViewBuilder;
import com.eltetec.widgets.codescan.builders.UrlContentViewBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentViewBuilder {
	/**
	 * Filled once in the static block, and its order is the match priority.
	 */
	private final static List<ContentViewBuilder> builders = new ArrayList<ContentViewBuilder>();
	
	static {
		builders.add(new ImNumberContentViewBuilder());
		builders.add(new UrlContentViewBuilder());
		//TxtContentViewBuilder永远要最后执行
		builders.add(new TxtContentViewBuilder());
	}
	public static ContentView createContentView(Activity activity ,String decode){
		ContentView view = null;
		// Null or empty text skips every builder and returns null, which the caller treats as a
		// failed scan.
		if(!TextUtils.isEmpty(decode)){
			for (ContentViewBuilder builder : builders) {
				if(builder.accept(activity,decode)){
					view = builder.builder(activity,decode);
					break;
				}
			}
		}
		return view;
	}
	protected abstract ContentView builder(Activity activity ,String decode);
	protected abstract boolean accept(Activity activity ,String decode);
}
