/*
 * Builds a calculated field definition from a field element. The attributes give the id, name,
 * nullability and data type, and an expr child supplies the expression. Other child elements are
 * ignored.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.CalculateModelFieldDef;

import org.w3c.dom.Element;

public class CalculateFieldDefParser
        extends ModelFieldDefParser<CalculateModelFieldDef> {

    @Override
    protected void parseChildElement(CalculateModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
        if(ModelDefParser.EXPR_TAG.equals(child.getTagName())){
            fieldDef.setExpression(parseExpression(child));
        }
    }

    @Override
    protected void parseAttributes(CalculateModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        // Nullable defaults to true when the attribute is absent. Any value other than "true", in
        // any letter case, gives false.
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);

        // dataType is required. If it is absent or names no DataType constant, valueOf throws
        // IllegalArgumentException and the whole model parse stops.
        fieldDef.setDataType(DataType.valueOf(element.getAttribute("dataType")));
    }

    @Override
    protected CalculateModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new CalculateModelFieldDef();
    }


}
