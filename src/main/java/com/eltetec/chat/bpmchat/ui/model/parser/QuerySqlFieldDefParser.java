/*
 * Builds an EnumModelFieldDef for a single- or multi-choice query field. A properties child
 * supplies the list of choices as value/text pairs, and an initial-value child selects among them
 * by value. Because children are handled in document order, initial-value only takes effect when a
 * properties child with at least one property comes before it.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.chat.bpmchat.ui.model.impl.ConstantVariable;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuerySqlFieldDefParser extends
		ModelFieldDefParser<EnumModelFieldDef> {

	@Override
	protected void parseChildElement(EnumModelFieldDef fieldDef,
			ModelDefSet set, Element parent, Element child) {
		// Each properties child replaces the whole choice array rather than adding to it.
		if ("properties".equals(child.getTagName())) {
			List<EnumDef> enumDefList = new ArrayList<EnumDef>();
			NodeList nodeList = child.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element e = (Element) node;
					// Only property elements become choices; other tags under properties are
					// skipped.
					if (e.getTagName().equals("property")) {
						enumDefList.add(new EnumDef(e.getAttribute("value"), e
								.getAttribute("text")));
					}
				}
			}
			fieldDef.setEnums(enumDefList.toArray(new EnumDef[enumDefList
					.size()]));
		}

		// 根据业务默认参数设置初始值
		if (fieldDef.getEnums() != null && fieldDef.getEnums().length > 0) {
			// This check runs for every child once choices exist, but only an initial-value child
			// does anything here.
			if ("initial-value".equals(child.getTagName())) {
				List<Variable> variableList = parseInitialValues(child);
				List<EnumDef> initEnumDefs = new ArrayList<EnumDef>();

				for (Variable variable : variableList) {
					if (variable != null
							&& variable instanceof ConstantVariable) {
						ConstantVariable cv = (ConstantVariable) variable;
						// Only string constants are matched; number, boolean and date constants
						// and non-constant variables are skipped.
						if (cv.getValue() != null
								&& cv.getValue() instanceof String) {
							String flag = (String) cv.getValue();
							for (EnumDef ed : fieldDef.getEnums()) {
								// Matching stops at the first EnumDef whose id equals the string,
								// so duplicate ids resolve to the earliest one; a string with no
								// match contributes nothing.
								if (ed.getId().equals(flag)) {
									initEnumDefs.add(ed);
									break;
								}
							}
						}
					}
				}
				if (initEnumDefs.size() != 0) {
					// Example: with choices A and B and initial strings "B" then "A", the list is
					// [B, A]. QuerySQL keeps only B, while MultiQuerySQL keeps the whole list. Any
					// other data type leaves the initial value unset.
					if (DataType.QuerySQL == fieldDef.getDataType()) {
						fieldDef.setInitialValue(new ConstantVariable(fieldDef
								.getDataType(), initEnumDefs.get(0)));
					} else if (DataType.MultiQuerySQL == fieldDef.getDataType()) {
						fieldDef.setInitialValue(new ConstantVariable(fieldDef
								.getDataType(), initEnumDefs));
					}
				}

			}
		}
	}

	@Override
	protected void parseAttributes(EnumModelFieldDef fieldDef,
			ModelDefSet set, Element element) {
		fieldDef.setId(element.getAttribute("id"));
		fieldDef.setName(element.getAttribute("name"));
		// If the type attribute is absent or matches neither name, the data type stays as the
		// EnumModelFieldDef constructor set it.
		String type = element.getAttribute("type");
		if (FieldType.QuerySQL.name().equals(type)) {
			fieldDef.setDataType(DataType.QuerySQL);
		} else if (FieldType.MultiQuerySQL.name().equals(type)) {
			fieldDef.setDataType(DataType.MultiQuerySQL);
		}

		if (element.hasAttribute("nullable")) {
			// Boolean.parseBoolean gives the same result here as Boolean.valueOf does in the other
			// parsers.
			fieldDef.setNullable(Boolean.parseBoolean(element
					.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}

	}

	@Override
	protected EnumModelFieldDef createModelFieldDef(ModelDefSet set,
			Element element) {
		return new EnumModelFieldDef();
	}

}
