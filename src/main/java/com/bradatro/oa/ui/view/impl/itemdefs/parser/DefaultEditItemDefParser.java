/*
 * Parser that ViewDefParser maps to the Date, DropList, Number and Text item types; it builds a
 * DefaultEditItemDef from the element's type and bindField attributes.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.impl.itemdefs.DefaultEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class DefaultEditItemDefParser implements EditItemDefParser,Serializable{

	@Override
	public EditItemDef parse(final Element parent, final Element element,
			ModelDef modelDef,ViewDefSet set) {
		// EditItemType.valueOf throws IllegalArgumentException when the type attribute names no
		// constant, including when the attribute is absent and reads as an empty string.
		DefaultEditItemDef itemDef = new DefaultEditItemDef(EditItemType
				.valueOf(element.getAttribute("type")), element
				.getAttribute("bindField"));
		return itemDef;
	}

}
