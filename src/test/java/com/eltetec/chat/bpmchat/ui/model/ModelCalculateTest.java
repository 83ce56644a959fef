/*
 * Parses an expense form definition whose balance field is a Calculate field that subtracts
 * advance from amount. It then checks the computed value and that the field rejects direct input.
 */
package com.eltetec.chat.bpmchat.ui.model;

import static org.junit.Assert.assertEquals;

import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;

import org.junit.Before;
import org.junit.Test;

/**
 * An approval form parsed from its XML definition computes its balance field from two entered
 * amounts through the expression parser.
 */
public class ModelCalculateTest {
	/**
	 * Both operands are read with getModelProperty by field id, so balance follows whatever amount
	 * and advance hold when it is read.
	 */
	private static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<models><model id=\"expense\" name=\"报销单\">"
			+ "<field type=\"Number\" id=\"amount\" name=\"报销金额\"/>"
			+ "<field type=\"Number\" id=\"advance\" name=\"借款金额\"/>"
			+ "<field type=\"Calculate\" id=\"balance\" name=\"应付金额\" dataType=\"Number\"><expr>"
			+ "<subtract>"
			+ "<call function=\"getModelProperty\"><string value=\"amount\"/></call>"
			+ "<call function=\"getModelProperty\"><string value=\"advance\"/></call>"
			+ "</subtract></expr></field>"
			+ "</model></models>";

	private Model model;

	@Before
	public void setUp() throws Exception {
		ModelDefSet set = new ModelDefSet();
		ModelDefParser.parse(FORM, set);
		model = new Model(set.get("expense"), null);
	}

	@Test
	public void balanceIsComputedFromTheEnteredAmounts() {
		model.setProperty("amount", 350.5);
		model.setProperty("advance", 200.0);
		// 350.5 - 200.0 = 150.5.
		assertEquals(150.5, (Double) model.getProperty("balance"), 0.0001);

		// The new advance shows on the next read: 350.5 - 400.0 = -49.5.
		model.setProperty("advance", 400.0);
		assertEquals(-49.5, (Double) model.getProperty("balance"), 0.0001);
	}

	@Test(expected = IllegalArgumentException.class)
	public void calculatedFieldCannotBeEntered() {
		// balance is a Calculate field, so setting it must throw IllegalArgumentException.
		model.setProperty("balance", 1.0);
	}
}
