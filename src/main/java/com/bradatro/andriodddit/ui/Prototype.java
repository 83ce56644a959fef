/*
 * Factory for an editor view, built new for the given context.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;

public interface Prototype {
	View createView(Context context);
}
