package com.eltetec.widgets.webapp;

import android.graphics.Bitmap;

import com.eltetec.utils.BitmapUtil;

import java.io.File;

/**
 * Produces a photo thumbnail bounded by the maxBounds given at construction, by passing the file's
 * absolute path to BitmapUtil.createImageThumbnail.
 */
public class ResizeToPixelPhotoAction implements PhotoAction{
	private int maxBounds;
   
	
	public ResizeToPixelPhotoAction(int maxBounds) {
		super();
		this.maxBounds = maxBounds;
	}

	@Override
	public Bitmap handlePhoto(File file) {
	    return BitmapUtil.createImageThumbnail(file.getAbsolutePath(), maxBounds, false);
	}

}
