/*
 * Reads a UI definition document into ViewDefs. Item parsers, picked from a static table keyed by
 * item type, turn each view element's edit-object children into item defs, and the resulting
 * ViewDefImpl is stored in the set. References between views, such as a list item's row view, are
 * collected during parsing and bound only after every view is stored, then cleared.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.impl.ViewDefImpl;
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

	public static final String EDIT_OBJECT_TAG = "edit-object";

	/**
	 * 类型解析器映射。键为edit-object的type属性，值为其解析器。
	 */
	private static Map<EditItemType, EditItemDefParser> parsers = new HashMap<EditItemType, EditItemDefParser>();
	
	static {
		// Date, DropList, Number and Text share the default parser. Label, ListModel and Employee
		// need their own because they read extra attributes, pick a format or defer binding.
		parsers.put(EditItemType.Date, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Label, new LabelEditItemDefParser());
		parsers.put(EditItemType.DropList, new DefaultEditItemDefParser());
		parsers.put(EditItemType.ListModel, new ListModelItemDefParser());
		parsers.put(EditItemType.Number, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Text, new DefaultEditItemDefParser());
		parsers.put(EditItemType.Employee, new EmployeeEditItemDefParser());
	}

	/**
	 * 解析UI定义文档内容，将相应的ViewDef对象存入set，并绑定其引用。
	 * 
	 * @param document
	 *            UI定义文档。
	 */
	public static void parse(Document document, ViewDefSet set,
			ModelDefSet modelDefs) {
		// Views are found by the literal tag name "view", the same value as VIEW_TAG.
		List<Element> list = DomUtils.findChildElementsByTagName(document
				.getDocumentElement(), "view");
		for (Element viewElement : list) {
			final String viewId = viewElement.getAttribute("id");
			String modelDefId = viewElement.getAttribute("modelDef");
			// The model def is looked up by the view's modelDef attribute and handed to every item
			// parser of that view.
			ModelDef modelDef = modelDefs.get(modelDefId);
			List<Element> itemElements = DomUtils
					.findChildElementsByTagName(viewElement, EDIT_OBJECT_TAG);
			List<EditItemDef> editItems = new ArrayList<EditItemDef>();
			for (Element itemElem : itemElements) {
				// The type attribute selects the parser; an unrecognized type makes valueOf throw
				// IllegalArgumentException, which stops the whole parse.
				EditItemType type = EditItemType.valueOf(itemElem.getAttribute("type"));
				EditItemDefParser parser=parsers.get(type);
				EditItemDef itemDef=parser.parse(viewElement, itemElem, modelDef, set);
				editItems.add(itemDef);
			}
			// Items keep the order of their edit-object elements.
			ViewDefImpl viewDef = new ViewDefImpl(viewId, editItems.toArray(new EditItemDef[editItems.size()]));
			set.set(viewDef);
		}
		// Must come after the loop, because deferred references such as ListModel item views look
		// up views in the set, so binding earlier would miss views declared later in the document.
		set.bindReferences();
		set.clearReferences();
	}

	public static void parse(String document,ViewDefSet set,ModelDefSet modelDefs) throws ParserConfigurationException, IOException, SAXException {
		// The string is encoded to UTF-8 bytes for the DOM parser; configuration, I/O and XML
		// errors propagate to the caller.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
		ViewDefParser.parse(doc,set,modelDefs);
	}
}
