/*
 * Builds a ListModelEditItemDef whose row view is named by the itemViewDef attribute. That view
 * may not be parsed yet, so it is looked up later. A reference registered on the set is bound once
 * ViewDefParser has read every view.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefReference;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.ListModelEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ListModelItemDefParser implements EditItemDefParser, Serializable {

	@Override
	public EditItemDef parse(Element parent, final Element element, ModelDef modelDef, final ViewDefSet set) {
		String readOnlyStr = element.getAttribute("readOnly");
		// A missing or empty readOnly gives false; otherwise only "true", in any case, gives true.
		boolean readOnly = TextUtils.isEmpty(readOnlyStr) ? false : Boolean.parseBoolean(readOnlyStr);
		final ListModelEditItemDef itemDef = new ListModelEditItemDef(EditItemType.ListModel, element.getAttribute("bindField"),
				readOnly);
		if (element.hasAttribute("nullable")) {
			itemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}

		// The lookup is deferred until ViewDefParser calls set.bindReferences. The anonymous class
		// captures element and set, which is why they are final. The attribute is read at bind
		// time.
		set.addViewDefReference(new ViewDefReference() {
			@Override
			public void bind() {
				itemDef.setViewDef(set.get(element.getAttribute("itemViewDef")));
			}
		});

		return itemDef;
	}

}
