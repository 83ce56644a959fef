// Stand-in for the Baidu map SDK's PolylineOptions: describes a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private final Polyline line = new Polyline();

	public PolylineOptions width(int width) {
		line.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		line.color = color;
		return this;
	}

	public PolylineOptions dottedLine(boolean dotted) {
		line.dotted = dotted;
		return this;
	}

	public PolylineOptions customTexture(BitmapDescriptor texture) {
		line.texture = texture;
		return this;
	}

	/**
	 * Lists of fewer than two points are accepted here, while the Baidu SDK throws
	 * IllegalArgumentException for them.
	 */
	public PolylineOptions points(List<LatLng> points) {
		line.points = new ArrayList<LatLng>(points);
		return this;
	}

	Overlay newOverlay() {
		Polyline copy = new Polyline();
		copy.width = line.width;
		copy.color = line.color;
		copy.dotted = line.dotted;
		copy.texture = line.texture;
		copy.points = line.points;
		return copy;
	}

	static class Polyline extends Overlay {
		int width;
		int color;
		boolean dotted;
		BitmapDescriptor texture;
		List<LatLng> points;
	}
}
