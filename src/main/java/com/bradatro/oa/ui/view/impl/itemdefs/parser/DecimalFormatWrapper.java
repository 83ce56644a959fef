/*
 * Formats and parses numbers with a DecimalFormat built from the stored pattern on every call, so
 * only the pattern string is held and serialized.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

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
	public StringBuffer format(Object object, StringBuffer buffer,
			FieldPosition field) {
		// A bad pattern surfaces here as an IllegalArgumentException from DecimalFormat, not in
		// the constructor.
		DecimalFormat sdf = new DecimalFormat(format);
		return sdf.format(object, buffer, field);
	}

	@Override
	public Object parseObject(String string, ParsePosition position) {
		DecimalFormat sdf = new DecimalFormat(format);
		return sdf.parseObject(string, position);
	}

}
