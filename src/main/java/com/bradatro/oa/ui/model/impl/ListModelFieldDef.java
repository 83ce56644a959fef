/*
 * Definition of a field whose value is a list of sub-models, each described by itemModelDef.
 * Instead of taking a starting value from a Variable, getInitialValue builds a new ModelList.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelList;

public class ListModelFieldDef extends AbstractModelFieldDef {
    private ModelDef itemModelDef;

    public ListModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
    }

    public ListModelFieldDef() {
    }

    public ModelDef getItemModelDef() {
        return itemModelDef;
    }

    public void setItemModelDef(ModelDef itemModelDef) {
        this.itemModelDef = itemModelDef;
    }

    @Override
    public boolean isCalculate() {
        return false;
    }

    @Override
    public Object calculateValue(Context context, Model model) {
        throw new UnsupportedOperationException("not a calculate field");
    }

    @Override
    public Object getInitialValue(Context context,Model model) {
        // A new ModelList is created on each call and linked to the item definition, the owning
        // model and this field; if itemModelDef was never set, null is passed.
        return new ModelList(itemModelDef,model,this);
    }

    @Override
    public FieldValidateError validate(Object o) {
        return null;
    }

}
