/*
 * Boolean function that is true exactly when its first argument evaluates to null; unlike Empty,
 * an empty String gives false.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class Null implements Function,Serializable {
    @Override
    public DataType getDataType() {
        return DataType.Boolean;
    }

    @Override
    public Object call(Context context,Model model, Expression[] args) {
        return args[0].eval(context,model)==null;
    }
}
