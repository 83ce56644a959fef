package com.eltetec.widgets.webapp;

import android.graphics.Bitmap;

import com.eltetec.utils.BitmapUtil;

import java.io.File;

/**
 * Resizes a photo file to the given bounds by passing its absolute path, the bounds and the square
 * flag to BitmapUtil.resizeImage.
 */
public class ResizeToSizePhotoAction implements PhotoAction{
	private int bounds;
    private boolean square;
    
	public ResizeToSizePhotoAction(int bounds, boolean square) {
		super();
		this.bounds = bounds;
		this.square = square;
	}

	@Override
	public Bitmap handlePhoto(File file) {
		return BitmapUtil.resizeImage(file.getAbsolutePath(), bounds, square);
	}

}
