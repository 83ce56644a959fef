/*
 * Formats Boolean values as one of two texts and parses those exact texts back to Boolean, with
 * the texts taken from a "true|false" pattern.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class BooleanFormat extends Format implements Serializable{
	private String trueText="是";
	private String falseText="否";

	public BooleanFormat(String pattern) {
		// The pattern splits on a literal bar, so "Yes|No" gives "Yes" and "No". "Yes|" gives one
		// part because split drops trailing empty strings, and "Ok|Ok" has equal parts, so both of
		// these keep the built-in texts.
		String[] parts=pattern.split("\\|");
		if (parts.length>=2&&!parts[0].equals(parts[1])) {
			trueText=parts[0];
			falseText=parts[1];
		}
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		// Non-Boolean values append nothing, and the buffer comes back unchanged.
		if (obj instanceof Boolean) {
			pos.setBeginIndex(0);
			pos.setEndIndex(0);
			Boolean b=(Boolean)obj;
			toAppendTo.append(b?trueText:falseText);
		}
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		Boolean b = null;
		// Only a whole-string match counts. For anything else the result is null and pos is left
		// unmoved, so Format.parseObject(String) throws a ParseException.
		if (trueText.equals(source)) {
			pos.setIndex(source.length());
			b=true;
		} else if (falseText.equals(source)) {
			pos.setIndex(source.length());
			b=false;
		}
		return b;
		
	}
	
}
