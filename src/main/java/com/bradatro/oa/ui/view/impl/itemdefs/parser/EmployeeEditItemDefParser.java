/*
 * Builds an EmployeeEditItemDef from an edit-object element's type, its bindField and an optional
 * readOnly attribute.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.impl.itemdefs.EmployeeEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class EmployeeEditItemDefParser implements EditItemDefParser, Serializable {

	@Override
	public EditItemDef parse(final Element parent, final Element element,
			ModelDef modelDef,ViewDefSet set) {
		String readOnlyStr = element.getAttribute("readOnly");
		// An absent or empty attribute means editable. Otherwise Boolean.parseBoolean decides,
		// ignoring case, so "TRUE" gives true while "yes" or "1" give false.
		boolean readOnly = TextUtils.isEmpty(readOnlyStr) ? false : Boolean
				.parseBoolean(readOnlyStr);
		EmployeeEditItemDef itemDef = new EmployeeEditItemDef(EditItemType
				.valueOf(element.getAttribute("type")), element
				.getAttribute("bindField"), readOnly);
		return itemDef;
	}

}
