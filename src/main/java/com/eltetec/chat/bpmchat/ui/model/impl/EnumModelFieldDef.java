/*
 * Defines a non-calculated field that carries an array of EnumDef choices and an optional initial
 * Variable. validate accepts any value, so nothing here checks a value against the choices.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class EnumModelFieldDef extends AbstractModelFieldDef implements Serializable {
	/**
	 * Null until setEnums is called, then held and returned as the same array reference.
	 */
	private EnumDef[] enums;
	private Variable initialValue;

	public EnumModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

	public EnumModelFieldDef() {
	}

	public EnumDef[] getEnums() {
		return enums;
	}

	public void setEnums(EnumDef[] enums) {
		this.enums = enums;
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
	 * Null when no Variable is set; otherwise the Variable's value for the given context.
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
