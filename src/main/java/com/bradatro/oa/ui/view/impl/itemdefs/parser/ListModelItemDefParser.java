/*
 * Builds a ListModel item def and registers a deferred reference that later sets its ViewDef to
 * the view named by the element's itemViewDef attribute.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDefReference;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.impl.itemdefs.ListModelEditItemDef;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ListModelItemDefParser implements EditItemDefParser, Serializable {

	@Override
	public EditItemDef parse(final Element parent, final Element element,
			ModelDef modelDef,final ViewDefSet set) {
		String readOnlyStr = element.getAttribute("readOnly");
		// Follows the same readOnly rule as the employee parser: empty means false, otherwise a
		// case-insensitive "true" gives true.
		boolean readOnly = TextUtils.isEmpty(readOnlyStr) ? false : Boolean
				.parseBoolean(readOnlyStr);
		final ListModelEditItemDef itemDef = new ListModelEditItemDef(EditItemType.ListModel, element
				.getAttribute("bindField"), readOnly);
		// Binding is deferred because itemViewDef may name a view declared later in the document.
		// ViewDefParser calls bind only after all views are stored in the set, so the lookup can
		// find them.
		set.addViewDefReference(new ViewDefReference() {
			
			@Override
			public void bind() {
				itemDef.setViewDef(set.get(element.getAttribute("itemViewDef")));
			}
		});
		return itemDef;
	}

}
