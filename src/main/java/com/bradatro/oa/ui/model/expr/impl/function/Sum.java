/*
 * Called with two arguments that each evaluate to a String: a list property of the current model
 * and a property of its rows. call reads the ModelList from the model, walks it by index, adds
 * each row's Double and returns the total boxed as a Double. Fewer than two arguments throw
 * ArrayIndexOutOfBoundsException. If the model returns null for the list property, size() throws
 * NullPointerException.
 */
package com.bradatro.oa.ui.model.expr.impl.function;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelList;
import com.bradatro.oa.ui.model.expr.Expression;

import java.io.Serializable;

/**
 * Expression function that totals one numeric property across every row of a detail list.
 */
public class Sum implements Function, Serializable {
	@Override
	public DataType getDataType() {
		return DataType.Number;
	}

	@Override
	public Object call(Context context, Model model, Expression[] args) {
		// The first argument names the list property on this model, and the second names the
		// property read from each row.
		String detailProperty = (String) args[0].eval(context, model);
		String property = (String) args[1].eval(context, model);
		ModelList modelList = (ModelList) model.getProperty(detailProperty);
		double d = 0;
		for (int i = 0; i < modelList.size(); i++) {
			Model subModel = modelList.get(i);
			// Each row value must be a Double, or this cast fails. Null rows are left out of the
			// total.
			Double v = (Double) subModel.getProperty(property);
			if(v!=null){
				d += v;
			}
		}
		// For example, rows holding 1.5, null and 2.0 give 3.5. An empty list gives 0.0.
		return d;
	}
}
