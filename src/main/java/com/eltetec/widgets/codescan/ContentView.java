/*
 * A scan result renderer: viewCreate returns the view that the activity adds to its layout.
 */
package com.eltetec.widgets.codescan;

import android.view.View;

public interface ContentView {
	public View viewCreate();
	
}
