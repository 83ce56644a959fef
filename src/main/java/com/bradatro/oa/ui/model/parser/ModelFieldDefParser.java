/*
 * Provides the shared steps for turning one field element into a field definition. parse creates
 * the instance, lets the subclass read the element's attributes, and then passes each direct child
 * element, in document order, to the subclass. Shared helpers turn an expr child into an
 * expression and an initial-value child into a variable. That variable is either a built-in system
 * variable or a typed constant.
 */
package com.bradatro.oa.ui.model.parser;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.Variable;
import com.bradatro.oa.ui.model.expr.Expression;
import com.bradatro.oa.ui.model.expr.ExpressionParser;
import com.bradatro.oa.ui.model.impl.ConstantVariable;
import com.bradatro.oa.ui.model.impl.sysvar.SysVariables;
import com.bradatro.oa.util.DateUtil;
import com.eltetec.utils.DomUtils;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ModelFieldDefParser<T extends ModelFieldDef> {

    public T parse(ModelDefSet set, Element element){
        T fieldDef = createModelFieldDef(set, element);

        // Attributes are read before children, so child handlers see the id, data type and similar
        // settings already in place.
        parseAttributes(fieldDef, set, element);

        //iterate for child elements
        NodeList nl = element.getChildNodes();
        // Only Element nodes are passed on; whitespace text and comments between children are
        // skipped.
        for(int i=0;i<nl.getLength();i++){
            Node n = nl.item(i);
            if(n instanceof Element) {
                Element childElement = (Element)n;
                parseChildElement(fieldDef, set, element, childElement);
            }
        }

        return fieldDef;
    }

    protected Expression parseExpression(Element element){
        List<Element> list = DomUtils.getChildElements(element);
        // The first child element is the root of the expression; with no child element, null is
        // returned.
        return list.size()==0?null:ExpressionParser.parse(list.get(0));
    }

    protected Variable parseInitialValue(Element element){
        Variable variable = null;
        // The value element is looked up among the five value tag names; when none is found, the
        // result is null.
        Element valueElement = DomUtils.findChildElementByTagName(element,
                ModelDefParser.BOOLEAN_TAG, ModelDefParser.DATE_TAG, ModelDefParser.NUMBER_TAG,
                ModelDefParser.STRING_TAG, ModelDefParser.VARIABLE_TAG);
        if(valueElement!=null){
            if(ModelDefParser.VARIABLE_TAG.equals(valueElement.getTagName())){
                // A variable tag names a built-in, such as USER_NAME, USER_ORG or NOW; an unknown
                // name gives null.
                variable = SysVariables.get(valueElement.getAttribute("value"));
            }
            else if(ModelDefParser.BOOLEAN_TAG.equals(valueElement.getTagName())){
                variable = new ConstantVariable(DataType.Boolean, Boolean.valueOf(valueElement.getAttribute("value")));
            }
            else if(ModelDefParser.STRING_TAG.equals(valueElement.getTagName())){
                variable = new ConstantVariable(DataType.String, valueElement.getAttribute("value"));
            }
            else if(ModelDefParser.NUMBER_TAG.equals(valueElement.getTagName())){
                // Number values are parsed as Double, so "2.5" becomes 2.5. A non-numeric value
                // throws NumberFormatException.
                variable = new ConstantVariable(DataType.Number, Double.valueOf(valueElement.getAttribute("value")));
            }
            else if(ModelDefParser.DATE_TAG.equals(valueElement.getTagName())){
                variable = new ConstantVariable(DataType.Date, DateUtil.parse(valueElement.getAttribute("value")));
            }
        }
        return variable;
    }


    protected abstract T createModelFieldDef(ModelDefSet set, Element element);

    protected abstract void parseAttributes(T fieldDef, ModelDefSet set, Element element);

    protected abstract void parseChildElement(T fieldDef, ModelDefSet set, Element parent, Element child);
}
