/*
 * Negates a sub-expression whose type the constructor checks to be Boolean or Any.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class Not implements Expression, Serializable{

	private Expression value;
	
	public Not(Expression value){
		if(value == null){
			throw new IllegalArgumentException("value is null");
		}
		if(value.getDataType() != DataType.Boolean && value.getDataType() != DataType.Any){
			throw new IllegalArgumentException("value should be a boolean type" + " or a any type");
		}
		this.value = value;
	}
	
	@Override
	public DataType getDataType() {
		return DataType.Boolean;
	}

	@Override
	public Object eval(Context context, Model model) {
		Object v = value.eval(context, model);
		// Null and non-Boolean results both give true, as if they were false before negation; an
		// Any-typed value yielding "yes" therefore returns true.
		return (v == null) ? true : (v instanceof Boolean) ? !((Boolean)v).booleanValue() : true;
	}

}
