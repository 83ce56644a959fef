/*
 * Factory for a binding's editor view; EditActivity calls it once per binding when the screen is
 * created.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.view.View;

public interface Prototype {
	View createView(Context context);
}
