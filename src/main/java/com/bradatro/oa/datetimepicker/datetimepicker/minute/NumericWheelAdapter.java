package com.bradatro.oa.datetimepicker.datetimepicker.minute;

/**
 * The whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
