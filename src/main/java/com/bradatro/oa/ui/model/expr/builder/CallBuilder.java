/*
 * Builds a Call from a call element. The function attribute names the function and the child
 * elements become its arguments, in document order.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class CallBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        // function is first so got popped last.
        context.push(element.getAttribute("function"));
        return true;
    }

    public void end(ExpressionParserContext context, Element element) {
        // Pop arguments of stack
        Object o = context.pop();
        List<Expression> args = new ArrayList<>();

        // The function name pushed in start is a String, not an Expression, so it stops this loop.
        // With children x, y the pops give y, x, which the reverse turns back into x, y.
        while (o instanceof Expression) {
            args.add((Expression)o);
            o = context.pop();
        }
        Collections.reverse(args);

        String id = (String)o;

        // Call throws IllegalArgumentException here if it does not know the name.
        context.push(new Call(id, args.toArray(new Expression[args.size()])));
    }
}
