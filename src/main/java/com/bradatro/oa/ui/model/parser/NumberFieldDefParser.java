/*
 * Builds a number field definition with Number data type. The attributes give the id, name,
 * nullability, value bounds and scale, and an initial-value child supplies the default value.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.NumberModelFieldDef;

import org.w3c.dom.Element;

/**
 * Parser NumberModelFieldDef
 */
public class NumberFieldDefParser extends ModelFieldDefParser<NumberModelFieldDef> {
    @Override
    protected void parseChildElement(NumberModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
        if(ModelDefParser.INITIAL_VALUE_TAG.equals(child.getTagName()))
            fieldDef.setInitialValue(parseInitialValue(child));
    }

    @Override
    protected void parseAttributes(NumberModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setDataType(DataType.Number);
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);
        // Without bounds, the field spans the whole double range: maxValue defaults to
        // Double.MAX_VALUE and minValue to its negation. Double.MIN_VALUE would be wrong here,
        // because it is the smallest positive value, not the most negative.
        if(element.hasAttribute("maxValue"))
            fieldDef.setMaxValue(Double.valueOf(element.getAttribute("maxValue")));
        else
            fieldDef.setMaxValue(Double.MAX_VALUE);
        if(element.hasAttribute("minValue"))
            fieldDef.setMinValue(Double.valueOf(element.getAttribute("minValue")));
        else
            fieldDef.setMinValue(-Double.MAX_VALUE);
        // A missing scale defaults to 2, while scale="0" stores 0. A non-integer such as "1.5"
        // makes Integer.valueOf throw NumberFormatException.
        if(element.hasAttribute("scale"))
            fieldDef.setScale(Integer.valueOf(element.getAttribute("scale")));
        else
            fieldDef.setScale(2); //default scale
    }

    @Override
    protected NumberModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new NumberModelFieldDef();
    }
}
