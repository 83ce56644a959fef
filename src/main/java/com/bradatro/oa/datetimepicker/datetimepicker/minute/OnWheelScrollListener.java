package com.bradatro.oa.datetimepicker.datetimepicker.minute;

/**
 * Notified when a wheel begins and ends a scroll gesture, as opposed to every item change.
 */
public interface OnWheelScrollListener {
    /**
     * Dispatches on scrolling started
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Dispatches on scrolling finished
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
