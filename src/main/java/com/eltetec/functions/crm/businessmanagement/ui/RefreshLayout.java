/*
 * Overrides canChildScrollUp so that the swipe gesture tests the list passed to setChildView;
 * until that list is set, the default check of SwipeRefreshLayout applies.
 */
package com.eltetec.functions.crm.businessmanagement.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a layout holding a list: the pull starts only when the given list is
 * scrolled to its top.
 */
public class RefreshLayout extends SwipeRefreshLayout {
	private ListView childView;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildView(ListView childView) {
		this.childView = childView;
	}

	@Override
	public boolean canChildScrollUp() {
		// canScrollVertically(-1) stays true while the list can still move toward its top, so the
		// refresh pull is held back until the list reaches its top.
		return childView != null ? childView.canScrollVertically(-1) : super.canChildScrollUp();
	}
}
