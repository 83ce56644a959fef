/*
 * A node in an expression tree, which reports its result type and evaluates against a context and
 * model.
 */
package com.bradatro.oa.ui.model.expr;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;

public interface Expression {
    DataType getDataType();
    Object eval(Context context, Model model);
}
