// Stand-in for the Baidu search SDK's GeoCoder. There is no search service here: it answers from a
// small in-memory gazetteer filled by the system property "baidu.gazetteer", entries
// "name|address|lat|lng" separated by ";". An address is found by the entry whose address or name
// contains it (or is contained in it); a point is named by its nearest entry, with the entries
// within POI_RADIUS metres as its places, nearest first. Answers reach the listener on the main
// thread, after the call returns, like the SDK's.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
	private static final double POI_RADIUS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		// The option's city is ignored here, while the Baidu SDK searches within it.
		String wanted = option.address == null ? "" : option.address.trim();
		for (PoiInfo place : gazetteer()) {
			if (wanted.length() > 0 && (place.address.contains(wanted) || wanted.contains(place.address)
					|| place.name.contains(wanted) || wanted.contains(place.name))) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.address = place.address;
				result.location = place.location;
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = point;
		List<PoiInfo> places = gazetteer();
		Collections.sort(places, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(point, a.location),
						DistanceUtil.getDistance(point, b.location));
			}
		});
		if (places.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = places.get(0).address;
			for (PoiInfo place : places) {
				if (DistanceUtil.getDistance(point, place.location) <= POI_RADIUS) {
					result.poiList.add(place);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static List<PoiInfo> gazetteer() {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		String setting = System.getProperty("baidu.gazetteer");
		if (setting == null) {
			return places;
		}
		for (String entry : setting.split(";")) {
			String[] f = entry.split("\\|");
			if (f.length == 4) {
				PoiInfo place = new PoiInfo();
				place.name = f[0].trim();
				place.address = f[1].trim();
				place.location = new LatLng(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
				places.add(place);
			}
		}
		return places;
	}
}
