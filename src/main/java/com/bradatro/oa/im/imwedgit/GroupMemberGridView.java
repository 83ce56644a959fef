/*
 * GridView that measures itself to its full content height instead of a bounded height.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 成员网格：不自行滚动，按全部内容的高度测量，放在滚动布局中使用
 */
public class GroupMemberGridView extends GridView {

	public GroupMemberGridView(Context context) {
		super(context);
	}

	public GroupMemberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold, makes
		// GridView lay out every row, so the view is as tall as its content and never scrolls
		// itself.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
