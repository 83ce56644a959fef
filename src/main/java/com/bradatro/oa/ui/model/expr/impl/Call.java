/*
 * An expression that applies a named function from a fixed registry to a list of argument
 * expressions. The name is looked up once in the constructor, so an unknown name fails while the
 * tree is built rather than when it is evaluated. Evaluation hands the argument expressions,
 * unevaluated, to the function.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.impl.function.Concat;
import com.bradatro.oa.ui.model.expr.impl.function.Empty;
import com.bradatro.oa.ui.model.expr.impl.function.Format;
import com.bradatro.oa.ui.model.expr.impl.function.Function;
import com.bradatro.oa.ui.model.expr.impl.function.GetModelProperty;
import com.bradatro.oa.ui.model.expr.impl.function.Null;
import com.bradatro.oa.ui.model.expr.impl.function.Sum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Call implements Expression, Serializable
{
    /**
     * The function names that a call element's function attribute may use, each mapped to one
     * shared instance.
     */
    private static Map<String, Function> functions = new HashMap<>();

    static {
        functions.put("getModelProperty", new GetModelProperty());
        functions.put("sum", new Sum());
        functions.put("concat", new Concat());
        functions.put("isEmpty", new Empty());
        functions.put("isNull", new Null());
        functions.put("format", new Format());
    }

    private Function function;
    private Expression[] args;
    public Call(String id, Expression[] args) {
        Function function = functions.get(id);
        if (function == null) {
            throw new IllegalArgumentException("Invalid function <" + id + ">");
        }
        // A null argument array becomes an empty one, so the function always receives a non-null
        // array.
        args = args == null ? new Expression[]{} : args;
        this.function = function;
        this.args = args;
    }

    public DataType getDataType() {
        // The result type is whatever the function declares, whatever the argument types are.
        return this.function.getDataType();
    }

    public Object eval(Context context, Model model) {
        // The function receives the argument expressions themselves, not their values.
        return this.function.call(context, model, args);
    }
}
