/*
 * Inserts the header as the first child. After the first layout, it hides the header with a
 * negative top margin equal to the header's height and finds the wrapped AbsListView. Downward
 * drags past the touch slop are intercepted only when the list is at its top and no refresh is
 * running. The drag then moves the header at half speed, and the release decides between
 * refreshing and hiding the header again. refreshing blocks new pulls until finishRefreshing
 * resets it.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bradatro.oa.R;

/**
 * 下拉刷新：包住一个列表，列表在顶部时下拉超过头部高度并松开即回调 onRefresh，
 * 刷新完成后调用 finishRefreshing 收起头部（布局 pull_to_refresh）。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private View header;

	private LayoutParams headerParams;

	private int hideHeaderHeight;

	private AbsListView listView;

	private PullToRefreshListener listener;

	private boolean refreshing;

	private float yDown;

	private final int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		addView(header, 0);
	}

	/**
	 * id 用于区分不同界面的刷新时间记录，这里不需要
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, String id) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		// The work is posted, so this can be called from any thread; the state change and the
		// header move happen on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				setHeaderTop(hideHeaderHeight);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && listView == null) {
			// This runs at layout time, because the header's height is not known in the
			// constructor, and it stops running once the list has been found.
			hideHeaderHeight = -header.getHeight();
			headerParams = (LayoutParams) header.getLayoutParams();
			setHeaderTop(hideHeaderHeight);
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView) {
					listView = (AbsListView) getChildAt(i);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
		}
		// yDown is the raw y of the last ACTION_DOWN, so the drag distance is measured from where
		// the touch started.
		return !refreshing && ev.getAction() == MotionEvent.ACTION_MOVE && atTop()
				&& ev.getRawY() - yDown > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int distance = (int) (ev.getRawY() - yDown);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at half speed: with a 100 px header, a 200 px drag
			// gives a top margin of 0. The margin never goes above the hidden position.
			setHeaderTop(Math.max(hideHeaderHeight, distance / 2 + hideHeaderHeight));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only if the header was pulled fully out, meaning topMargin is above
			// 0, which needs a drag of more than twice the header height; otherwise the header
			// slides back to hidden.
			if (headerParams != null && headerParams.topMargin > 0 && listener != null) {
				refreshing = true;
				setHeaderTop(0);
				listener.onRefresh();
			} else {
				setHeaderTop(hideHeaderHeight);
			}
			return true;
		default:
			return true;
		}
	}

	private boolean atTop() {
		// An empty list counts as being at the top; otherwise the first visible item must be
		// position 0 and must not be scrolled above the view's top.
		return listView != null && (listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0));
	}

	private void setHeaderTop(int top) {
		if (headerParams != null) {
			headerParams.topMargin = top;
			header.setLayoutParams(headerParams);
		}
	}
}
