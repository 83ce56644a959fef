/*
 * Variable that holds a data type and value fixed at construction and returns that same value for
 * every context, for example as a field's initial value.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

public class ConstantVariable implements Variable,Serializable {
    private DataType dataType;
    private Object value;

    public ConstantVariable(DataType dataType, Object value) {
        this.dataType = dataType;
        this.value = value;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public Object getValue(Context context) {
        return value;
    }
}
