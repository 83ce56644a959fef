/*
 * Prototype whose shared INSTANCE creates a fresh ObjectDetailsEdit bean-list editor for each
 * call.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;

public class ObjectEditPrototype implements Prototype{
	public final static Prototype INSTANCE = new ObjectEditPrototype();
	@Override
	public View createView(Context context) {
		return new ObjectDetailsEdit(context);
	}

}
