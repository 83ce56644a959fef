/*
 * Turns one field-definition XML element into a typed field definition object, leaving the
 * concrete steps to subclasses. The parse method runs a fixed order: createModelFieldDef builds an
 * empty definition, parseAttributes fills it from the element's attributes, and then
 * parseChildElement is called once per child element in document order. Because of this order,
 * child handling can rely on values the attributes have already set. Shared helpers turn value
 * elements (boolean, date, number, string, variable) into Variables, either singly or as a list,
 * and hand an element's first child to the expression parser.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParser;
import com.eltetec.chat.bpmchat.ui.model.impl.ConstantVariable;
import com.eltetec.chat.bpmchat.ui.model.impl.sysvar.SysVariables;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.DomUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 所有字段定义解析类基类
 */
public abstract class ModelFieldDefParser<T extends ModelFieldDef> {

	public T parse(ModelDefSet set, Element element) {
		T m = createModelFieldDef(set, element);
		parseAttributes(m,set, element);
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Only element children reach subclasses; text, whitespace and comment nodes between
			// tags are skipped.
			if (n instanceof Element) {
				Element childElement = (Element) n;
				// The same definition m is passed to every call, so a later child sees whatever
				// earlier children have set on it.
				parseChildElement(m,set, element, childElement);
			}
		}
		return m;
	}

	protected abstract T createModelFieldDef(ModelDefSet set, Element element);

	protected abstract void parseAttributes(T fieldDef, ModelDefSet set,
			Element element);

	protected abstract void parseChildElement(T fieldDef, ModelDefSet set,
			Element parent, Element child);

	/**
	 * 解析表达式
	 */
	protected Expression parseExpression(Element element) {
		List<Element> list = DomUtils.getChildElements(element);
		// Only the first child element is parsed as the expression and any further children are
		// ignored; an element with no child elements yields null.
		return list.size() == 0 ? null : ExpressionParser.parse(list.get(0));
	}

	protected Variable parseInitialValue(Element element) {
		Variable variable = null;
		Element valueElement = DomUtils.findChildElementByTagName(element,
				"boolean", "date", "number", "string", "variable");
		// When no value child matches, null is returned, and the subclasses store that null as the
		// initial value.
		if (valueElement != null) {
			if ("variable".equals(valueElement.getTagName())) {
				// A variable tag is looked up by name through SysVariables rather than being
				// turned into a constant.
				variable = SysVariables.get(valueElement.getAttribute("value"));
			} else if ("boolean".equals(valueElement.getTagName())) {
				// Boolean.valueOf yields true only for "true" in any letter case; anything else,
				// including a missing attribute, gives false.
				variable = new ConstantVariable(DataType.Boolean,
						Boolean.valueOf(valueElement.getAttribute("value")));
			} else if ("string".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.String,
						valueElement.getAttribute("value"));
			} else if ("number".equals(valueElement.getTagName())) {
				// Double.valueOf throws NumberFormatException for a missing or non-numeric value,
				// and that exception propagates out of parse.
				variable = new ConstantVariable(DataType.Number,
						Double.valueOf(valueElement.getAttribute("value")));
			} else if ("date".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.Date,
						DateUtil.parse(valueElement.getAttribute("value")));
			}
		}
		return variable;
	}

	protected List<Variable> parseInitialValues(Element element) {

		// The result is never null: with no matching children the list is empty, each matching
		// child adds one entry, and duplicate values are kept.
		List<Variable> l = new ArrayList<Variable>();
		List<Element> vaList = DomUtils.findChildElementsByTagName(element,
				"boolean", "date", "number", "string", "variable");
		Variable variable = null;
		for (Element valueElement : vaList) {
			if (valueElement == null) {
				continue;
			}
			if ("variable".equals(valueElement.getTagName())) {
				// The SysVariables result is added as it is, so callers check entries for null, as
				// QuerySqlFieldDefParser does.
				variable = SysVariables.get(valueElement.getAttribute("value"));
				l.add(variable);
			} else if ("boolean".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.Boolean,
						Boolean.valueOf(valueElement.getAttribute("value")));
				l.add(variable);
			} else if ("string".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.String,
						valueElement.getAttribute("value"));
				l.add(variable);
			} else if ("number".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.Number,
						Double.valueOf(valueElement.getAttribute("value")));
				l.add(variable);
			} else if ("date".equals(valueElement.getTagName())) {
				variable = new ConstantVariable(DataType.Date,
						DateUtil.parse(valueElement.getAttribute("value")));
				l.add(variable);
			}
		}

		return l;
	}
}
