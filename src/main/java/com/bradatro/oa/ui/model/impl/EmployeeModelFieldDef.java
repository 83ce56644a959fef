/*
 * Definition of an employee field that is entered, not computed: isCalculate is false,
 * calculateValue throws, and the starting value comes from an optional Variable.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

/**
 * 雇员字段
 */
public class EmployeeModelFieldDef extends AbstractModelFieldDef implements Serializable {

    private Variable initialValue;

    public EmployeeModelFieldDef() {
    }

    public EmployeeModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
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
        // Null when no Variable was set; the model argument is not used.
        return initialValue==null?null:initialValue.getValue(context);
    }

    @Override
    public FieldValidateError validate(Object o) {
        // Returning null reports no error, so every value, including null, passes.
        return null;
    }

}
