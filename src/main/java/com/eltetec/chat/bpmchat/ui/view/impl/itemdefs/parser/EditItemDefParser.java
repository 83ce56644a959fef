/*
 * Builds an edit item definition from its XML element, the model of its view and the set of views
 * being parsed.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;

import org.w3c.dom.Element;

public interface EditItemDefParser {
	EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set);
}
