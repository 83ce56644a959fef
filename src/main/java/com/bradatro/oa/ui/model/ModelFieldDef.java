/*
 * Field contract used by Model, which treats a null result from validate as success.
 */
package com.bradatro.oa.ui.model;

import android.content.Context;

public interface ModelFieldDef {
	String getId();

	String getName();

	DataType getDataType();

	boolean isNullable();

	boolean isCalculate();

	Object getInitialValue(Context context, Model model);

	Object calculateValue(Context context, Model model);

	FieldValidateError validate(Object value);
}
