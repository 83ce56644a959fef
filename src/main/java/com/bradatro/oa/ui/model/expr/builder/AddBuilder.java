/*
 * Builds an Add from every child expression of an add element, however many children there are.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.Add;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class AddBuilder implements ExpressionBuilder
{
    /**
     * Sentinel pushed on entry. It is not an Expression, so it marks where this element's operands
     * begin on the shared stack.
     */
    private static final Object MARK = new Object();

    public boolean start(ExpressionParserContext context, Element element) {
        context.push(MARK);
        return true;
    }

    public void end(ExpressionParserContext context, Element element) {
        List<Expression> expressions = new ArrayList<Expression>();

        // Pops until the first non-Expression, which is this element's MARK; the MARK is consumed
        // and dropped.
        Object o = context.pop();
        while (o instanceof Expression) {
            expressions.add((Expression)o);
            o = context.pop();
        }
        // Children come off last-first: for children a, b, c the list is c, b, a, and the reverse
        // restores a, b, c.
        Collections.reverse(expressions);

        context.push(new Add(expressions.toArray(new Expression[expressions.size()])));
    }
}
