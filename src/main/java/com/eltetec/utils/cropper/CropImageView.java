package com.eltetec.utils.cropper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The new client's name for the cropper library's CropImageView; it is that view.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
