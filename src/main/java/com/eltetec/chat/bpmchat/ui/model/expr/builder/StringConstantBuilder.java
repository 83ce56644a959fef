/*
 * Pushes the element's value attribute as a String constant during start. Returning false skips
 * any children, and end does nothing.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.Constant;

import org.w3c.dom.Element;

public class StringConstantBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    // The attribute text is stored as is, without trimming or conversion.
    Expression expr = new Constant(elem.getAttribute("value"), DataType.String);
    epContext.push(expr);
    return false;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {}
}
