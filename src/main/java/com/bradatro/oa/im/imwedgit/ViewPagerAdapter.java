/*
 * PagerAdapter over a fixed list of prebuilt views. Each page's key object is the view itself, so
 * instantiateItem adds the view to the container and destroyItem removes it.
 */
package com.bradatro.oa.im.imwedgit;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以现成的 View 为页的 PagerAdapter
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> pageViews;

	public ViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can be added only while it has no parent, so destroyItem must have removed it
		// before the same page is instantiated again.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
