/*
 * Builds an enum field definition with String data type. The attributes give the id, name and
 * nullability. Child elements supply an initial value and, inside an enums element, the list of
 * allowed choices.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.EnumDef;
import com.bradatro.oa.ui.model.impl.EnumModelFieldDef;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser EnumFieldDef
 */
public class EnumFieldDefParser extends ModelFieldDefParser<EnumModelFieldDef> {

    @Override
    protected void parseChildElement(EnumModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {
        if(ModelDefParser.INITIAL_VALUE_TAG.equals(child.getTagName())) //parse initial value
            fieldDef.setInitialValue(parseInitialValue(child));
        else if("enums".equals(child.getTagName())){
            List<EnumDef> enumDefList = new ArrayList<>();
            NodeList nodeList = child.getChildNodes();
            for(int i=0;i<nodeList.getLength();i++){
                Node node = nodeList.item(i);
                if(node instanceof Element){
                    Element e = (Element)node;
                    if(e.getTagName().equals("enum")) {
                        enumDefList.add(new EnumDef(e.getAttribute("name"), e.getAttribute("name")));
                    }
                }
            }
            // An enums element with no enum children yields an empty array, not null.
            fieldDef.setEnums(enumDefList.toArray(new EnumDef[enumDefList.size()]));
        }
    }

    @Override
    protected void parseAttributes(EnumModelFieldDef fieldDef, ModelDefSet set, Element element) {
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        fieldDef.setDataType(DataType.String);
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.parseBoolean(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);
    }

    @Override
    protected EnumModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new EnumModelFieldDef();
    }
}
