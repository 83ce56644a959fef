// Stand-in for the Baidu map SDK's InfoWindow: a bubble shown over a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final Object content;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this(view, position, yOffset, null);
	}

	public InfoWindow(BitmapDescriptor image, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this((Object) image, position, yOffset, listener);
	}

	private InfoWindow(Object content, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.content = content;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/**
	 * Declares no callback here, unlike the Baidu SDK's onInfoWindowClick.
	 */
	public interface OnInfoWindowClickListener {
	}
}
