/*
 * Pushes the string element's value attribute as a String-typed constant. start returns false, so
 * child elements are ignored.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;
import com.bradatro.oa.ui.model.expr.impl.Constant;

import org.w3c.dom.Element;

public class StringConstantBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        String value = element.getAttribute("value");
        context.push(new Constant(value, DataType.String));
        return false;
    }

    /**
     * There is nothing to finish, since the constant was already pushed in start.
     */
    public void end(ExpressionParserContext context, Element element) {
    }
}
