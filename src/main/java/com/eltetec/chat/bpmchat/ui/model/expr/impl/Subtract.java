/*
 * Computes the difference of two numeric sub-expressions as a double. The constructor checks that
 * both operands are non-null and typed Number or Any. When evaluated, a result that is null or not
 * a Number counts as 0.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Subtract implements Expression,Serializable{

	private Expression value1;
	private Expression value2;
	
	public Subtract(Expression value1, Expression value2){
		if(value1 == null){
			throw new IllegalArgumentException("value1 is null");
		}
		if(value2 == null){
			throw new IllegalArgumentException("value2 is null");
		}
		// Any passes because an Any-typed operand's value type is only known when it is evaluated.
		if(value1.getDataType() != DataType.Number && value1.getDataType() != DataType.Any){
			throw new IllegalArgumentException("value1 is not a number");
		}
		if(value2.getDataType() != DataType.Number && value2.getDataType() != DataType.Any){
			throw new IllegalArgumentException("value2 is not a number");
		}
		
		this.value1 = value1;
		this.value2 = value2;
	}
	
	@Override
	public DataType getDataType() {
		return DataType.Number;
	}

	@Override
	public Object eval(Context context, Model model) {
		Object v1 = value1.eval(context, model);
		Object v2 = value2.eval(context, model);
		double n1 = 0, n2 = 0;
		
		// For example, 10 and null give 10.0 - 0 = 10.0, while "a" and 4 give 0 - 4.0 = -4.0.
		n1 = (v1 instanceof Number) ? ((Number)v1).doubleValue() : 0;
		n2 = (v2 instanceof Number) ? ((Number)v2).doubleValue() : 0;
		
		return n1 - n2;
	}

}
