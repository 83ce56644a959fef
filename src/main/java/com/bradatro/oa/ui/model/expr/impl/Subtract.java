/*
 * Numeric difference of two operand expressions. The constructor checks the operands' declared
 * types up front and accepts only Number or Any, so a mistyped tree fails while it is built. At
 * evaluation, any value that is not a Number is read as 0.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class Subtract implements Expression, Serializable
{
    private Expression value1;
    private Expression value2;

    public Subtract(Expression value1, Expression value2) {
        if (value1 == null) {
            throw new IllegalArgumentException("value1 is null");
        }
        if (value2 == null) {
            throw new IllegalArgumentException("value2 is null");
        }
        // Any is accepted because its value is only known at evaluation, where the Number checks
        // below handle it.
        if (value1.getDataType() != DataType.Number && value1.getDataType() != DataType.Any) {
            throw new IllegalArgumentException("value1 is not a number");
        }
        if (value2.getDataType() != DataType.Number && value2.getDataType() != DataType.Any) {
            throw new IllegalArgumentException("value2 is not a number");
        }
        this.value1 = value1;
        this.value2 = value2;
    }

    public DataType getDataType() {
        return DataType.Number;
    }

    public Object eval(Context context, Model model) {
        Object v1 = value1.eval(context, model);
        Object v2 = value2.eval(context, model);
        // Values that are not Numbers, null included, count as 0: for example, 7 minus null gives
        // 7.0.
        double n1 = 0;
        if (v1 instanceof Number) {
            n1 = ((Number)v1).doubleValue();
        }
        double n2 = 0;
        if (v2 instanceof Number) {
            n2 = ((Number)v2).doubleValue();
        }
        // The result is always a Double through autoboxing, even for whole-number inputs: 5 and 2
        // give 3.0.
        return n1-n2;
    }
}
