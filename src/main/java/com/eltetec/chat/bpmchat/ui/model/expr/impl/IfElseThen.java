/*
 * Picks one of two sub-expressions by evaluating a condition first; only the chosen branch is
 * evaluated.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;

public class IfElseThen implements Expression,Serializable{

	private Expression ifExpr;
	private Expression thenExpr;
	private Expression elseExpr;
	
	public IfElseThen(Expression ifExpr, Expression thenExpr, Expression elseExpr){
		this.ifExpr = ifExpr;
		this.thenExpr = thenExpr;
		this.elseExpr = elseExpr;
	}
	
	@Override
	public DataType getDataType() {
		// The declared type comes from the then branch alone, so an else branch of another type
		// does not show in this value.
		return this.thenExpr.getDataType();
	}

	@Override
	public Object eval(Context context, Model model) {
		boolean v = false;
		Object test = this.ifExpr.eval(context, model);
		// A condition that yields null or a non-Boolean counts as false and selects the else
		// branch.
		if(test instanceof Boolean){
			v = ((Boolean)test).booleanValue();
		}
		
		return v ? this.thenExpr.eval(context, model) : this.elseExpr.eval(context, model);
	}

}
