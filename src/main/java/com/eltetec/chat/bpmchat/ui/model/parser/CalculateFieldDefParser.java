/*
 * Parses a calculated field element: id, name, optional data type and nullability come from
 * attributes, and its expression comes from an expr child element.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.CalculateModelFieldDef;

import org.w3c.dom.Element;

public class CalculateFieldDefParser extends ModelFieldDefParser<CalculateModelFieldDef> {
	public CalculateFieldDefParser() {
	}

	@Override
	protected void parseChildElement(CalculateModelFieldDef fieldDef,
			ModelDefSet set, Element fieldTag, Element childElement) {

		// Child elements with any other tag are ignored.
		if (ModelDefParser.EXPR_TAG.equals(childElement.getTagName())) {
			fieldDef.setExpression(parseExpression(childElement));
		}
	}

	@Override
	protected void parseAttributes(CalculateModelFieldDef fieldDef,
			ModelDefSet set, Element fieldTag) {
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		// Without a dataType attribute the data type is left unset; a value naming no DataType
		// constant makes valueOf throw IllegalArgumentException.
		if (fieldTag.hasAttribute("dataType")) {
			fieldDef.setDataType(DataType.valueOf(fieldTag
					.getAttribute("dataType")));
		}
		if (fieldTag.hasAttribute("nullable")) {
			// Boolean.valueOf is true only for "true", ignoring case.
			fieldDef.setNullable(Boolean.valueOf(fieldTag
					.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
	}

	@Override
	protected CalculateModelFieldDef createModelFieldDef(ModelDefSet set,
			Element fieldTag) {
		return new CalculateModelFieldDef();
	}
}
