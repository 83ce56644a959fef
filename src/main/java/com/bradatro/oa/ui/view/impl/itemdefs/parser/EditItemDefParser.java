/*
 * Contract ViewDefParser uses to turn one edit-object element into an EditItemDef, given its view
 * element, model def and view set.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.ViewDefSet;

import org.w3c.dom.Element;

public interface EditItemDefParser {
	EditItemDef parse(final Element parent, final Element element,
			ModelDef modelDef,ViewDefSet set);
}
