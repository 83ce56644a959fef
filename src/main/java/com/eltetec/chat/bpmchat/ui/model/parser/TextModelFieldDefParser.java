/*
 * Builds a TextModelFieldDef from a field element, reading the data type from dataType (String by
 * default), id, name, nullability (true by default) and a maximum length. An optional initial
 * value comes from an initial-value child through the shared helper.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.TextModelFieldDef;

import org.w3c.dom.Element;

public class TextModelFieldDefParser extends
		ModelFieldDefParser<TextModelFieldDef> {

	@Override
	protected void parseChildElement(TextModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
		if ("initial-value".equals(child.getTagName())) {
			fieldDef.setInitialValue(parseInitialValue(child));
		}
	}

	@Override
	protected void parseAttributes(TextModelFieldDef fieldDef, ModelDefSet set,
			Element element) {
		// The dataType value must match a DataType constant name exactly, or DataType.valueOf
		// throws IllegalArgumentException.
		if (element.hasAttribute("dataType")) {
			fieldDef.setDataType(DataType.valueOf(element
					.getAttribute("dataType")));
		} else {
			fieldDef.setDataType(DataType.String);
		}
		fieldDef.setId(element.getAttribute("id"));
		fieldDef.setName(element.getAttribute("name"));

		if (element.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean
					.valueOf(element.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}

		if (element.hasAttribute("length")) {
			fieldDef.setTextLength(Integer.valueOf(element
					.getAttribute("length")));
		} else {
			// Without a length attribute, the length becomes Integer.MAX_VALUE; a non-numeric
			// length throws NumberFormatException instead.
			fieldDef.setTextLength(Integer.MAX_VALUE);
		}
	}

	@Override
	protected TextModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new TextModelFieldDef();
	}
}
