/*
 * An image view that fits its bitmap to the center, then lets two fingers zoom up to MAX_SCALE
 * times that fit and one finger pan while zoomed. Every change goes through one Matrix. fitCenter
 * resets it whenever the size or the bitmap changes, and scale tracks the zoom relative to that
 * fit so gestures can clamp it.
 */
package com.bradatro.oa.im.photomanage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1 到 4 倍）、单指拖动的图片视图
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();

	private final ScaleGestureDetector scaleDetector;

	/**
	 * Zoom relative to the fitted size, kept between 1 and MAX_SCALE.
	 */
	private float scale = 1f;

	/**
	 * Last single-finger position, used to turn each move into a translation delta.
	 */
	private float lastX, lastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView applies setImageMatrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so scale stays in range: at scale 3 a factor of 2 is cut to 4/3,
				// reaching 4, and at scale 1.5 a factor of 0.5 is raised to 2/3, reaching 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				// Scales about the pinch focus, so the point between the fingers stays in place.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		// super runs first so that fitCenter sees the new drawable.
		super.setImageBitmap(bm);
		fitCenter();
	}

	/**
	 * 图片按比例缩放到视图中央
	 */
	private void fitCenter() {
		// Before layout the width is 0, so this waits for onSizeChanged to run it again.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		int dw = getDrawable().getIntrinsicWidth();
		int dh = getDrawable().getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 540x540 image in a 1080x1920 view gets s
		// = 2 and a vertical offset of (1920-1080)/2 = 420.
		float s = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.reset();
		matrix.postScale(s, s);
		matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		// Zoom restarts at 1 relative to the new fit.
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// When one of two fingers lifts, the remaining finger's position becomes the drag origin,
		// so panning continues without a jump.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
		}
		if (event.getPointerCount() == 1) {
			// Panning is allowed only while zoomed in.
			if (event.getAction() == MotionEvent.ACTION_MOVE && scale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		// Consuming every event keeps the whole gesture stream coming to the detector and the
		// drag.
		return true;
	}
}
