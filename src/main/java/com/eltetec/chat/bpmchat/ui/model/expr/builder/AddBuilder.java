/*
 * Builds an Add node from any number of child expressions, using a private marker on the context
 * stack to find where its operands begin.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.Add;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class AddBuilder implements ExpressionBuilder {
  /**
   * A unique object that no child can push, so it bounds this element's operands even when Add
   * elements nest.
   */
  private static final Object MARK = new Object();

  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    epContext.push(MARK);
    return true;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {
    List<Expression> exprs = new ArrayList<Expression>();
    // Pops until the first non-Expression, which consumes MARK as well. Operands come off in
    // reverse, so children 1, 2, 3 pop as 3, 2, 1, and the reverse below restores 1, 2, 3.
    Object obj = epContext.pop();
    while (obj instanceof Expression) {
      exprs.add((Expression) obj);
      obj = epContext.pop();
    }
    Collections.reverse(exprs);
    Expression expr = new Add(exprs.toArray(new Expression[exprs.size()]));
    epContext.push(expr);
  }
}
