// Stand-in for the Baidu location SDK's LocationClient. There is no positioning hardware here: the
// fix reported is the one given by the system property "baidu.location" = "lat,lng[,province,city]"
// (set on the command line or by a test), as a network fix; without it, a fix of no usable type.
// Fixes reach the listeners on the main thread, like the SDK's.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Only marks the client started, so no fix is reported until requestLocation is called,
	 * whereas the Baidu SDK's start begins locating itself.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a fix now; 0 when the request was taken, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(report);
		handler.post(report);
		return 0;
	}

	private static BDLocation currentLocation() {
		String setting = System.getProperty("baidu.location");
		if (setting == null || setting.trim().length() == 0) {
			return new BDLocation(0, 0, 0, 0, null, null);
		}
		String[] parts = setting.split(",");
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), 30f, parts.length > 2 ? parts[2].trim() : null,
				parts.length > 3 ? parts[3].trim() : null);
	}
}
