/*
 * Reads the theme's listDivider drawable once and uses its intrinsic height twice: getItemOffsets
 * reserves that much space under each item, and onDraw paints the divider into that gap. Without a
 * drawable, both do nothing.
 */
package com.eltetec.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every item of a RecyclerView.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable divider;

	public DividerGridItemDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		divider = a.getDrawable(0);
		// The TypedArray must be recycled once the drawable has been read from it.
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// A child ending at y 200 with a 2-pixel divider gets the divider drawn from 200 to
			// 202, inside the offset reserved below it.
			int top = child.getBottom();
			divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom is offset, so items get no horizontal spacing and the last item also
		// gets a gap.
		outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
	}
}
