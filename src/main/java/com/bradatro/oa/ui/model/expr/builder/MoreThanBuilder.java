/*
 * Builds a MoreThan from the element's two child expressions, with the first child as the left
 * operand.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.MoreThan;

import org.w3c.dom.Element;

public class MoreThanBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        return true;
    }

    public void end(ExpressionParserContext context, Element element) {
        // The second child is on top, so it is popped first. Children a, b yield MoreThan(a, b),
        // which is true when a compares above b.
        Expression expr2 = (Expression)context.pop();
        Expression expr1 = (Expression)context.pop();
        context.push(new MoreThan(expr1, expr2));
    }
}
