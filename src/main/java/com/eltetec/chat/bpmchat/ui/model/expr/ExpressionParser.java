/*
 * Turns an XML element tree into an Expression tree by a depth-first walk. Each element's tag
 * picks a builder from a static table; the builder's start runs, its child elements are visited if
 * start allows it, and then its end runs. Builders communicate only through a shared
 * ExpressionParserContext stack: they push markers, constants and finished subexpressions, and
 * each end pops its operands and pushes one combined node. The result is the context's root once
 * the walk finishes.
 */
package com.eltetec.chat.bpmchat.ui.model.expr;

import com.eltetec.chat.bpmchat.ui.model.expr.builder.AddBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.CallBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.IfThenElseBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.LessThanBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.MoreThanBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.NumberConstantBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.StringConstantBuilder;
import com.eltetec.chat.bpmchat.ui.model.expr.builder.SubtractBuilder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionParser {
  /**
   * Shared by all parses and filled once at class load. For an unlisted tag, get returns null and
   * the start call throws NullPointerException.
   */
  private static Map<String, ExpressionBuilder> builders = new HashMap<String, ExpressionBuilder>();

  static {
    builders.put("add", new AddBuilder());
    builders.put("subtract", new SubtractBuilder());
    builders.put("if-then-else", new IfThenElseBuilder());
    builders.put("call", new CallBuilder());
    builders.put("string", new StringConstantBuilder());
    builders.put("number", new NumberConstantBuilder());
    builders.put("more-than", new MoreThanBuilder());
    builders.put("less-than", new LessThanBuilder());
  }

  public static Expression parse(Element elem) {
    // Each call uses a fresh context, so separate parses never share stack contents.
    ExpressionParserContext context = new ExpressionParserContext();
    buildElement(context, elem);
    return context.getRoot();
  }

  public static Expression parse(Document doc) {
    ExpressionParserContext context = new ExpressionParserContext();
    Element elem = doc.getDocumentElement();
    buildElement(context, elem);
    return context.getRoot();
  }

  private static void buildElement(ExpressionParserContext context, Element elem) {
    ExpressionBuilder builder = builders.get(elem.getTagName());
    boolean translateChildren = builder.start(context, elem);
    if (translateChildren) {
      NodeList children = elem.getChildNodes();
      // Only Element children are built, so text and comment nodes are skipped. Children are
      // visited in document order, which the builders rely on when they pop operands in reverse.
      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        if (child instanceof Element) {
          Element childElem = (Element) child;
          buildElement(context, childElem);
        }
      }
    }
    builder.end(context, elem);
  }
}
