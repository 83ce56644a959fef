/*
 * Parses a boolean field element into an EnumModelFieldDef whose choices are the true and false
 * labels given as attributes. parseAttributes builds those choices, and parseChildElement depends
 * on them to turn a boolean initial value into the matching choice, stored as an Enums constant
 * rather than a Boolean.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.chat.bpmchat.ui.model.impl.ConstantVariable;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class BolleanFieldDefParser extends ModelFieldDefParser<EnumModelFieldDef> {
    public BolleanFieldDefParser() {
    }

    @Override
    protected void parseChildElement(EnumModelFieldDef fieldDef, ModelDefSet set, Element fieldTag,
            Element childElement) {
        // Acts only when choices already exist; with neither trueText nor falseText the initial
        // value is ignored.
        if (fieldDef.getEnums() != null && fieldDef.getEnums().length > 0
                && ModelDefParser.INITIAL_VALUE_TAG.equals(childElement.getTagName())) {
            Variable defaultVal = parseInitialValue(childElement);
            // Only constant initial values are mapped; any other kind of Variable is dropped.
            if (defaultVal != null && defaultVal instanceof ConstantVariable) {
                ConstantVariable cv = (ConstantVariable) defaultVal;
                if (DataType.Boolean == cv.getDataType() && cv.getValue() != null
                        && cv.getValue() instanceof Boolean) {
                    boolean flag = (Boolean) cv.getValue();
                    for (EnumDef ed : fieldDef.getEnums()) {
                        // Example: trueText "Yes", falseText "No" and initial value false select
                        // the "No" choice; with only trueText set, false matches nothing and no
                        // initial value is stored.
                        if (((Boolean)ed.getId()).equals(flag)) {
                            fieldDef.setInitialValue(
                                    new ConstantVariable(DataType.Enums, ed));
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseAttributes(EnumModelFieldDef fieldDef, ModelDefSet set, Element fieldTag) {
        fieldDef.setId(fieldTag.getAttribute("id"));
        fieldDef.setName(fieldTag.getAttribute("name"));
        fieldDef.setDataType(DataType.Boolean);
        if (fieldTag.hasAttribute("nullable")) {
            // parseBoolean gives true only for the text "true" in any case; without the attribute
            // the field is nullable.
            fieldDef.setNullable(Boolean.parseBoolean(fieldTag.getAttribute("nullable")));
        } else {
            fieldDef.setNullable(true);
        }

        // Choices are added true first, so the array holds zero, one or two entries depending on
        // which label attributes are present.
        List<EnumDef> enumDefList = new ArrayList<EnumDef>();
        if (fieldTag.hasAttribute("trueText")) {
            enumDefList.add(new EnumDef(Boolean.valueOf(true), fieldTag.getAttribute("trueText")));
        }
        if (fieldTag.hasAttribute("falseText")) {
            enumDefList.add(new EnumDef(Boolean.valueOf(false), fieldTag.getAttribute("falseText")));
        }
        fieldDef.setEnums(enumDefList.toArray(new EnumDef[enumDefList.size()]));
    }

    @Override
    protected EnumModelFieldDef createModelFieldDef(ModelDefSet set, Element fieldTag) {
        return new EnumModelFieldDef();
    }
}
