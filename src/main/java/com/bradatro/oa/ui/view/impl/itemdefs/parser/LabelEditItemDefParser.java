/*
 * Builds a Label item def for the bound field and picks a display Format from the model field's
 * data type when the element gives a format pattern.
 */
package com.bradatro.oa.ui.view.impl.itemdefs.parser;

import android.text.TextUtils;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.impl.itemdefs.LabelEditItemDef;

import java.text.Format;

import org.w3c.dom.Element;

public class LabelEditItemDefParser implements EditItemDefParser{

	@Override
	public EditItemDef parse(final Element parent, final Element element,
			ModelDef modelDef,ViewDefSet set) {
		String bindField=element.getAttribute("bindField");
		// The field def is looked up only to read its data type, which decides the Format.
		ModelFieldDef fieldDef=modelDef.findField(bindField);
		String formatText=element.getAttribute("format");
		Format format=null;
		// With no format attribute, or with a field type other than Date, Number or Boolean, the
		// format stays null. For example, a Date field with "yyyy-MM-dd" gets a
		// SimpleDateFormatWrapper, and a Boolean field with "Y|N" gets a BooleanFormat.
		if (!TextUtils.isEmpty(formatText)) {
			if (fieldDef.getDataType()==DataType.Date) {
				format=new SimpleDateFormatWrapper(element.getAttribute("format"));
			} else if (fieldDef.getDataType()==DataType.Number) {
				format=new DecimalFormatWrapper(element.getAttribute("format"));
			} else if (fieldDef.getDataType()==DataType.Boolean) {
				format=new BooleanFormat(element.getAttribute("format"));
			}
		}
		// The item type is always Label here, whatever the element's type attribute says.
		return new LabelEditItemDef(EditItemType.Label, bindField,format);
	}
	
}
