/*
 * Builds a date field definition. The data type is fixed to Date, and the attributes give the id,
 * name, nullability and display format. An initial-value child sets the default value.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.DateModelFieldDef;
import com.bradatro.oa.ui.view.impl.editobjects.DateEditorObject;

import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

/**
 * Parser DateModelFieldDef
 */
public class DateModelFieldDefParser extends ModelFieldDefParser<DateModelFieldDef> {
    @Override
    protected void parseChildElement(DateModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
        // Only initial-value children are read; any other child is skipped.
        if(ModelDefParser.INITIAL_VALUE_TAG.equals(child.getTagName()))
            fieldDef.setInitialValue(parseInitialValue(child));
    }

    @Override
    protected void parseAttributes(DateModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setDataType(DataType.Date); //data type
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);
        // Without a format attribute, the pattern of the date editor's default format is stored,
        // so the field always carries a pattern string. The cast requires that default to be a
        // SimpleDateFormat, otherwise a ClassCastException is thrown.
        if(element.hasAttribute("format")) //date format
            fieldDef.setFormat(element.getAttribute("format"));
        else
            fieldDef.setFormat(((SimpleDateFormat) DateEditorObject.defaultFormat).toPattern());
    }

    @Override
    protected DateModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new DateModelFieldDef();
    }
}
