/*
 * Callbacks the parser runs when it enters and leaves an element; the result of start decides
 * whether the element's children are walked.
 */
package com.bradatro.oa.ui.model.expr;

import org.w3c.dom.Element;

public interface ExpressionBuilder {
    boolean start(ExpressionParserContext context, Element element);
    void end(ExpressionParserContext context, Element element);
}
