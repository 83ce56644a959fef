/*
 * Exposes a Variable as an expression. Its type comes from the variable, and its value is read
 * from the variable through the Android context; the model passed to eval is not used.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class SystemVariable implements Expression,Serializable{

	private Variable variable;
	
	/**
	 * Rejecting null here lets getDataType and eval use the variable without further checks.
	 */
	public SystemVariable(Variable variable){
		if(variable == null){
			throw new IllegalArgumentException("variable is null");
		}
		
		this.variable = variable;
	}
	
	@Override
	public DataType getDataType() {
		return this.variable.getDataType();
	}

	@Override
	public Object eval(Context context, Model model) {
		return variable.getValue(context);
	}

}
