/*
 * Builds a detail field definition whose value is a list of models. Its item model is named by an
 * id attribute and is resolved later, once every model in the set has been registered.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefReference;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.impl.ListModelFieldDef;

import org.w3c.dom.Element;

/**
 * Parse ListModelFieldDef
 */
public class ListModelFieldDefParser extends ModelFieldDefParser<ListModelFieldDef> {
    /**
     * List fields read no child elements.
     */
    @Override
    protected void parseChildElement(ListModelFieldDef fieldDef, ModelDefSet set, Element parent, Element child) {

    }

    @Override
    protected void parseAttributes(final ListModelFieldDef fieldDef, final ModelDefSet set, Element element) {
        fieldDef.setDataType(DataType.ModelList);
        fieldDef.setId(element.getAttribute("id"));
        fieldDef.setName(element.getAttribute("name"));
        if(element.hasAttribute("nullable"))
            fieldDef.setNullable(Boolean.valueOf(element.getAttribute("nullable")));
        else
            fieldDef.setNullable(true);

        // The item model may be declared after this field in the document, so the lookup is
        // deferred. The reference is queued on the set, and bind runs when ModelDefParser calls
        // bindReferences after all models are stored.
        final String itemModelDefId = element.getAttribute("itemModelDefId");
        set.addModelDefReference(new ModelDefReference() {
            @Override
            public void bind() {
                fieldDef.setItemModelDef(set.get(itemModelDefId));
            }
        });
    }

    @Override
    protected ListModelFieldDef createModelFieldDef(ModelDefSet set, Element element) {
        return new ListModelFieldDef();
    }
}
