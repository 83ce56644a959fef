/*
 * True when both operands evaluate to non-null Comparables and the first compares below or equal
 * to the second. Every other case gives false.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class LessThanEquals implements Expression, Serializable
{
    private Expression value1;
    private Expression value2;

    public LessThanEquals(Expression value1, Expression value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public DataType getDataType() {
        return DataType.Boolean;
    }

    public Object eval(Context context, Model model) {
        Object v1 = value1.eval(context, model);
        Object v2 = value2.eval(context, model);
        Boolean result = false;
        if (v1 != null && v2 != null) {
            if (v1 instanceof Comparable && v2 instanceof Comparable) {
                int i = ((Comparable)v1).compareTo(v2);
                // For example, 5.0 against 5.0 gives 0 and so true, while 6.0 against 5.0 gives a
                // positive result and so false.
                result = i <= 0;
            }
        }
        return result;
    }
}
