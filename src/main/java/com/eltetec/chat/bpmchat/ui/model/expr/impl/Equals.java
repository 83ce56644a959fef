/*
 * Tests two sub-expressions for equality by evaluating both and comparing the results with
 * compareTo. The result is true only when both results are non-null and Comparable and compareTo
 * returns 0, so 5 against 5 is true.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Equals implements Expression, Serializable {

	private Expression value1;
	private Expression value2;
	
	public Equals(Expression value1, Expression value2){
		this.value1 = value1;
		this.value2 = value2;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object eval(Context context, Model model) {
		Boolean b = false;
		Object v1 = value1.eval(context, model);
		Object v2 = value2.eval(context, model);
		if(v1 != null && v2 != null){
			// compareTo is called on v1 with v2 as its argument, so the two values need types that
			// v1's compareTo accepts; for example, Integer against Double makes the cast inside
			// Integer.compareTo throw ClassCastException.
			if(v1 instanceof Comparable && v2 instanceof Comparable){
				int i = ((Comparable)v1).compareTo(v2);
				b = (i == 0) ? true : false;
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
