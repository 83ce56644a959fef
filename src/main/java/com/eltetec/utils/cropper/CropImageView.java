/*
 * Holds back rotations asked for while no bitmap is set and applies their sum once a bitmap
 * arrives. The bitmap field both decides which of these happens and keeps the last bitmap given.
 */
package com.eltetec.utils.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The clients' name for the cropper library's CropImageView; it is that view, except that a turn
 * asked for before the picture is given (as the crop screens do) waits for the picture.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	private Bitmap bitmap;
	/**
	 * Sum of pending degrees; 0 means nothing is pending.
	 */
	private int turn;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (bitmap != null && turn != 0) {
			int degrees = turn;
			// Cleared before rotating, so the pending turn is applied only once.
			turn = 0;
			super.rotateImage(degrees);
		}
	}

	@Override
	public void rotateImage(int degrees) {
		if (bitmap == null) {
			// Turns add up: 90 and then 180 before any bitmap give a single 270-degree rotation
			// later.
			turn += degrees;
		} else {
			super.rotateImage(degrees);
		}
	}
}
