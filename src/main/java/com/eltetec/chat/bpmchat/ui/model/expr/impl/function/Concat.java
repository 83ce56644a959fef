/*
 * Joins the string forms of every argument's evaluated value into one String-typed result.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Concat implements Function, Serializable {
	@Override
	public DataType getDataType() {
		return DataType.String;
	}

	/**
	 * Arguments are evaluated left to right and null results are skipped, so ("a", null, 3) gives
	 * "a3". With no arguments the result is the empty string.
	 */
	@Override
	public Object call(Context context, Model model, Expression[] args) {
		StringBuffer sb = new StringBuffer();
		for (Expression expr : args) {
			Object v = expr.eval(context, model);
			if (v != null) {
				sb.append(v.toString());
			}
		}
		return sb.toString();
	}
}
