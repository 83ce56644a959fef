/*
 * Builds a DateEditItemDef from an edit-object element. It reads the bindField, nullable and
 * format attributes and ignores the parent element and the view set.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.DateEditItemDef;

import org.w3c.dom.Element;

public class DateEditItemDefParser implements EditItemDefParser {

	@Override
	public EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set) {
		// The type is always Date, whatever the element's type attribute says. A missing bindField
		// gives the empty string, as DOM getAttribute does.
		DateEditItemDef dateEditItemDef = new DateEditItemDef(EditItemType.Date,
				element.getAttribute("bindField"));
		if (element.hasAttribute("nullable")) {
			// Boolean.valueOf gives true only for "true", in any case, and false for any other
			// text.
			dateEditItemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}
		if (element.hasAttribute("format")) {
			dateEditItemDef.setFormat(element.getAttribute("format"));
		}
		return dateEditItemDef;
	}
}
