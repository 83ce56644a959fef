/*
 * Its start skips the element's children and neither method touches the context stack, so the
 * element adds no expression.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;

import org.w3c.dom.Element;

public class DateConstantBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    return false;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {}
}
