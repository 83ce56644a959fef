/*
 * Tests whether the first sub-expression's result sorts after the second's, using compareTo on the
 * evaluated values. For example, 7 and 3 give a positive compareTo, so the result is true; 3 and 3
 * give false.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class MoreThan implements Expression, Serializable {
	private Expression value1;
	private Expression value2;
	
	public MoreThan(Expression value1, Expression value2){
		this.value1 = value1;
		this.value2 = value2;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object eval(Context context, Model model) {
		Boolean b = false;
		Object v1 = value1.eval(context, model);
		Object v2 = value2.eval(context, model);
		// Null or non-Comparable results make this false, so null against 3 is false here and also
		// false in LessThan.
		if(v1 != null && v2 != null){
			if(v1 instanceof Comparable && v2 instanceof Comparable){
				int i = ((Comparable)v1).compareTo(v2);
				b = (i > 0) ? true : false;
			} else {
				b = false;
			}
		} else {
			b = false; //两个都是null 还是有一个是null 缺省都是返回 fasle
		}
		return b;
	}
	
	@Override
	public DataType getDataType() {
		return DataType.Boolean;
	}

}
