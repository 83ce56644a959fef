/*
 * Parser callbacks run around each XML element; start returns whether the child elements are
 * visited before end.
 */
package com.eltetec.chat.bpmchat.ui.model.expr;

import org.w3c.dom.Element;

public interface ExpressionBuilder {
  public boolean start(ExpressionParserContext epContext, Element elem);

  public void end(ExpressionParserContext epContext, Element elem);
}
