/*
 * Turns a view XML document into view definitions stored in a ViewDefSet. Each view or
 * condition-view under the root names its model through modelDef. Each of its edit-object children
 * is handed to the parser registered for the child's type attribute, and the results form the
 * view's items in document order. Parsers may register references on the set to views that appear
 * later. Those references are bound only after every view has been stored, then cleared, so one
 * set can be reused for the next parse.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.ViewDefImpl;
import com.eltetec.utils.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ViewDefParser {
	public static final String VIEW_TAG = "view";
	public static final String VIEW_CONDITIONS_TAG = "condition-view";

	public static final String EDIT_OBJECT_TAG = "edit-object";

	/**
	 * One static map is shared by all calls. The parsers in it keep no state between calls, so one
	 * instance per type is reused for every document.
	 */
	private static Map<EditItemType, EditItemDefParser> parsers = new HashMap<EditItemType, EditItemDefParser>();
	static {
		parsers.put(EditItemType.Number, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Label, new LabelEditItemDefParser());
		parsers.put(EditItemType.Text, new DefaultEditItemDefParser());
		parsers.put(EditItemType.DropList, new DefaultEditItemDefParser());
		parsers.put(EditItemType.ListModel, new ListModelItemDefParser());
		parsers.put(EditItemType.Date, new DateEditItemDefParser());
		parsers.put(EditItemType.Employee, new EmployeeEditItemDefParser());
		parsers.put(EditItemType.MultiDropList, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Boolean, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Textarea, new TextAreaEditItemDefParser());
		parsers.put(EditItemType.Image, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Voice, new DefaultEditItemDefParser());
		parsers.put(EditItemType.SignIn, new DefaultEditItemDefParser());
	}

	public static void parse(Document document, ViewDefSet set, ModelDefSet modelDefs) {
		// Views of both tag names are handled alike. Only the root's view and condition-view
		// elements are collected.
		List<Element> list = DomUtils.findChildElementsByTagName(document.getDocumentElement(), VIEW_TAG, VIEW_CONDITIONS_TAG);

		for (Element viewElement : list) {
			String viewId = viewElement.getAttribute("id");
			String modelDefId = viewElement.getAttribute("modelDef");
			ModelDef modelDef = modelDefs.get(modelDefId);

			List<Element> itemElements = DomUtils.findChildElementsByTagName(viewElement, EDIT_OBJECT_TAG);

			List<EditItemDef> editItems = new ArrayList<EditItemDef>();
			for (Element itemElem : itemElements) {
				// valueOf needs the exact constant name and throws IllegalArgumentException on an
				// unknown or missing type. A type with no entry in the map gets a null parser.
				EditItemType type = EditItemType.valueOf(itemElem.getAttribute("type"));
				EditItemDefParser parser = parsers.get(type);
				// The view element goes in as parent. The set goes in so that list items can
				// register deferred references.
				EditItemDef itemDef = parser.parse(viewElement, itemElem, modelDef, set);
				editItems.add(itemDef);
			}

			// The items are copied into an array in the order they appear in the document.
			ViewDefImpl viewDef = new ViewDefImpl(viewId, editItems.toArray(new EditItemDef[editItems.size()]));
			set.set(viewDef);
		}

		// Binding comes after the loop so that a list item can name a view defined later in the
		// document. Clearing afterwards keeps these references from being bound again by a later
		// parse into the same set.
		set.bindReferences();
		set.clearReferences();
	}

	public static void parse(String document, ViewDefSet set, ModelDefSet modelDefs) throws ParserConfigurationException,
			IOException, SAXException {
		// The string is encoded as UTF-8 bytes and parsed into a DOM with a default
		// DocumentBuilder. Then the Document overload does the work.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
		parse(doc, set, modelDefs);
	}

}
