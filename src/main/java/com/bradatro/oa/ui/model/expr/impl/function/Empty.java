/*
 * Boolean function that is true when its first argument evaluates to null or to a zero-length
 * String.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class Empty implements Function,Serializable {

    @Override
    public DataType getDataType() {
        return DataType.Boolean;
    }

    @Override
    public Object call(Context context,Model model, Expression[] args) {
        // Only args[0] is read; a non-String result throws ClassCastException, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        String v = (String)args[0].eval(context,model);
        return TextUtils.isEmpty(v);
    }
}
