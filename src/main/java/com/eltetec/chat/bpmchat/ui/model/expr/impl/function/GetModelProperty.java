/*
 * Looks up a property on the current model, using the single argument's evaluated value as the
 * property name. The result type is declared as Any.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class GetModelProperty implements Function, Serializable {

	@Override
	public DataType getDataType() {
		return DataType.Any;
	}

	/**
	 * checkArgs runs first, so a wrong argument count throws IllegalArgumentException before
	 * anything is evaluated. The argument must evaluate to a String.
	 */
	@Override
	public Object call(Context context, Model model, Expression[] args) {
		checkArgs(args);
		return model.getProperty((String) args[0].eval(context, model));
	}

	private void checkArgs(Expression[] args) {
		if (args.length != 1) {
			throw new IllegalArgumentException("two expression needed");
		}
	}
}
