package com.bradatro.oa.datetimepicker.datetimepicker.minute;

/**
 * Minutes in steps of ten: index i shows i * 10, two digits, so 0 to 5 gives "00" to "50".
 */
public class MinuteWheelAdapter extends NumericWheelAdapter {

    public MinuteWheelAdapter(int minValue, int maxValue) {
        super(minValue, maxValue);
    }

    @Override
    public String getItem(int index) {
        String value = super.getItem(index);
        return value == null ? null : String.format("%02d", Integer.parseInt(value) * 10);
    }

    @Override
    public int getMaximumLength() {
        return 2;
    }
}
