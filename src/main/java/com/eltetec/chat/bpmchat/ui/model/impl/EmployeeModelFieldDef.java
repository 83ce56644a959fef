/*
 * Defines a non-calculated field whose starting value comes from an optional Variable. It accepts
 * any value without validation, and calculateValue throws UnsupportedOperationException.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class EmployeeModelFieldDef extends AbstractModelFieldDef implements Serializable {
	private Variable initialValue;

	public EmployeeModelFieldDef() {
	}

	public EmployeeModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

	public void setInitialValue(Variable initialValue) {
		this.initialValue = initialValue;
	}

	@Override
	public boolean isCalculate() {
		return false;
	}

	@Override
	public Object calculateValue(Context context, Model model) {
		throw new UnsupportedOperationException("not a calculate field");
	}

	/**
	 * With no Variable set the initial value is null. Otherwise it is whatever the Variable yields
	 * for the context, unchecked against the field's data type.
	 */
	@Override
	public Object getInitialValue(Context context, Model model) {
		return initialValue == null ? null : initialValue.getValue(context);
	}

	@Override
	public FieldValidateError validate(Object value) {
		return null;
	}
}
