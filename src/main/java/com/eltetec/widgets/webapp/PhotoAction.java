package com.eltetec.widgets.webapp;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Turns a photo file into a Bitmap; each implementation picks how it is resized.
 */
public interface PhotoAction {
    public Bitmap handlePhoto(File file);


}
