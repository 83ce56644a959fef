/*
 * Field definition whose value is computed from an expression rather than entered or initialised.
 * It reports itself as calculated, takes its data type from the expression, and evaluates the
 * expression against a model on demand.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

public class CalculateModelFieldDef extends AbstractModelFieldDef {
	/**
	 * Must be set before getDataType or calculateValue is called, since both dereference it
	 * directly.
	 */
	private Expression expression;

	public CalculateModelFieldDef() {
	}

	public CalculateModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	/**
	 * The expression's type replaces any data type passed to the constructor.
	 */
	@Override
	public DataType getDataType() {
		return expression.getDataType();
	}

	@Override
	public boolean isCalculate() {
		return true;
	}

	@Override
	public Object calculateValue(Context context, Model model) {
		return expression.eval(context, model);
	}

	/**
	 * Calculated fields have no initial value; isCalculate returning true marks calculateValue as
	 * the way to get a value.
	 */
	@Override
	public Object getInitialValue(Context context, Model model) {
		throw new UnsupportedOperationException("not support initial value for calculate field");
	}

	/**
	 * Computed values are not validated; null means no error.
	 */
	@Override
	public FieldValidateError validate(Object value) {
		return null;
	}
}
