/*
 * Builds an IfElseThen node from three child expressions, given in document order as condition,
 * then-branch and else-branch.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.IfElseThen;

import org.w3c.dom.Element;

public class IfThenElseBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    return true;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {
    // Pops in reverse document order, so the third child is taken first as the else branch and the
    // first child last as the condition.
    Expression elseExpr = (Expression) epContext.pop();
    Expression thenExpr = (Expression) epContext.pop();
    Expression ifExpr = (Expression) epContext.pop();
    Expression ret = new IfElseThen(ifExpr, thenExpr, elseExpr);
    epContext.push(ret);
  }
}
