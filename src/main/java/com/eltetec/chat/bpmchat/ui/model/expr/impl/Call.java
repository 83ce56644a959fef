/*
 * Runs a named function taken from a fixed registry, passing it a list of argument expressions.
 * The static block fills the registry once with six functions keyed by name. The constructor looks
 * up the name and keeps the matching Function instance, so every Call with the same name shares
 * one instance. The declared type and the evaluation are both handed to that Function, which
 * receives the argument expressions unevaluated.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Concat;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Empty;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Format;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Function;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.GetModelProperty;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Null;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.function.Sum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Call implements Expression, Serializable{
	/**
	 * Shared by all Call instances; entries are added only in the static block below, before any
	 * constructor can run.
	 */
	private static Map<String, Function> functions = new HashMap<String, Function>();
	
	static{
		functions.put("getModelProperty", new GetModelProperty());
		functions.put("sum", new Sum());
		functions.put("concat", new Concat());
		functions.put("isEmpty", new Empty());
		functions.put("isNull", new Null());
		functions.put("format", new Format());
	}
	
	private Function function;
	private Expression[] args;
	
	public Call(String functionId, Expression[] args){
		Function fun = functions.get(functionId);
		// An unknown name fails at construction, not at evaluation, so a built Call always holds a
		// registered function.
		if(fun == null){
			throw new IllegalArgumentException("Invalid function <" + functionId + ">");
		}
		// A null argument list becomes an empty array, so the function gets a zero-length array
		// instead of null.
		Expression[] expressions = (args != null) ? args : new Expression[]{};
		
		this.function = fun;
		this.args = expressions;
	}

	@Override
	public DataType getDataType() {
		return this.function.getDataType();
	}

	@Override
	public Object eval(Context context, Model model) {
		return function.call(context, model, this.args);
	}

}
