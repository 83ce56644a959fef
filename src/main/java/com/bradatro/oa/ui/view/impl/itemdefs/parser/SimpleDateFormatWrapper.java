/*
 * Formats and parses dates with a SimpleDateFormat made from the stored pattern on each call, so
 * only the pattern string is kept and serialized.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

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
	public StringBuffer format(Object object, StringBuffer buffer,
			FieldPosition field) {
		// A fresh formatter per call means no SimpleDateFormat instance is shared between calls;
		// an invalid pattern throws IllegalArgumentException here.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(object, buffer, field);
	}

	@Override
	public Object parseObject(String string, ParsePosition position) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parseObject(string, position);
	}

}
