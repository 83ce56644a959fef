/*
 * Adds up two or more sub-expressions as numbers, and is evaluated against an Android context and
 * a model. The constructor checks every operand up front. After that, eval can rely on a non-null
 * array of at least two non-null operands, each typed Number or Any. Evaluation adds each
 * operand's result as a double and returns that total.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Add implements Expression,Serializable{

	private Expression[] values;
	
	public Add(Expression value1, Expression value2){
		this(new Expression[]{value1, value2});
	}
	
	public Add(Expression[] values){
		if(values == null){
			throw new IllegalArgumentException("values is null");
		}
		
		// Two operands are the minimum accepted; an array of length 0 or 1 is rejected here.
		if(values.length < 2){
			throw new IllegalArgumentException("values must more than 2");
		}
		for(Expression expr : values){
			if(expr == null){
				throw new IllegalArgumentException("value is null");
			}
		
			// Any is accepted because such an operand's real value type is only known when it is
			// evaluated.
			if(expr.getDataType() != DataType.Number && expr.getDataType() != DataType.Any){
				throw new IllegalArgumentException("values must a number or a any type");
			}
		}
		
		this.values = values;
	}
	
	@Override
	public DataType getDataType() {
		return DataType.Number;
	}

	@Override
	public Object eval(Context context, Model model) {
		double d = 0;
		for(int i=0; i<values.length; i++){
			Expression value = values[i];
			Object v = value.eval(context, model);
			// Results that are null or not a Number add nothing, so operands yielding 3, null and
			// "x" give 3.0.
			if(v != null && v instanceof Number){
				d += ((Number)v).doubleValue();
			}
		}
		return d;
	}

}
