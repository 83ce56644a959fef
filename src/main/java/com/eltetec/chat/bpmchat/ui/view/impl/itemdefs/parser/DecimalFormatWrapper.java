/*
 * Formats and parses numbers with a DecimalFormat pattern that is stored only as a string.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class DecimalFormatWrapper extends Format implements Serializable {
	private String format;

	public DecimalFormatWrapper(String format) {
		this.format = format;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
		// A new DecimalFormat is built on every call, so calls share no formatter state. An
		// invalid pattern throws IllegalArgumentException here, not in the constructor.
		DecimalFormat df = new DecimalFormat(this.format);
		return df.format(object, buffer, field);
	}

	@Override
	public Object parseObject(String string, ParsePosition position) {
		DecimalFormat df = new DecimalFormat(this.format);
		return df.parseObject(string, position);
	}

}
