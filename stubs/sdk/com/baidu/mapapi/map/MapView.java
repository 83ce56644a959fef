// Stand-in for the Baidu map SDK's MapView: a view holding a BaiduMap that draws nothing. Its
// children are three plain empty views (map surface, a second layer that a caller removes by index,
// zoom controls).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	private final View zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		addView(new View(context));
		zoomControls = new View(context);
		addView(zoomControls);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Empty here, as is onPause, while the Baidu SDK's pair resumes and pauses the map's drawing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
