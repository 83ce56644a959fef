/*
 * Builds model definitions from XML and stores them in a ModelDefSet. Each model or
 * condition-model element under the root becomes a ModelDefImpl: its optional summary and detail
 * descriptions are parsed as expressions, and each field child is handed to the parser registered
 * for its type attribute. References registered by field parsers are bound only after every model
 * of the document is in the set, so fields may name models defined later. The String overload
 * parses UTF-8 text into a DOM and delegates.
 */
package com.eltetec.chat.bpmchat.ui.model.parser;

import com.eltetec.chat.bpmchat.ui.model.FieldType;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;
import com.eltetec.chat.bpmchat.ui.model.expr.ExpressionParser;
import com.eltetec.chat.bpmchat.ui.model.impl.ModelDefImpl;
import com.eltetec.utils.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ModelDefParser {
	public static final String MODEL_TAG = "model";
	public static final String MODEL_CONDITIONS_TAG = "condition-model";
	public static final String SUMMARY_DESCN_TAG = "summary-desc";
	public static final String DETAIL_DESCN_TAG = "detail-desc";
	public static final String FIELD_TAG = "field";
	public static final String STRING_TAG = "string";
	public static final String INITIAL_VALUE_TAG = "initial-value";
	public static final String DATE_TAG = "date";
	public static final String BOOLEAN_TAG = "boolean";
	public static final String NUMBER_TAG = "number";
	public static final String VARIABLE_TAG = "variable";
	public static final String EXPR_TAG = "expr";

	/**
	 * One shared parser instance per field type serves every call, so parsers must keep no
	 * per-field state; Enum and MultiEnum, and QuerySQL and MultiQuerySQL, each get a separate
	 * instance of the same class.
	 */
	private static Map<FieldType, ModelFieldDefParser> parsers = new HashMap<FieldType, ModelFieldDefParser>();

	static {
		parsers.put(FieldType.Date, new DateModelFieldDefParser());
		parsers.put(FieldType.Text, new TextModelFieldDefParser());
		parsers.put(FieldType.Calculate, new CalculateFieldDefParser());
		parsers.put(FieldType.Number, new NumberFieldDefParser());
		parsers.put(FieldType.Detail, new ListModelFieldDefParser());
		parsers.put(FieldType.Enum, new EnumFieldDefParser());
		parsers.put(FieldType.Employee, new EmployeeModelFieldDefParser());
		parsers.put(FieldType.Refer, new ReferFieldDefParser());
		parsers.put(FieldType.Boolean, new BolleanFieldDefParser());
		parsers.put(FieldType.MultiEnum, new EnumFieldDefParser());
		parsers.put(FieldType.QuerySQL, new QuerySqlFieldDefParser());
		parsers.put(FieldType.MultiQuerySQL, new QuerySqlFieldDefParser());
		parsers.put(FieldType.Image, new ImageModelFieldDefParser());
		parsers.put(FieldType.Voice, new VoiceModelFieldDefParser());
		parsers.put(FieldType.SignIn, new SignInModelFieldDefParser());
	}

	public static void parse(Document document, ModelDefSet set) {
		List<Element> list = DomUtils.findChildElementsByTagName(
				document.getDocumentElement(),
				MODEL_TAG, MODEL_CONDITIONS_TAG);

		for (Element e : list) {
			String id = e.getAttribute("id");
			String name = e.getAttribute("name");

			// Descriptions are optional; when absent the expression stays null and null is still
			// set on the model.
			Expression summaryDescExpr = null;
			Expression detailDescExpr = null;
			{
				Element summaryDesc = DomUtils.findChildElementByTagName(e, SUMMARY_DESCN_TAG);
				if (summaryDesc != null) {
					summaryDescExpr = ExpressionParser.parse(DomUtils.firstElement(summaryDesc));
				}
			}
			{
				Element detailDesc = DomUtils.findChildElementByTagName(e, DETAIL_DESCN_TAG);
				if (detailDesc != null) {
					detailDescExpr = ExpressionParser.parse(DomUtils.firstElement(detailDesc));
				}
			}

			List<ModelFieldDef> fields = new ArrayList<ModelFieldDef>();
			List<Element> fieldElements = DomUtils.findChildElementsByTagName(e, FIELD_TAG);
			for (Element fieldElem : fieldElements) {
				// The type attribute must match a FieldType constant name exactly, otherwise
				// valueOf throws IllegalArgumentException.
				FieldType fieldType = FieldType.valueOf(fieldElem.getAttribute("type"));
				ModelFieldDefParser parser = parsers.get(fieldType);
				ModelFieldDef fieldDef = parser.parse(set, fieldElem);
				fields.add(fieldDef);
			}
			ModelDefImpl modelDef = new ModelDefImpl(id, name,
					fields.toArray(new ModelFieldDef[fields.size()]));
			modelDef.setDetailDescriptionExpr(detailDescExpr);
			modelDef.setSummaryDescriptionExpr(summaryDescExpr);
			// Models are added one at a time, so once the loop ends any model of this document can
			// be found by id.
			set.set(modelDef);
		}
		// Binding must follow the loop: run earlier, a reference to a model declared further down
		// would find nothing; the pending references are then cleared from the set.
		set.bindReferences();
		set.clearReferences();
	}

	public static void parse(String document, ModelDefSet set) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DTDs so external entities are never resolved, where the parser supports it
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		Document doc = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
		ModelDefParser.parse(doc, set);
	}
}
