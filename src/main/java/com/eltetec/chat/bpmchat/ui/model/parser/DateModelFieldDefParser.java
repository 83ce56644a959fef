/*
 * Parses a date field element into a DateModelFieldDef with Date data type, id, name, nullability
 * and a display format, plus an optional initial value taken from an initial-value child.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.DateModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.DateEditorObject;

import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

public class DateModelFieldDefParser extends ModelFieldDefParser<DateModelFieldDef> {
	public DateModelFieldDefParser() {
	}

	@Override
	protected void parseChildElement(DateModelFieldDef fieldDef, ModelDefSet set,
			Element fieldTag, Element childElement) {
		if (ModelDefParser.INITIAL_VALUE_TAG.equals(childElement.getTagName())) {
			fieldDef.setInitialValue(parseInitialValue(childElement));
		}
	}

	@Override
	protected void parseAttributes(DateModelFieldDef fieldDef, ModelDefSet set,
			Element fieldTag) {
		fieldDef.setDataType(DataType.Date);
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		if (fieldTag.hasAttribute("nullable")) {
			// Nullable defaults to true; Boolean.valueOf treats only "true", in any case, as true.
			fieldDef.setNullable(Boolean.valueOf(fieldTag.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
		if (fieldTag.hasAttribute("format")) {
			fieldDef.setFormat(fieldTag.getAttribute("format"));
		} else {
			// Without a format attribute, the pattern string of the shared default editor format
			// is stored; the cast requires that default to be a SimpleDateFormat.
			fieldDef.setFormat(((SimpleDateFormat) DateEditorObject.defaultFormat).toPattern());
		}
	}

	@Override
	protected DateModelFieldDef createModelFieldDef(ModelDefSet set, Element fieldTag) {
		return new DateModelFieldDef();
	}
}
