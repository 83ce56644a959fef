package com.eltetec.widgets.rangebar;

import android.view.View;

/**
 * Typed wrapper around the int mode bits of View.MeasureSpec, one constant per framework mode.
 */
public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST),

    EXACTLY(View.MeasureSpec.EXACTLY),

    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    /**
     * @param mode One of the values from {@link View.MeasureSpec}.
     */
    private MeasureSpecMode(int mode) {
        mModeValue = mode;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Returns the mode declared in the given measure specification.
     *
     * @param measureSpec An integer which follows the bit-layout specified in {@link View.MeasureSpec}.
     * @return The {@link MeasureSpecMode} encoded within the measure specification.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        int modeValue = View.MeasureSpec.getMode(measureSpec);

        // Linear scan over the three constants; a mode value matching none of them makes this
        // return null, so callers must handle null.
        for (MeasureSpecMode mms : MeasureSpecMode.values()) {
            if (mms.getModeValue() == modeValue)
                return mms;
        }

        return null;
    }

}
