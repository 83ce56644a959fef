/*
 * Builds a SignInModelFieldDef whose data type is always SignIn, reading only id, name and
 * nullable from the element; nullable defaults to true when absent, and child elements are
 * ignored.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.SignInModelFieldDef;

import org.w3c.dom.Element;

public class SignInModelFieldDefParser extends
		ModelFieldDefParser<SignInModelFieldDef> {

	/**
	 * No child element is read, so an initial-value child has no effect on a sign-in field.
	 */
	@Override
	protected void parseChildElement(SignInModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
	}

	@Override
	protected void parseAttributes(SignInModelFieldDef fieldDef,
			ModelDefSet set, Element element) {
		fieldDef.setDataType(DataType.SignIn);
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
	protected SignInModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new SignInModelFieldDef();
	}

}
