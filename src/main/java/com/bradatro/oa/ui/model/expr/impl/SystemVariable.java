/*
 * Wraps a Variable as an expression whose type and value both come from that Variable.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class SystemVariable implements Expression, Serializable
{
    private Variable variable;

    public SystemVariable(Variable variable) {
        if (variable == null) {
            throw new IllegalArgumentException("variable is null");
        }
        this.variable = variable;
    }

    public DataType getDataType() {
        return this.variable.getDataType();
    }

    public Object eval(Context context, Model model) {
        // Only the Android context is passed on, so the value does not depend on the model
        // argument.
        return this.variable.getValue(context);
    }
}
