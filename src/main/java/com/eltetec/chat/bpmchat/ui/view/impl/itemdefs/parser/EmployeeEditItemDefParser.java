/*
 * Builds an EmployeeEditItemDef from an edit-object element. It reads the type, bindField,
 * readOnly and nullable attributes.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.EmployeeEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class EmployeeEditItemDefParser implements EditItemDefParser, Serializable {

	@Override
	public EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set) {
		String readOnlyStr = element.getAttribute("readOnly");
		// A missing or empty readOnly gives false. Otherwise parseBoolean returns true only for
		// "true", in any case.
		boolean readOnly = TextUtils.isEmpty(readOnlyStr) ? false : Boolean.parseBoolean(readOnlyStr);
		EmployeeEditItemDef itemDef = new EmployeeEditItemDef(EditItemType.valueOf(element
				.getAttribute("type")), element.getAttribute("bindField"), readOnly);
		if (element.hasAttribute("nullable")) {
			// If the attribute is absent, nullable stays null.
			itemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}
		return itemDef;
	}

}
