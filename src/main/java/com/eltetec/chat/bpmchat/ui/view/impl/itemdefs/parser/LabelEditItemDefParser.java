/*
 * Builds a LabelEditItemDef and picks a java.text.Format for its value from the bound field's data
 * type in the model. Date fields get a date pattern, Number fields a decimal pattern, and Boolean
 * fields a pair of true and false texts.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.LabelEditItemDef;

import java.text.Format;

import org.w3c.dom.Element;

public class LabelEditItemDefParser implements EditItemDefParser {

	@Override
	public EditItemDef parse(Element parent, Element element, ModelDef modelDef, ViewDefSet set) {
		String bindField = element.getAttribute("bindField");
		// The field is looked up in the view's model so that its data type can choose the
		// formatter.
		ModelFieldDef fieldDef = modelDef.findField(bindField);

		Format format = null;
		String formatText = element.getAttribute("format");
		// The format is read only when the attribute is non-empty; then the bound field must exist
		// in modelDef. Other data types leave format null.
		if (!TextUtils.isEmpty(formatText)) {
			if (fieldDef.getDataType() == DataType.Date) {
				format = new SimpleDateFormatWrapper(element.getAttribute("format"));
			} else if (fieldDef.getDataType() == DataType.Number) {
				format = new DecimalFormatWrapper(element.getAttribute("format"));
			} else if (fieldDef.getDataType() == DataType.Boolean) {
				format = new BooleanFormat(element.getAttribute("format"));
			}
		}

		// A label always gets type Label; a null format is passed through unchanged.
		LabelEditItemDef labelEditItemDef = new LabelEditItemDef(EditItemType.Label, bindField, format);
		if (element.hasAttribute("nullable")) {
			labelEditItemDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
		}

		return labelEditItemDef;
	}

}
