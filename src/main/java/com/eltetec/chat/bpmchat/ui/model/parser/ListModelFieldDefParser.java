/*
 * Parses a detail field element into a ListModelFieldDef of ModelList type whose item model is
 * resolved later by id.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefReference;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.impl.ListModelFieldDef;

import org.w3c.dom.Element;

public class ListModelFieldDefParser extends ModelFieldDefParser<ListModelFieldDef> {

	public ListModelFieldDefParser() {
	}

	@Override
	protected void parseChildElement(final ListModelFieldDef fieldDef,
			final ModelDefSet set, final Element fieldTag, final Element childElement) {
	}

	@Override
	protected void parseAttributes(final ListModelFieldDef fieldDef,
			final ModelDefSet set, final Element fieldTag) {
		fieldDef.setDataType(DataType.ModelList);
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		if (fieldTag.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean.valueOf(fieldTag.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
		// Final so the anonymous callback below can capture it.
		final String itemModelDefId = fieldTag.getAttribute("itemModelDefId");
		// The item model may be declared after this field, so the lookup is deferred to a
		// reference callback that ModelDefParser.parse runs through bindReferences once every
		// model has been added to the set.
		set.addModelDefReference(new ModelDefReference() {
			@Override
			public void bind() {
				fieldDef.setItemModelDef(set.get(itemModelDefId));
			}
		});
	}

	@Override
	protected ListModelFieldDef createModelFieldDef(ModelDefSet set, Element fieldTag) {
		return new ListModelFieldDef();
	}
}
