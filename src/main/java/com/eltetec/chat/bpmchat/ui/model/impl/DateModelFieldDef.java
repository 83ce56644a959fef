/*
 * Defines a date field whose starting value comes from an optional Variable and which is never
 * calculated. Validation accepts null, a Date or a non-negative number, and rejects everything
 * else. The format string is only stored and returned; nothing here reads it.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.util.Date;

public class DateModelFieldDef extends AbstractModelFieldDef {
	private Variable initialValue;
	private String format;

	public DateModelFieldDef() {
	}

	public DateModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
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
		return new UnsupportedOperationException("not a calculate field");
	}

	/**
	 * Null when no initial Variable was set; otherwise the Variable's value for this context.
	 */
	@Override
	public Object getInitialValue(Context context, Model model) {
		return initialValue == null ? null : initialValue.getValue(context);
	}

	/**
	 * The checks run in order. A Date passes. A Number is converted with longValue, so -1 is
	 * rejected while 0 and 2.7 (read as 2) pass. Any other non-null type is rejected, and null
	 * passes here.
	 */
	@Override
	public FieldValidateError validate(Object value) {
		FieldValidateError e = null;
		if (value!=null && value instanceof Date) {
			
		}else if (value!=null && value instanceof Number) {
			long time = ((Number) value).longValue();
			if (time<0) {
				e = new FieldValidateError(getId(), getName(), "日期格式错误");
			}
		}else if (value!=null) {
			e = new FieldValidateError(getId(), getName(), "不是合法的的日期");
		}
		return e;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
