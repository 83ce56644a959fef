/*
 * Parses an image field element from its attributes into an ImageModelFieldDef with Image data
 * type, id, name and nullability.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.ImageModelFieldDef;

import org.w3c.dom.Element;

public class ImageModelFieldDefParser extends ModelFieldDefParser<ImageModelFieldDef> {
	public ImageModelFieldDefParser() {
	}

	/**
	 * Image fields take nothing from child elements.
	 */
	@Override
	protected void parseChildElement(ImageModelFieldDef fieldDef, ModelDefSet set,
			Element fieldTag, Element childElement) {
	}

	@Override
	protected void parseAttributes(ImageModelFieldDef fieldDef, ModelDefSet set,
			Element fieldTag) {
		fieldDef.setDataType(DataType.Image);
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		// Nullability defaults to true when the attribute is absent; otherwise only "true",
		// ignoring case, makes the field nullable.
		if (fieldTag.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean.valueOf(fieldTag.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
	}

	@Override
	protected ImageModelFieldDef createModelFieldDef(ModelDefSet set, Element fieldTag) {
		return new ImageModelFieldDef();
	}
}
