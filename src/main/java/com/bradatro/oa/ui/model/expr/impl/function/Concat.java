/*
 * Evaluates each argument expression in order against the same context and model and joins their
 * toString forms into one String; an empty argument array gives "".
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class Concat implements Function,Serializable {
    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object call(Context context, Model model, Expression[] args) {
        StringBuffer sb = new StringBuffer();
        for (Expression expr : args) {
            Object v = expr.eval(context,model);
            // Null results are skipped rather than appended as "null", so arguments evaluating to
            // "a", null and 3 give "a3".
            if (v!=null) {
                sb.append(v.toString());
            }
        }
        return sb.toString();
    }
}
