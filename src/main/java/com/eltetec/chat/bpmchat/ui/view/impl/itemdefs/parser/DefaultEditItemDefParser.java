/*
 * Builds a plain DefaultEditItemDef from an edit-object element. ViewDefParser uses it for every
 * item type that needs only type, bindField and nullable.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.DefaultEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class DefaultEditItemDefParser implements EditItemDefParser, Serializable {

	@Override
	public EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set) {
		// The type comes from the element's own type attribute, so one stateless instance can
		// serve Number, Text, Image and the other simple types.
		DefaultEditItemDef itemDef = new DefaultEditItemDef(EditItemType.valueOf(element
				.getAttribute("type")), element.getAttribute("bindField"));
		if (element.hasAttribute("nullable")) {
			itemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}
		return itemDef;
	}

}
