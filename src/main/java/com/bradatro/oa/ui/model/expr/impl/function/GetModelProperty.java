/*
 * Reads one property from the model, using the String value of its single argument as the property
 * name; the result type is Any because it depends on the property.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class GetModelProperty implements Function,Serializable {
    @Override
    public DataType getDataType() {
        return DataType.Any;
    }

    @Override
    public Object call(Context context,Model model, Expression[] args) {
        checkArgs(args);
        return model.getProperty((String) args[0].eval(context,model));
    }

    private void checkArgs(Expression[] args) {
        // Any count other than exactly one throws IllegalArgumentException before anything is
        // evaluated.
        if (args.length!= 1) throw new IllegalArgumentException("two expression needed");
    }
}
