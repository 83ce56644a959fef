/*
 * Builds a VoiceModelFieldDef whose data type is always Voice, reading only id, name and nullable.
 * Any nullable value other than a case-insensitive "true" makes the field non-nullable, an absent
 * one makes it nullable, and child elements are ignored.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.VoiceModelFieldDef;

import org.w3c.dom.Element;

public class VoiceModelFieldDefParser extends
		ModelFieldDefParser<VoiceModelFieldDef> {

	/**
	 * No child element is read, so this parser never sets an initial value on a voice field.
	 */
	@Override
	protected void parseChildElement(VoiceModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
	}

	@Override
	protected void parseAttributes(VoiceModelFieldDef fieldDef,
			ModelDefSet set, Element element) {
		fieldDef.setDataType(DataType.Voice);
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
	protected VoiceModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new VoiceModelFieldDef();
	}

}
