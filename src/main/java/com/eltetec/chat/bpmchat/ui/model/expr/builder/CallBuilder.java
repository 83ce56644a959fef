/*
 * Builds a Call node from the element's function attribute and its child expressions, using that
 * attribute string on the stack to mark where the arguments begin.
 */
package com.eltetec.chat.bpmchat.ui.model.expr.builder;

import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParserContext;
import com.eltetec.chat.bpmchat.ui.model.expr.impl.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class CallBuilder implements ExpressionBuilder {
  @Override
  public boolean start(ExpressionParserContext epContext, Element elem) {
    // getAttribute yields a String, which is not an Expression, so it stops the pop loop in end.
    String funcId = elem.getAttribute("function");
    epContext.push(funcId);
    return true;
  }

  @Override
  public void end(ExpressionParserContext epContext, Element elem) {
    Object obj = epContext.pop();
    List<Expression> exprs = new ArrayList<Expression>();
    while (obj instanceof Expression) {
      exprs.add((Expression) obj);
      obj = epContext.pop();
    }
    Collections.reverse(exprs);
    // The loop has just popped the function id, which is used here as the call name. With no child
    // arguments the array is empty.
    Expression expr = new Call((String) obj, exprs.toArray(new Expression[exprs.size()]));
    epContext.push(expr);
  }
}
