/*
 * Formats and parses dates with a SimpleDateFormat pattern that is stored only as a string.
 * LabelEditItemDefParser uses it for Date fields.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class SimpleDateFormatWrapper extends Format implements Serializable {
	private String format;

	public SimpleDateFormatWrapper(String format) {
		this.format = format;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
		// A new SimpleDateFormat is built on every call with the default locale and time zone. An
		// invalid pattern fails here, not in the constructor.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.format);
		return simpleDateFormat.format(object, buffer, field);
	}

	@Override
	public Object parseObject(String string, ParsePosition position) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.format);
		return simpleDateFormat.parseObject(string, position);
	}

}
