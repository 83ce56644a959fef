/*
 * Defines a text field with an optional maximum length and an optional initial Variable; the field
 * is never calculated. Validation accepts null, rejects any non-String, and limits String length
 * only when a positive limit is set.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class TextModelFieldDef extends AbstractModelFieldDef implements Serializable {
	/**
	 * Zero, the default, and negative values both mean no length limit.
	 */
	private int textLength;
	private Variable initialValue;

	public TextModelFieldDef() {
	}

	public TextModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

	public void setInitialValue(Variable initialValue) {
		this.initialValue = initialValue;
	}

	public int getTextLength() {
		return textLength;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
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
	 * A String fails only when the limit is positive and exceeded. With textLength 5, "abcde"
	 * passes and "abcdef" fails; with textLength 0 any length passes. Length is counted in Java
	 * chars, as String.length reports.
	 */
	@Override
	public FieldValidateError validate(Object value) {
		FieldValidateError e = null;
		if (value != null) {
			if (value instanceof String) {
				String val = (String) value;
				if (val.length() >getTextLength()&&getTextLength()>0) {
					e = new FieldValidateError(getId(), getName(), "文字超出了规定的长度");
				}
			}else {
				e = new FieldValidateError(getId(), getName(), "不是合法的的文本");
			}
		}
		return e;
	}
}
