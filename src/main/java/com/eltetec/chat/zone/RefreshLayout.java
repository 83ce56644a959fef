/*
 * Finds its ListView on the first layout pass and becomes that list's scroll listener. onScroll
 * fires the load listener once the last row is visible, then blocks further loads with the loading
 * flag until the caller calls setLoading(false). Loads are skipped during a refresh. autoRefresh
 * fires the refresh callback by hand, using the copy kept by the overridden setOnRefreshListener.
 */
package com.eltetec.chat.zone;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh around the zone list that also asks for the next page when the list is scrolled
 * to its last row.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	public interface OnLoadListener {
		void onLoad();
	}

	private ListView listView;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean loading;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search runs only while no list is known; with several ListView children, each gets
		// this listener and the last one is kept.
		if (listView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof ListView) {
					listView = (ListView) child;
					listView.setOnScrollListener(this);
				}
			}
		}
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		super.setOnRefreshListener(listener);
		// The copy is kept because autoRefresh calls the listener directly; setRefreshing(true)
		// alone only shows the spinner.
		this.onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Shows the spinner and runs the refresh listener, as a pull would.
	 */
	public void autoRefresh() {
		// Posted so it runs later on the UI thread, which lets callers use it before the view has
		// been laid out.
		post(new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible 5, visible 10 and total 15 gives 15 >= 15, so onLoad runs
		// once. An empty list never loads.
		if (onLoadListener != null && !loading && !isRefreshing() && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			onLoadListener.onLoad();
		}
	}
}
