/*
 * Defines a numeric field with optional lower and upper bounds, an optional initial Variable and a
 * scale that defaults to 2. Bounds are nullable Doubles, so "unset" differs from any number, and
 * the getters report unset bounds as infinities.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class NumberModelFieldDef extends AbstractModelFieldDef implements Serializable {
	/**
	 * Null means no upper bound. setMaxValue takes a primitive, so it can never reset this to
	 * null.
	 */
	private Double maxValue;
	private Double minValue;
	private Variable initialValue;
	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	private int scale = 2;

	public NumberModelFieldDef() {
	}

	public NumberModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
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

	@Override
	public Object getInitialValue(Context context, Model model) {
		return initialValue == null ? null : initialValue.getValue(context);
	}

	/**
	 * Only Double values are checked, so an Integer or Long passes untouched. The minimum is
	 * tested first and at most one error is returned. With minValue 0 and maxValue 10, -1 fails
	 * the minimum and 11 fails the maximum, while 0 and 10 pass because the bounds are inclusive.
	 */
	@Override
	public FieldValidateError validate(Object value) {
		FieldValidateError e = null;
		if (value!=null && (value instanceof Double)) {
			Double val = (Double) value;
			if (minValue != null && val <minValue) {
				e = new FieldValidateError(getId(), getName(), "必须在大于 " + minValue);
			}else if (maxValue != null && val >maxValue) {
				e = new FieldValidateError(getId(), getName(), "必须在小于 "+maxValue);
			}
		}
		return e;
	}

	/**
	 * An unset bound reads as positive infinity, so any finite value compares below it.
	 */
	public double getMaxValue() {
		return maxValue == null ? Double.POSITIVE_INFINITY : maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue == null ? Double.NEGATIVE_INFINITY : minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
