/*
 * Builds a Subtract from two child expressions, with the first child as the value subtracted from.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.Subtract;

import org.w3c.dom.Element;

public class SubtractBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        return true;
    }

    public void end(ExpressionParserContext context, Element element) {
        // Operands come off top-first, so children a, b give Subtract(a, b), which evaluates to a
        // - b. Subtract's constructor rejects operands whose type is neither Number nor Any.
        Expression expr2 = (Expression)context.pop();
        Expression expr1 = (Expression)context.pop();
        context.push(new Subtract(expr1, expr2));
    }
}
