/*
 * Field definition whose value is neither stored nor initialised but computed on demand by
 * evaluating an Expression against the current model. isCalculate reports true, so callers should
 * use calculateValue rather than getInitialValue, which throws.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

public class CalculateModelFieldDef extends AbstractModelFieldDef {
    /**
     * Must be set through setExpression before getDataType or calculateValue is called, since both
     * dereference it.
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

    @Override
    public DataType getDataType() {
        // The constructor's dataType goes to the superclass, but this override reports the
        // expression's type instead.
        return expression.getDataType();
    }

    @Override
    public boolean isCalculate() {
        return true;
    }

    @Override
    public Object calculateValue(Context context, Model model) {
        return expression.eval(context,model);
    }

    @Override
    public Object getInitialValue(Context context, Model model) {
        throw new UnsupportedOperationException("not support initial value for calculate field");
    }

    @Override
    public FieldValidateError validate(Object o) {
        return null;
    }

}
