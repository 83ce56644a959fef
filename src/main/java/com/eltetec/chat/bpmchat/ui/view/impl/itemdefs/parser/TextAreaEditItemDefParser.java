/*
 * Builds a TextAreaEditItemDef from an edit-object element. It reads bindField, optional length
 * and rows, and nullable.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.TextAreaEditItemDef;

import org.w3c.dom.Element;

public class TextAreaEditItemDefParser implements EditItemDefParser {

	@Override
	public EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set) {
		String bindField = element.getAttribute("bindField");
		modelDef.findField(bindField);

		element.getAttribute("format");
		// Defaults used when the element lacks length or rows: 100 and 1.
		int length = 100;
		int rows = 1;

		if (element.hasAttribute("length"))
			length =  Integer.parseInt(element.getAttribute("length"));
		if (element.hasAttribute("rows"))
			rows =  Integer.parseInt(element.getAttribute("rows"));

		TextAreaEditItemDef textAreaEditItemDef = new TextAreaEditItemDef(EditItemType.Textarea, bindField,length,rows);
		if (element.hasAttribute("nullable")) {
			// If the attribute is absent, nullable stays null.
			textAreaEditItemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}

		return textAreaEditItemDef;
	}

}
