/*
 * Typed value source read through an Android context.
 */
package com.bradatro.oa.ui.model;

import android.content.Context;

public interface Variable {
	DataType getDataType();
	Object getValue(Context context);
}
