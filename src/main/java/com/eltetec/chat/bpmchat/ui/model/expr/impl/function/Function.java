/*
 * Contract for expression functions: each declares its result type and gets its arguments as
 * unevaluated expressions, which it evaluates itself against the given context and model.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

public interface Function {
	public DataType getDataType();
	public Object call(Context context, Model model, Expression[] args);
}
