/*
 * Builds an IfElseThen from three child expressions. In document order they are the condition, the
 * then branch and the else branch.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.IfElseThen;

import org.w3c.dom.Element;

public class IfThenElseBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        return true;
    }

    public void end(ExpressionParserContext context, Element element) {
        // Pops run in the reverse of document order because the last child sits on top of the
        // stack. A value on top that is not an Expression makes the cast throw ClassCastException.
        Expression elseExpr = (Expression)context.pop();
        Expression thenExpr = (Expression)context.pop();
        Expression ifExpr = (Expression)context.pop();
        context.push(new IfElseThen(ifExpr, thenExpr, elseExpr));
    }
}
