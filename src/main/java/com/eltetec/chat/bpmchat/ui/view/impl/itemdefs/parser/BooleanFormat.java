/*
 * Formats Booleans as one of two display texts and parses those exact texts back into Booleans.
 * LabelEditItemDefParser uses it for Boolean fields.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class BooleanFormat extends Format implements Serializable {
	private String trueText = "是";
	private String falseText = "否";

	/**
	 * The pattern splits on the bar: "Y|N" gives the texts Y and N. "Y" alone, or "Y|Y", keeps the
	 * default texts.
	 */
	public BooleanFormat(String pattern) {
		String[] parts = pattern.split("\\|");
		if (parts.length >= 2 && !parts[0].equals(parts[1])) {
			this.trueText = parts[0];
			this.falseText = parts[1];
		}
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Boolean) {
			// Nothing is appended when obj is not a Boolean, null included.
			pos.setBeginIndex(0);
			pos.setEndIndex(0);

			Boolean b = (Boolean) obj;
			toAppendTo.append(b.booleanValue() ? trueText : falseText);
		}
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		Boolean b;
		if (trueText.equals(source)) {
			pos.setIndex(source.length());
			b = true;
		} else if (falseText.equals(source)) {
			pos.setIndex(source.length());
			b = false;
		} else {
			// Only a whole-string match parses. On no match the index is left as it was, so
			// Format.parseObject(String) throws ParseException.
			b = null;
		}

		return b;
	}
}
