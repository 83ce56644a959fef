/*
 * Boolean function that reports whether its first argument evaluates to null or to a zero-length
 * string.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Empty implements Function, Serializable {

	@Override
	public DataType getDataType() {
		return DataType.Boolean;
	}

	/**
	 * The value must be a String or null, or the cast fails. Arguments after the first are
	 * ignored, and an empty argument array fails on the index.
	 */
	@Override
	public Object call(Context context, Model model, Expression[] args) {
		String v = (String) args[0].eval(context, model);
		return TextUtils.isEmpty(v);
	}

}
