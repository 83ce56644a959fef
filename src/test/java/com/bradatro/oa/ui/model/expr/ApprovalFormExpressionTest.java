/*
 * Parses expression XML with the JDK DOM parser and ExpressionParser, and attaches the results to
 * calculated Number fields. An expense model with two number inputs, a list of item rows and two
 * calculated fields then has its values read back as the inputs and rows change. A second test
 * checks that a text operand to add is refused when the XML is parsed.
 */
package com.bradatro.oa.ui.model.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.ModelList;
import com.bradatro.oa.ui.model.impl.CalculateModelFieldDef;
import com.bradatro.oa.ui.model.impl.ListModelFieldDef;
import com.bradatro.oa.ui.model.impl.ModelDefImpl;
import com.bradatro.oa.ui.model.impl.NumberModelFieldDef;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Calculated fields of an approval form, whose expressions come from the form definition's XML
 * through ExpressionParser: Add over other fields, and the sum function over detail rows.
 */
public class ApprovalFormExpressionTest {

    /**
     * Encodes the string as UTF-8 and passes its root element to ExpressionParser; malformed XML
     * throws before the parser is reached.
     */
    private static Expression parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return ExpressionParser.parse(root);
    }

    private static CalculateModelFieldDef calculated(String id, String xml) throws Exception {
        // The id also serves as the label, and the field is typed Number like its inputs.
        CalculateModelFieldDef field = new CalculateModelFieldDef(id, id, DataType.Number, true);
        field.setExpression(parse(xml));
        return field;
    }

    @Test
    public void calculatedFieldsFollowTheFieldsTheyAreBuiltFrom() throws Exception {
        // Row model for the list, with a single number field, amount.
        ModelDefImpl item = new ModelDefImpl("item", "Item", new ModelFieldDef[] {
                new NumberModelFieldDef("amount", "Amount", DataType.Number, true) });
        // The list field gets its row model through setItemModelDef; rows built from that same
        // definition are what sum reads.
        ListModelFieldDef items = new ListModelFieldDef("items", "Items", DataType.ModelList, true);
        items.setItemModelDef(item);
        ModelDefImpl expense = new ModelDefImpl("expense", "Expense", new ModelFieldDef[] {
                new NumberModelFieldDef("hotel", "Hotel", DataType.Number, true),
                new NumberModelFieldDef("travel", "Travel", DataType.Number, true),
                items,
                calculated("subtotal", "<add>"
                        + "<call function=\"getModelProperty\"><string value=\"hotel\"/></call>"
                        + "<call function=\"getModelProperty\"><string value=\"travel\"/></call>"
                        + "<number value=\"50\"/></add>"),
                calculated("itemsTotal", "<call function=\"sum\">"
                        + "<string value=\"items\"/><string value=\"amount\"/></call>") });
        Model form = new Model(expense, null);
        // Run before any read, so every field starts from its initial value, including the list
        // the test takes from the form later.
        form.initialValue();

        // A field not filled in yet counts as nothing: 0 + 0 + 50.
        assertEquals(50.0, form.getProperty("subtotal"));
        form.setProperty("hotel", 300.0);
        form.setProperty("travel", 120.5);
        // 300.0 + 120.5 + 50 = 470.5, which shows the new value without any explicit recompute
        // call.
        assertEquals(470.5, form.getProperty("subtotal"));

        // The rows are added to the list held by the form, in place, so itemsTotal sees them
        // without a setProperty call.
        ModelList rows = (ModelList) form.getProperty("items");
        assertEquals(0.0, form.getProperty("itemsTotal"));
        // Two rows, 12.5 + 7.5 = 20.0.
        for (double amount : new double[] {12.5, 7.5}) {
            Model row = new Model(item, null);
            row.setProperty("amount", amount);
            rows.add(row);
        }
        // A row without an amount is left out of the total.
        rows.add(new Model(item, null));
        // Still 20.0 after the third row is added, which shows that row contributes nothing.
        assertEquals(20.0, form.getProperty("itemsTotal"));
    }

    @Test
    public void addRefusesATextOperandWhenTheFormIsParsed() throws Exception {
        try {
            // The refusal comes at parse time, before any model exists, not when a field is
            // evaluated.
            parse("<add><number value=\"1\"/><string value=\"2\"/></add>");
            // Reached only if parse returns normally.
            fail("a text operand of add must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
