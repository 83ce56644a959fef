// Stand-in for the Baidu search SDK's GeoCodeResult: where an address lies.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	String address;
	LatLng location;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
