/*
 * Definition of a numeric input field with an optional initial value from a Variable, plus
 * maxValue, minValue and scale settings that other code reads through getters and setters.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

/**
 * 数字类型字段
 */
public class NumberModelFieldDef extends AbstractModelFieldDef implements Serializable {
    private Variable initialValue;
    private double maxValue = Double.MAX_VALUE;
    private double minValue = Double.MIN_VALUE;
    /**
     * Two digits by default. The class itself never reads scale, maxValue or minValue, so their
     * effect depends on the callers of the getters.
     */
    private int scale = 2;

    public NumberModelFieldDef() {
    }



    public NumberModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
    }

    public void setInitialValue(Variable initvalue) {
        initialValue = initvalue;
    }

    @Override
    public boolean isCalculate() {
        return false;
    }

    @Override
    public Object calculateValue(Context context, Model model) {
        throw new UnsupportedOperationException("not a calculate field");
    }

    @Override
    public Object getInitialValue(Context context,Model model) {
        // Null when no Variable was set; otherwise the Variable's value for this context.
        return initialValue==null?null:initialValue.getValue(context);
    }

    @Override
    public FieldValidateError validate(Object o) {
        // Null means no error, so every value passes here.
        return null;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
