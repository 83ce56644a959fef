/*
 * Draws a tab view with an icon centred above a label, each painted twice: once plain, with the
 * label in grey, and once in the highlight colour at the strength set by setIconAlpha. The
 * constructor decodes the icon and measures the label once. Every call to setIconAlpha stores the
 * value and redraws, so a pager can fade tabs in and out as it moves.
 */
package com.eltetec.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.eltetec.res.R;

/**
 * A bottom tab of the main screen: icon over label, drawn grey and overlaid with the highlight
 * colour as strongly as the alpha given while the pages are swiped.
 */
public class MainViewColorChange extends View {
	private Bitmap icon;
	private String text;
	private int color;
	/**
	 * Expected from 0 to 1, because it is scaled by 255 into a paint alpha; 0.5 gives 127.
	 */
	private float alpha;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect iconRect = new Rect();
	private Rect textBound = new Rect();

	public MainViewColorChange(Context context, int iconId, String text) {
		super(context);
		this.icon = BitmapFactory.decodeResource(getResources(), iconId);
		this.text = text;
		this.color = getResources().getColor(R.color.syrenia_static_color_normal);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		// The label's bounds are measured once here, and onDraw reuses them both to keep room for
		// the text below the icon and to centre it.
		textPaint.getTextBounds(text, 0, text.length(), textBound);
	}

	public void setIconAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The icon area is the padded box minus the text height, and the icon is the largest
		// centred square that fits. For example, a 100x80 view with no padding and 16 px text
		// gives height 64, size 64, left 18 and top 0.
		int height = getHeight() - getPaddingTop() - getPaddingBottom() - textBound.height();
		int size = Math.max(0, Math.min(width, height));
		int left = getPaddingLeft() + (width - size) / 2;
		int top = getPaddingTop() + Math.max(0, height - size) / 2;
		iconRect.set(left, top, left + size, top + size);
		if (icon != null) {
			canvas.drawBitmap(icon, null, iconRect, null);
			// The tint goes into a separate layer limited to the icon square, so DST_IN below
			// trims only this layer and leaves the plain icon underneath intact.
			int layer = canvas.saveLayer(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom, null);
			Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tint.setColor(color);
			tint.setAlpha((int) (255 * alpha));
			canvas.drawRect(iconRect, tint);
			// DST_IN keeps the colour rect only where the icon is opaque, so the tint takes the
			// icon's shape. Alpha is reset to 255 so that only the icon's own alpha sets the mask.
			tint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			tint.setAlpha(255);
			canvas.drawBitmap(icon, null, iconRect, tint);
			canvas.restoreToCount(layer);
		}
		float x = (getWidth() - textBound.width()) / 2f;
		// The baseline sits one text height below the icon, so the label comes just under it.
		float y = iconRect.bottom + textBound.height();
		textPaint.setColor(Color.GRAY);
		canvas.drawText(text, x, y, textPaint);
		textPaint.setColor(color);
		// The same label is drawn again over the grey one in the highlight colour, at the same
		// alpha as the icon tint, blending between the two.
		textPaint.setAlpha((int) (255 * alpha));
		canvas.drawText(text, x, y, textPaint);
	}
}
