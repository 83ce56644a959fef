/*
 * Turns the first argument into display text and picks the formatter by the runtime type of its
 * value. For Boolean, Number and Date, the second argument is evaluated as the pattern string.
 * Null gives an empty string, and any other type falls back to toString.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.view.impl.itemdefs.parser.BooleanFormat;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Format implements Function,Serializable {
    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object call(Context context,Model model, Expression[] args) {
        // args[1] is evaluated only in the three formatted branches, so one argument is enough for
        // null and other values.
        Object v = args[0].eval(context,model);
        String s = null;
        if (v==null){
            s = "";
        } else if (v instanceof Boolean) {
            BooleanFormat booleanFormat = new BooleanFormat((String) args[1].eval(context, model));
            s = booleanFormat.format(v);
        } else if (v instanceof Number) {
            // With pattern "0.00", 3.14159 formats as "3.14".
            DecimalFormat decimalFormat = new DecimalFormat((String)args[1].eval(context, model));
            s = decimalFormat.format(v);
        } else if (v instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat((String)args[1].eval(context, model));
            s = sdf.format(v);
        } else {
            s = v.toString();
        }
        return s;
    }
}
