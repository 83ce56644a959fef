package com.bradatro.oa.datetimepicker.datetimepicker.minute;

/**
 * Supplies the text items a wheel shows. Items are addressed by index from zero up to the count.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * Gets the max length of wheel. This is used in case of the adapter doesn't
     * provide view for items. -1 is unlimited length
     *
     * @return the max length of the item or -1 if unlimited
     */
    int getMaximumLength();
}
