/*
 * Turns the first argument's value into display text. The formatter is chosen by the value's
 * runtime type, and its pattern comes from the second argument.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl.function;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.BooleanFormat;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Format implements Function, Serializable {

	@Override
	public DataType getDataType() {
		return DataType.String;
	}

	/**
	 * The pattern argument is evaluated only for Boolean, Number and Date values, so a null or
	 * other value needs just one argument. Null becomes "" and other types use toString. For a
	 * Number, 3.14159 with pattern "0.00" gives "3.14". A new formatter is built on every call.
	 */
	@Override
	public Object call(Context context, Model model, Expression[] args) {
		Object v = args[0].eval(context, model);
		String s = null;
		if ( v== null) {
			s = "";
		}else if (v instanceof Boolean) {
			BooleanFormat booleanFormat = new BooleanFormat((String)args[1].eval(context, model));
			s = booleanFormat.format(v);
		}else if (v instanceof Number) {
			DecimalFormat decimalFormat = new DecimalFormat((String)args[1].eval(context, model));
			s = decimalFormat.format(v);
		}else if (v instanceof Date) {
			SimpleDateFormat sdf = new SimpleDateFormat((String)args[1].eval(context, model));
			s =  sdf.format(v);
		}else{
			s = v.toString();
		}
		return s;
	}
}
