/*
 * Chooses between two branches by evaluating a condition; only the chosen branch is evaluated.
 */
package com.bradatro.oa.ui.model.expr.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

public class IfElseThen implements Expression, Serializable
{
    private Expression ifExpr;
    private Expression thenExpr;
    private Expression elseExpr;

    public IfElseThen(Expression ifExpr, Expression thenExpr, Expression elseExpr) {
        this.ifExpr = ifExpr;
        this.thenExpr = thenExpr;
        this.elseExpr = elseExpr;
    }

    public DataType getDataType() {
        // Reports the then branch's type alone; the else branch's type is never consulted.
        return this.thenExpr.getDataType();
    }

    public Object eval(Context context, Model model) {
        Object s = this.ifExpr.eval(context, model);
        // Any value other than a Boolean, including null or a String such as "true", counts as
        // false and selects the else branch.
        Boolean b = s instanceof Boolean ? (Boolean)s : false;
        if (b) {
            return this.thenExpr.eval(context, model);
        }
        else {
            return this.elseExpr.eval(context, model);
        }
    }
}
