// Stand-in for the Baidu map SDK's Overlay: something added to a map; held as state, not drawn.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
