/*
 * Contract for functions used in expressions: getDataType declares the result type, and call
 * evaluates the argument expressions against a context and model.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

public interface Function {

    DataType getDataType();
    /**
     * 计算该函数
     * @return 求值后的结果
     */
    Object call(Context context,Model model, Expression[] args);

}
