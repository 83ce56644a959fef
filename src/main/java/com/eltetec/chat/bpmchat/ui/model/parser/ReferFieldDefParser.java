/*
 * Builds a ReferModelFieldDef from attributes only: id, name, nullability defaulting to true, and
 * a data type taken by name from the optional dataType attribute. Child elements are accepted but
 * ignored.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.ReferModelFieldDef;

import org.w3c.dom.Element;

public class ReferFieldDefParser extends
		ModelFieldDefParser<ReferModelFieldDef> {

	@Override
	protected void parseChildElement(ReferModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
	}

	@Override
	protected void parseAttributes(ReferModelFieldDef fieldDef,
			ModelDefSet set, Element element) {
		if (element.hasAttribute("dataType")) {
			// DataType.valueOf needs the exact enum constant name and throws
			// IllegalArgumentException otherwise; without the attribute, the data type is left as
			// constructed.
			fieldDef.setDataType(DataType.valueOf(element
					.getAttribute("dataType")));
		}
		fieldDef.setId(element.getAttribute("id"));
		fieldDef.setName(element.getAttribute("name"));
		if (element.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean
					.valueOf(element.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
	}

	@Override
	protected ReferModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new ReferModelFieldDef();
	}

}
