/*
 * Boolean function that is true exactly when its first argument evaluates to null.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Null implements Function, Serializable {

	@Override
	public DataType getDataType() {
		return DataType.Boolean;
	}

	/**
	 * Only the first argument is evaluated, and an empty argument array fails on the index. An
	 * empty string counts as not null.
	 */
	@Override
	public Object call(Context context, Model model, Expression[] args) {
		return args[0].eval(context, model) == null;
	}

}
