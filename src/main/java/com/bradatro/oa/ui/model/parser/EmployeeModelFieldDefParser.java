/*
 * Builds an employee field definition whose value is held as a string; only the id, name and
 * nullable attributes are read.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.EmployeeModelFieldDef;

import org.w3c.dom.Element;

/**
 * Parser EmployeeModelFieldDef
 */
public class EmployeeModelFieldDefParser extends ModelFieldDefParser<EmployeeModelFieldDef> {
    /**
     * Employee fields take no child elements, so every child passed in is ignored.
     */
    @Override
    protected void parseChildElement(EmployeeModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
    }

    @Override
    protected void parseAttributes(EmployeeModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setDataType(DataType.String);
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        // A missing nullable attribute means nullable. Boolean.valueOf maps anything other than
        // "true", in any letter case, to false.
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);
    }

    @Override
    protected EmployeeModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new EmployeeModelFieldDef();
    }
}
