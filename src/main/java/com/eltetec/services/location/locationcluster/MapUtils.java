/*
 * Renders an Android view off-screen into a bitmap.
 */
package com.eltetec.services.location.locationcluster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MapUtils {

    /**
     * Draws a view, laid out at its own wanted size, into a bitmap (for use as a map marker).
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its own wanted size, and layout must follow measure
        // so that draw has bounds to paint into.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, …) keeps a view that measures empty from reaching createBitmap with a zero
        // size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
