/*
 * Builds a NumberModelFieldDef from a field element, fixing the data type to Number and reading
 * id, name, nullability, bounds and scale from attributes. An initial-value child supplies the
 * starting value through the shared single-value helper.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.NumberModelFieldDef;

import org.w3c.dom.Element;

public class NumberFieldDefParser extends
		ModelFieldDefParser<NumberModelFieldDef> {

	@Override
	protected void parseChildElement(NumberModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
		if ("initial-value".equals(child.getTagName())) {
			fieldDef.setInitialValue(parseInitialValue(child));
		}

	}

	@Override
	protected void parseAttributes(NumberModelFieldDef fieldDef,
			ModelDefSet set, Element element) {
		fieldDef.setDataType(DataType.Number);
		fieldDef.setId(element.getAttribute("id"));
		fieldDef.setName(element.getAttribute("name"));
		if (element.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean
					.valueOf(element.getAttribute("nullable")));
		} else {
			// When the nullable attribute is absent, the field is nullable.
			fieldDef.setNullable(true);
		}
		if (element.hasAttribute("maxValue")) {
			fieldDef.setMaxValue(Double.valueOf(element
					.getAttribute("maxValue")));
		}
		if (element.hasAttribute("minValue")) {
			fieldDef.setMinValue(Double.valueOf(element
					.getAttribute("minValue")));
		}
		// These are checked after maxValue and minValue, so they win when both spellings are
		// present: maxValue="10" with max="20" gives 20, and min overrides minValue the same way.
		if (element.hasAttribute("max")) {
			fieldDef.setMaxValue(Double
					.valueOf(element.getAttribute("max")));
		}
		if (element.hasAttribute("min")) {
			fieldDef.setMinValue(Double
					.valueOf(element.getAttribute("min")));
		}
		if (element.hasAttribute("scale")) {
			fieldDef.setScale(Integer.valueOf(element.getAttribute("scale")));
		} else {
			// Without a scale attribute, two decimal places are used.
			fieldDef.setScale(2);
		}
	}

	@Override
	protected NumberModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new NumberModelFieldDef();
	}

}
