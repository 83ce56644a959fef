/*
 * Holds a value and a declared type fixed at construction. eval ignores the Context and Model and
 * returns the same object on every call, and nothing checks that the value matches the type.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

/**
 * A fixed value of the given type.
 */
public class Constant implements Expression, Serializable {
	private Object value;
	private DataType dataType;

	public Constant(Object value, DataType dataType) {
		this.value = value;
		this.dataType = dataType;
	}

	@Override
	public Object eval(Context ctx, Model model) {
		return value;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}
}
