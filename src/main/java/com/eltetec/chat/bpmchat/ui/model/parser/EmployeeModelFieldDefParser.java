/*
 * Parses an employee field element from attributes only: data type (String unless dataType names
 * another DataType constant), id, name and nullability.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.EmployeeModelFieldDef;

import org.w3c.dom.Element;

public class EmployeeModelFieldDefParser extends ModelFieldDefParser<EmployeeModelFieldDef> {

	public EmployeeModelFieldDefParser() {
	}

	/**
	 * Employee fields take no configuration from child elements, so this does nothing.
	 */
	@Override
	protected void parseChildElement(final EmployeeModelFieldDef fieldDef,
			final ModelDefSet set, final Element fieldTag, final Element childElement) {

	}

	@Override
	protected void parseAttributes(final EmployeeModelFieldDef fieldDef,
			final ModelDefSet set, final Element fieldTag) {

		if (fieldTag.hasAttribute("dataType")) {
			// A dataType naming no DataType constant makes valueOf throw IllegalArgumentException.
			fieldDef.setDataType(DataType.valueOf(fieldTag
					.getAttribute("dataType")));
		} else {
			fieldDef.setDataType(DataType.String);
		}
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		if (fieldTag.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean.valueOf(fieldTag
					.getAttribute("nullable")));
		} else {
			// A missing nullable attribute leaves the field optional.
			fieldDef.setNullable(true);
		}
	}

	@Override
	protected EmployeeModelFieldDef createModelFieldDef(ModelDefSet set, Element fieldTag) {
		return new EmployeeModelFieldDef();
	}
}
