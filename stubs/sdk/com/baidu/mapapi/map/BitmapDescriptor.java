// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker; nothing is drawn, so it
// only keeps what it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}

	public void recycle() {
		source = null;
	}
}
