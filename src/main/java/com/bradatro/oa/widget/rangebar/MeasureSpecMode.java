/*
 * Wraps the three View.MeasureSpec mode constants in an enum so measuring code can use a typed
 * value instead of raw ints. getMode pulls the mode bits out of a packed measure spec and returns
 * the constant whose stored value matches them.
 */
package com.bradatro.oa.widget.rangebar;

import android.view.View;

/**
 * OS View.MeasureSpec的别名，主要用于onMeasure中设定测量宽高时，
 */
public enum MeasureSpecMode {
    /**
     * Measure specification mode: the child can be as large as it wants up to the specified size.
     */
    AT_MOST(View.MeasureSpec.AT_MOST),

    /**
     * Measure specification mode: the parent has determined an exact size for the child. The child is
     * going to be given those bounds regardless of how big it wants to be.
     */
    EXACTLY(View.MeasureSpec.EXACTLY),
    /**
     * Measure specification mode: This measure spec mode is used to indicate that the view is free to
     * decide how much space it should use.
     */
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    /**
     * Raw mode bits, in the same form that View.MeasureSpec.getMode returns.
     */
    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        this.mModeValue = modeValue;
    }

    public int getModeValue() {
        return this.mModeValue;
    }

    /**
     * @param measureSpec WidthMeasureSpec or HeightMeasureSpec from onMeasure() in custom view
     * @return MeasureSpecMode from measureSpec
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        // getMode strips the size bits, so comparing with each constant's stored value is exact.
        final int modeValue = View.MeasureSpec.getMode(measureSpec);

        for (MeasureSpecMode mode : MeasureSpecMode.values()) {
            if (mode.getModeValue() == modeValue) {
                return mode;
            }
        }
        // Reached only when the mode bits match none of the three constants, so callers must
        // handle null.
        return null;
    }
}
