/*
 * Turns a number element's value attribute into a Number-typed constant and pushes it straight
 * onto the stack; child elements are never walked.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.Constant;

import org.w3c.dom.Element;

public class NumberConstantBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        String sval = element.getAttribute("value");
        // Double.valueOf accepts text such as "2.5" or "1e3". It throws NumberFormatException for
        // text it cannot read, and that ends the parse.
        Number value = Double.valueOf(sval);
        context.push(new Constant(value, DataType.Number));
        return false;
    }

    public void end(ExpressionParserContext context, Element element) {
    }
}
