/*
 * Parses single- and multi-choice enum field elements into an EnumModelFieldDef. parseAttributes
 * picks Enums or MulEnums from the type attribute; parseChildElement reads the choice list from an
 * enums child and maps initial-value children onto those choices, storing one choice for Enums and
 * a list for MulEnums.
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

public class EnumFieldDefParser extends ModelFieldDefParser<EnumModelFieldDef> {
	public EnumFieldDefParser() {
	}

	@Override
	protected void parseChildElement(EnumModelFieldDef fieldDef,
			ModelDefSet set, Element fieldTag, Element childElement) {
		if ("enums".equals(childElement.getTagName())) {
			List<EnumDef> enumDefList = new ArrayList<EnumDef>();
			NodeList nodeList = childElement.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element e = (Element) node;
					// Each enum's name attribute serves as both its id and its label; other tags
					// and text nodes are skipped.
					if (e.getTagName().equals("enum")) {
						enumDefList.add(new EnumDef(e.getAttribute("name"), e
								.getAttribute("name")));
					}
				}
			}
			fieldDef.setEnums(enumDefList.toArray(new EnumDef[enumDefList
					.size()]));
		}
		// One child cannot be both enums and initial-value, so initial values are matched only
		// when an earlier call has already set the choices.
		if (fieldDef.getEnums() != null && fieldDef.getEnums().length > 0
				&& ModelDefParser.INITIAL_VALUE_TAG.equals(childElement.getTagName())) {
			List<Variable> variableList = parseInitialValues(childElement);
			List<EnumDef> initEnumDefs = new ArrayList<EnumDef>();
			for (Variable variable : variableList) {
				if (variable != null && variable instanceof ConstantVariable) {
					ConstantVariable cv = (ConstantVariable) variable;
					if (cv.getValue() != null && cv.getValue() instanceof String) {

						String flag = (String) cv.getValue();
						for (EnumDef ed : fieldDef.getEnums()) {
							// Matching is by exact string id; the break takes the first choice
							// with that id, and values matching no choice are skipped.
							if (((String) ed.getId()).equals(flag)) {
								initEnumDefs.add(ed);

								break;
							}
						}

					}
				}
			}
			// No match leaves any earlier initial value unchanged.
			if (initEnumDefs.size() == 0) {
				return;
			}
			// Example: choices a, b, c and initial values "c", "x", "a" give [c, a]; Enums stores
			// c alone, MulEnums stores the list [c, a].
			if (DataType.Enums == fieldDef.getDataType()) {
				fieldDef
						.setInitialValue(new ConstantVariable(fieldDef
								.getDataType(), initEnumDefs.get(0)));
			} else if (DataType.MulEnums == fieldDef.getDataType()) {
				fieldDef.setInitialValue(new ConstantVariable(fieldDef
						.getDataType(), initEnumDefs));
			}
		}
	}

	@Override
	protected void parseAttributes(EnumModelFieldDef fieldDef,
			ModelDefSet set, Element fieldTag) {
		fieldDef.setId(fieldTag.getAttribute("id"));
		fieldDef.setName(fieldTag.getAttribute("name"));
		String type = fieldTag.getAttribute("type");
		if (FieldType.Enum.name().equals(type)) {
			fieldDef.setDataType(DataType.Enums);
		} else if (FieldType.MultiEnum.name().equals(type)) {
			fieldDef.setDataType(DataType.MulEnums);
		}
		if (fieldTag.hasAttribute("nullable")) {
			fieldDef.setNullable(Boolean.parseBoolean(fieldTag
					.getAttribute("nullable")));
		} else {
			fieldDef.setNullable(true);
		}
	}

	@Override
	protected EnumModelFieldDef createModelFieldDef(ModelDefSet set,
			Element fieldTag) {
		return new EnumModelFieldDef();
	}
}
