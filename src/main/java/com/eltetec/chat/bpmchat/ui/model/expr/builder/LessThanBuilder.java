/*
 * Builds a LessThan node from two child expressions, keeping the first child as the left operand.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.LessThan;

import org.w3c.dom.Element;

public class LessThanBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    return true;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {
    // The second child is on top of the stack, so it is popped first; swapping these pops would
    // reverse the comparison.
    Expression expr2 = (Expression) epContext.pop();
    Expression expr1 = (Expression) epContext.pop();
    Expression expr = new LessThan(expr1, expr2);
    epContext.push(expr);
  }
}
