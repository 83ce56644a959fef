/*
 * Turns a number element's value attribute into a Number constant pushed straight onto the stack.
 * Start returns false, so any children are ignored, and end has nothing to do.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.Constant;

import org.w3c.dom.Element;

public class NumberConstantBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    // Parsed as a double, so "5" becomes 5.0. Text that is not a number makes Double.valueOf throw
    // NumberFormatException.
    double value = Double.valueOf(elem.getAttribute("value"));
    Expression expr = new Constant(value, DataType.Number);
    epContext.push(expr);
    return false;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {}
}
