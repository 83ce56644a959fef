/*
 * Draws 27 index characters, "#" then A to Z, stacked in equal slots down the view, and maps the
 * touch position to a slot. onTouchEvent updates choose, which onDraw reads to colour the touched
 * letter. It calls the registered listener each time the finger enters a new letter, and lifting
 * or cancelling the touch clears the highlight.
 */
package com.bradatro.oa.mycolleague;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A to Z bar beside a contact list: touching or sliding over a letter reports it.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * choose is the highlighted slot index, or -1 when none is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = getHeight() / (float) LETTERS.length;
		// Text is 80% of the slot height or of the width, whichever is smaller. At 540 px high and
		// 30 px wide, slots are 20 px and the text size is min(16, 24) = 16.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			// Each baseline sits a fifth of a slot above the slot's bottom, so letter 0 in a 20 px
			// slot is drawn at y 16.
			canvas.drawText(LETTERS[i], width / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The touch y scales to a slot: y 100 in a 540 px view gives (int)(100 / 540 * 27) = 5,
		// which is E. A y just above the top truncates to 0, while one past the bottom is out of
		// range and ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// A letter is reported once each time the finger reaches it.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Returning true on every event keeps the view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		/**
		 * The argument is the letter string itself, "#" or a capital letter.
		 */
		void onTouchingLetterChanged(String s);
	}
}
