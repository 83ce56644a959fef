/*
 * Builds a text field definition with String data type. The attributes give the id, name,
 * nullability and a length limit, and an initial-value child supplies the default value.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.TextModelFieldDef;

import org.w3c.dom.Element;

/**
 * Parser TextModelFieldDef
 */
public class TextModelFieldDefParser extends ModelFieldDefParser<TextModelFieldDef> {

    @Override
    protected void parseChildElement(TextModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
        // Other child elements are ignored.
        if(ModelDefParser.INITIAL_VALUE_TAG.equals(child.getTagName()))
            fieldDef.setInitialValue(parseInitialValue(child));
    }

    @Override
    protected void parseAttributes(TextModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setDataType(DataType.String);
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);
        // Without a length attribute the limit is Integer.MAX_VALUE. A non-integer length such as
        // "ten" throws NumberFormatException and stops the model parse.
        if(element.hasAttribute("length")) //is length defined
            fieldDef.setTextLength(Integer.valueOf(element.getAttribute("length")));
        else
            fieldDef.setTextLength(Integer.MAX_VALUE);
    }

    @Override
    protected TextModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new TextModelFieldDef();
    }
}
