/*
 * Handles an element without producing anything. start returns false, so the children are not
 * walked, and neither method touches the stack.
 */
package com.bradatro.oa.ui.model.expr.builder;

import com.bradatro.oa.ui.model.expr.ExpressionBuilder;
import com.bradatro.oa.ui.model.expr.ExpressionParserContext;

import org.w3c.dom.Element;

public class DateConstantBuilder implements ExpressionBuilder
{
    public boolean start(ExpressionParserContext context, Element element) {
        return false;
    }

    public void end(ExpressionParserContext context, Element element) {
    }
}
