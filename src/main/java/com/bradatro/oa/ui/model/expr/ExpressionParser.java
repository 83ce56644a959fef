/*
 * Turns an XML element tree into an Expression tree by walking it depth-first. Each element's tag
 * name selects a builder. The builder's start runs before the element's child elements are walked
 * and its end runs after them. All builders share one stack held in the parser context: children
 * leave their finished expressions on it for the parent's end to collect. The expression left at
 * the end is returned through the context's getRoot.
 */
package com.bradatro.oa.ui.model.expr;

import com.bradatro.oa.ui.model.expr.builder.AddBuilder;
import com.bradatro.oa.ui.model.expr.builder.CallBuilder;
import com.bradatro.oa.ui.model.expr.builder.IfThenElseBuilder;
import com.bradatro.oa.ui.model.expr.builder.LessThanBuilder;
import com.bradatro.oa.ui.model.expr.builder.MoreThanBuilder;
import com.bradatro.oa.ui.model.expr.builder.NumberConstantBuilder;
import com.bradatro.oa.ui.model.expr.builder.StringConstantBuilder;
import com.bradatro.oa.ui.model.expr.builder.SubtractBuilder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionParser {
    /**
     * Maps tag names to builders. The static block fills it once and every parse call shares it;
     * the state of each parse lives in the context passed to the builder calls.
     */
    private static Map<String, ExpressionBuilder> builders = new HashMap<>();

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

    public static Expression parse(Element root) {
        ExpressionParserContext context = new ExpressionParserContext();
        buildElement(context, root);
        return context.getRoot();
    }

    /**
     * Same as parse(Element), starting from the document's root element.
     */
    public static Expression parse(Document document) {
        ExpressionParserContext context = new ExpressionParserContext();
        Element root = document.getDocumentElement();
        buildElement(context, root);
        return context.getRoot();
    }

    private static void buildElement(ExpressionParserContext context, Element element) {
        // A tag with no entry gives null here, and the call on the next line then throws
        // NullPointerException.
        ExpressionBuilder builder = builders.get(element.getTagName());
        // When start returns false, as the number and string builders do, the children are skipped
        // and their markup is never read.
        boolean descendElements = builder.start(context, element);
        if (descendElements) {
            NodeList nodes = element.getChildNodes();
            for (int i=0; i<nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Only element children are walked, so text, whitespace and comment nodes between
                // elements have no effect.
                if (node instanceof Element) {
                    Element childElement = (Element)node;
                    buildElement(context, childElement);
                }
            }
        }
        // end runs only after every child has pushed its result, so it can pop them off the shared
        // stack.
        builder.end(context, element);
    }
}
