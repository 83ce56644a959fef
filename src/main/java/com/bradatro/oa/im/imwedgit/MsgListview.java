/*
 * A ListView that registers itself as its own scroll listener and passes each scroll event on to
 * an outside listener stored by the overridden setOnScrollListener. On every scroll callback it
 * reports the first visible position to FloatageTimeChange. While that position is below
 * nextFetchWhen, it also asks RequestListViewData to refresh. Whenever its size changes, it jumps
 * to the last row.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.bradatro.oa.util.LogUtil;

public class MsgListview extends ListView implements OnScrollListener {
	
	private RequestListViewData requestListViewData;
	/**
	 * Threshold for the refresh callback: firstVisibleItem values 0, 1 and 2 trigger onRefresh,
	 * and 3 or above does not. onScroll fires repeatedly, so onRefresh can run many times while
	 * the list stays near the top.
	 */
	private int nextFetchWhen = 3;
	private FloatageTimeChange floatageTimeChange;
	private OnScrollListener mScrollListener;

	public interface RequestListViewData {
		void onRefresh();
	}

	public interface FloatageTimeChange {
		void onChange(int FirstVisibleItem);
	}

	public MsgListview(Context context) {
		super(context);
		// Calls super directly because this class's own setOnScrollListener only stores an outside
		// listener, so without this line onScroll and onScrollStateChanged here would never run.
		super.setOnScrollListener(this);
	}

	public MsgListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public MsgListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}


	public void setRequestListViewData(
			RequestListViewData requestListViewData) {
		this.requestListViewData = requestListViewData;
	}

	public void setFloatageTimeChange(FloatageTimeChange floatageTimeChange) {
		this.floatageTimeChange = floatageTimeChange;
	}

	/**
	 * 只保存外部监听器，ListView 自身的滚动监听始终是本类
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The stored listener gets each event before the floating-time and refresh callbacks in
		// onScroll.
		this.mScrollListener = l;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d("Mira", "onScrollStateChanged" + scrollState);
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(view, scrollState);
			}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Exceptions thrown by either callback are logged and swallowed, so later scroll events
		// still arrive.
		try {
			if (floatageTimeChange != null) {
				floatageTimeChange.onChange(firstVisibleItem);
			}
			if (requestListViewData != null) {
				if (firstVisibleItem < nextFetchWhen) {
					if (requestListViewData != null) {
						requestListViewData.onRefresh();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			// With 5 rows this selects position 4. A null adapter throws, and the exception is
			// caught and printed.
			this.setSelection(this.getAdapter().getCount() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
