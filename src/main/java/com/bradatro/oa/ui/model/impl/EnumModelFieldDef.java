/*
 * Definition of a field with a fixed set of choices held as an EnumDef array, plus an optional
 * initial value from a Variable; like the other input fields it is not calculated.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

public class EnumModelFieldDef extends AbstractModelFieldDef implements Serializable {
    /**
     * Stored and returned as the same array reference by both accessors, and null until setEnums
     * is called.
     */
    private EnumDef[] enums;
    private Variable initialValue;

    public EnumModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
    }

    public EnumModelFieldDef() {
    }


    public EnumDef[] getEnums() {
        return enums;
    }

    public void setEnums(EnumDef[] enums) {
        this.enums = enums;
    }

    public void setInitialValue(Variable initvalue) {
        initialValue = initvalue;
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
        return initialValue==null?null:initialValue.getValue(context);
    }

    @Override
    public FieldValidateError validate(Object o) {
        // Null means no error, so any value passes.
        return null;
    }

}
