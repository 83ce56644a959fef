/*
 * Turns model-definition XML into model definitions stored in a ModelDefSet. For each model
 * element it reads the id and name, optional summary and detail description expressions, and its
 * field elements. Each field is handed to the parser registered for its type attribute. After all
 * models are stored, queued cross-model references are bound and then cleared, so a field can
 * point at a model declared later in the document. The string overload builds a DOM document with
 * DOCTYPE declarations disallowed where supported and entity expansion off, then delegates.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.FieldType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionParser;
import com.bradatro.oa.ui.model.impl.ModelDefImpl;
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
    public static final String DETAIL_DESCN_TAG = "detail-desc";
    public static final String SUMMARY_DESCN_TAG = "summary-desc";

    public static final String FIELD_TAG = "field";
    public static final String INITIAL_VALUE_TAG = "initial-value";
    public static final String VARIABLE_TAG = "variable";
    public static final String BOOLEAN_TAG = "boolean";
    public static final String NUMBER_TAG = "number";
    public static final String DATE_TAG = "date";
    public static final String STRING_TAG = "string";

    public static final String EXPR_TAG = "expr";

    /**
     * Holds one shared parser per field type. The parsers keep no fields, and the map is filled
     * once at class load and only read afterwards. A type with no entry yields a null parser and a
     * NullPointerException when its field is parsed.
     */
    private static Map<FieldType, ModelFieldDefParser> parsers = new HashMap<>();
    static {
        parsers.put(FieldType.Date, new DateModelFieldDefParser());
        parsers.put(FieldType.Text, new TextModelFieldDefParser());
        parsers.put(FieldType.Calculate, new CalculateFieldDefParser());
        parsers.put(FieldType.Number, new NumberFieldDefParser());
        parsers.put(FieldType.Detail, new ListModelFieldDefParser());
        parsers.put(FieldType.Enum, new EnumFieldDefParser());
        parsers.put(FieldType.Employee, new EmployeeModelFieldDefParser());
    }

    /**
     * Parser model definition xml document
     */
    public static void parse(Document document, ModelDefSet set){

        List<Element> list = DomUtils.findChildElementsByTagName(document.getDocumentElement(), MODEL_TAG);

        for (Element e : list){
            String id = e.getAttribute("id");
            String name = e.getAttribute("name");

            // Both stay null when the model lacks the matching description element, and they are
            // passed to the model as null.
            Expression summaryDescExpr=null,detailDescExpr=null;

            //model summary expression
            Element summaryDesc = DomUtils.findChildElementByTagName(e, SUMMARY_DESCN_TAG);
            if(summaryDesc!=null)
                summaryDescExpr = ExpressionParser.parse(DomUtils.firstElement(summaryDesc));

            //model detail expression
            Element detailDesc = DomUtils.findChildElementByTagName(e, DETAIL_DESCN_TAG);
            if(detailDesc!=null)
                detailDescExpr = ExpressionParser.parse(DomUtils.firstElement(detailDesc));

            List<ModelFieldDef> fields = new ArrayList<>(); //model fields

            List<Element> fieldElements = DomUtils.findChildElementsByTagName(e, FIELD_TAG);
            for (Element fieldElem : fieldElements){
                // The type attribute must match a FieldType constant exactly, for example "Date"
                // or "Number". Otherwise valueOf throws IllegalArgumentException and parsing
                // stops.
                FieldType fieldType = FieldType.valueOf(fieldElem.getAttribute("type"));
                ModelFieldDefParser parser = parsers.get(fieldType);
                ModelFieldDef fieldDef = parser.parse(set, fieldElem);
                fields.add(fieldDef);
            }

            ModelDefImpl modelDef = new ModelDefImpl(id, name, fields.toArray(new ModelFieldDef[fields.size()]));
            //set model summary/detail expression
            modelDef.setDetailDescriptionExpr(detailDescExpr);
            modelDef.setSummaryDescriptionExpr(summaryDescExpr);

            // Storing every model before any binding lets a list field in an earlier model refer
            // to a model declared later.
            set.set(modelDef);
        }
        // Binding runs only after the loop, so every referenced id has been stored; the queued
        // references are then cleared.
        set.bindReferences();
        set.clearReferences();
    }

    public static void parse(String document, ModelDefSet set) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Rejects any DOCTYPE, so no entities can be declared in the input. A parser that does
            // not know this feature throws, and the exception is ignored, leaving that parser at
            // its defaults.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        // The string is encoded as UTF-8 bytes, so the parser reads UTF-8 unless the XML
        // declaration names another encoding.
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
        parse(doc, set);
    }

}
