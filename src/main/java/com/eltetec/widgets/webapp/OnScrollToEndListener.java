/*
 * Callback with one no-argument method, run when scrolling reaches its end.
 */
package com.eltetec.widgets.webapp;

public interface OnScrollToEndListener {
    void onScrollToEnd();
}
