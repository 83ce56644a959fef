/*
 * Takes up to nine child views from a NineGridAdapter, sizes each as a square a third of the
 * width, and places them in rows. setAdapter must run to fill the grid; it reuses current children
 * where the adapter returns them and wires each child's click to the listener with its index. The
 * column count comes from the child count, so measure and layout agree.
 */
package com.eltetec.chat.zone.activitys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.chat.zone.adapter.NineGridAdapter;

/**
 * Lays out up to nine pictures of a post in rows of three (a single picture alone, four as two by
 * two) and reports which one was tapped.
 */
public class NineGridView extends ViewGroup {
	public interface OnItemClickListerner {
		void onItemClick(NineGridView nineGridView, View view, int position);
	}

	private static final int MAX_COUNT = 9;
	private int gap;
	private NineGridAdapter adapter;
	private OnItemClickListerner onItemClickListerner;

	public NineGridView(Context context) {
		this(context, null);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap between cells is 4 dp, which is 12 px at density 3.
		gap = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnItemClickListerner(OnItemClickListerner onItemClickListerner) {
		this.onItemClickListerner = onItemClickListerner;
	}

	public void setAdapter(NineGridAdapter adapter) {
		this.adapter = adapter;
		// Items past the ninth are ignored.
		int count = Math.min(adapter.getCount(), MAX_COUNT);
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old);
			// When the adapter returns a view other than the current child, that view replaces the
			// child at the same index.
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i);
			}
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListerner != null) {
						onItemClickListerner.onItemClick(NineGridView.this, v, position);
					}
				}
			});
		}
		// Children left over from a longer earlier adapter are removed from the end.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		requestLayout();
	}

	private int columns() {
		int count = getChildCount();
		// Four pictures use two columns (2x2). Otherwise there are up to three columns, so one
		// picture gives one column and five give three.
		return count == 4 ? 2 : Math.min(count, 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		if (count == 0) {
			setMeasuredDimension(width, 0);
			return;
		}
		// A cell is always a third of the width minus two gaps, even with fewer columns. Width
		// 1080 and gap 12 give 352 px cells, and five pictures give 2 rows and a height of
		// 2*352+12 = 716.
		int cell = (width - gap * 2) / 3;
		int rows = (count + columns() - 1) / columns();
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(width, rows * cell + (rows - 1) * gap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int columns = columns();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// The measured width is the cell size set in onMeasure, so placement follows the same
			// grid.
			int cell = child.getMeasuredWidth();
			int left = (i % columns) * (cell + gap);
			int top = (i / columns) * (cell + gap);
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
