package com.bradatro.oa.datetimepicker.datetimepicker.minute;

/**
 * Minutes in steps of ten: index i shows i * 10, two digits, so 0 to 5 gives "00" to "50".
 */
public class MinuteWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public MinuteWheelAdapter(int minValue, int maxValue) {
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
            return String.format("%02d", (minValue + index) * 10);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return 2;
    }
}
