/*
 * Foreground service that records the user's trip as a series of stored location points. onCreate
 * registers this class as listener on a Baidu LocationClient and watches the system
 * location-provider setting. Each start command picks the trip id, starts or restarts fixes every
 * 30 seconds and pins a notification. Each accepted fix is timed by the GPS provider or the server
 * clock and moves to a fresh trip id when its day differs from the newest stored point. It is
 * skipped if a point with the same time exists, and is otherwise saved as an ImLocation row and
 * handed to the upload executor.
 */
package com.eltetec.services.geotrace;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImLocation;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.LocationResult;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.QueryWhereUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TraceService extends Service implements 
		BDLocationListener {

	/**
	 * Intent extra key under which TraceSpUtil passes the trip id to onStartCommand.
	 */
	public static final String TRACE_SESSION = "TRACE_SESSION";
	private EltetecApplication application = null;
	private Binder binder = new Binder();
	private TraceSpUtil traceSpUtil;
	/**
	 * location 本次行程记录的ID
	 */
	private String traceSessionId;

	/**
	 * Runs whenever the allowed location providers change. If GPS is on after the change, the
	 * client is restarted with fresh options; if it is off, only a log line is written.
	 */
	private final ContentObserver mGpsMonitor = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (gpsOpen(getApplicationContext())) {
				updateLocationProvider();
				MyLog.print(TraceService.this ,"gpsOpen = true *************");
			} else {
				MyLog.print(TraceService.this ,"gpsOpen = false *************");
			}
		}
	};

	private LocationClient locationClient;

	public static boolean gpsOpen(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(LOCATION_SERVICE));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onCreate() {
		application = (EltetecApplication) getApplication();
		traceSpUtil = application.getTraceSpUtil();
		// The listener is registered once here. updateLocationProvider only stops and restarts the
		// client, so fixes keep reaching onReceiveLocation across restarts.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		// Observes the secure setting that lists allowed providers, without descendants; onDestroy
		// unregisters it.
		getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
	}

	private void updateLocationProvider() {
		Log.d("Feng", "updateLocationProvider()");
		try {
			// Stopping a running client first lets the new options take effect on the following
			// start.
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
			LocationClientOption opt = new LocationClientOption();
			opt.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			opt.setCoorType("bd09ll");
			// Scan span is in milliseconds, so 30000 asks for a fix about every 30 seconds. The
			// requestLocation call below asks for one right away instead of waiting a full span.
			opt.setScanSpan(30000);
			opt.setIsNeedAddress(false);
			opt.setNeedDeviceDirect(false);
			locationClient.setLocOption(opt);
			locationClient.start();
			locationClient.requestLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stop();
			}
			if (mGpsMonitor != null) {
				getContentResolver().unregisterContentObserver(mGpsMonitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			// Tracking starts only when a user with a non-empty id is stored. Otherwise the
			// command does nothing beyond returning START_STICKY.
			if (application.getUserPreference().getUserInfo() != null && !TextUtils.isEmpty(application.getUserPreference().getUserId())) {
				// A sticky restart may pass a null intent; the stored trip id is then used.
				traceSessionId = intent != null ? intent.getStringExtra(TRACE_SESSION) : traceSpUtil.getLocalTraceId();
				MyLog.print(getApplicationContext(),"onStartCommand traceSessionId = " + traceSessionId);
				// Called on every start command, so a repeated start restarts the client with the
				// same 30-second options.
				updateLocationProvider();
				final Notification notification = new Notification(R.drawable.sign_off_small, "管信正在记录您的行程", System.currentTimeMillis());
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.trace_view);
				contentView.setTextViewText(R.id.textView, "管信正在记录您的行程");
				contentView.setImageViewResource(R.id.imageView, R.drawable.app_icon_small);
				notification.contentView = contentView;
				Intent notificationIntent = new Intent(this, TraceActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(this, "管信", "正在记录您的行程", contentIntent);
				// Foreground notification id 1; tapping it opens TraceActivity through the pending
				// intent.
				startForeground(1, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned on every path, including after a caught exception, so the system may recreate
		// the service after it is killed.
		return START_STICKY;
	}

	/**
	 * 判断是否跨天
	 */
	private boolean anotherDay(Date date) {
		// The newest stored point is taken as the row with the largest _ID, and only its calendar
		// day in yyyy-MM-dd form is compared with the given date. An empty table or a query error
		// yields false, so the first point never starts a new trip. For example, a fix taken just
		// after midnight, with the last row from the previous evening, gives two different day
		// strings and returns true.
		boolean anotherDay = false;
		try {
			String day = DateUtil.dateToString(date, "yyyy-MM-dd");
			List<ImLocation> imLocations = application.getEntityManager().query(ImLocation.class, null, null, " _ID DESC ", 0, 1);
			if (imLocations != null && imLocations.size() >= 1) {
				ImLocation last = imLocations.get(0);
				String lastDay = DateUtil.dateToString(last.getTime(), "yyyy-MM-dd");
				if (!day.equals(lastDay)) {
					anotherDay = true;
				}
			}

		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return anotherDay;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		StringBuilder log = new StringBuilder();
		log.append("onReceiveLocation ").append(
				("lat:" + location.getLatitude() + " lon:" + location.getLongitude()));
		if (!TextUtils.isEmpty(location.getTime())) {
			log.append("---" + location.getTime());
		} else {
			log.append("---null");
		}
		log.append("--LocType" + location.getLocType());
		Logger.d(log.toString());
		MyLog.print(getApplicationContext(),log.toString());
		Date serverTime = application.getServerTime();
		// Only GPS, offline and network fix types are stored. Any other type falls through with
		// only the log written.
		if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeOffLineLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
			long locTime;
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				// GPS fixes are timed by Android's last known GPS location rather than by the
				// Baidu result. If that fix has not changed, its time repeats and the duplicate
				// check below drops the point.
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc != null) {
					locTime = loc.getTime();
				} else {
					MyLog.print(getApplicationContext(),"GPS定位取,没有取到时间……");
					return;
				}
			} else {
				// Network and offline fixes use the server clock, and are dropped when it is
				// unavailable.
				if (serverTime == null) {
					MyLog.print(getApplicationContext(),"网络定位,没有取到服务器时间……"+location.getLocType());
					Logger.d("网络定位 没有取到服务器时间……");
					return;
				}
				locTime = serverTime.getTime();
				Logger.d("网络定位 locTime="+DateUtil.dateToString(new Date(locTime)));
			}
			LocationResult locationResult = new LocationResult();
			locationResult.setLatitude(location.getLatitude());
			locationResult.setLongitude(location.getLongitude());
			locationResult.setTime(locTime);
			locationResult.setAccuracy(location.getRadius());
			MyLog.print(getApplicationContext()," a valid point :lat=" + locationResult.getLatitude() + "--lon=" + locationResult.getLongitude() + "--time="
					+ DateUtil.dateToString(new Date(locationResult.getTime()), "yyyy-MM-dd HH:mm:ss")+"--traceSessionId="+traceSessionId
					+"--locType="+location.getLocType());
			try {
				// On a day rollover, updateId replaces both the in-memory trip id and the stored
				// one, so later points and later restarts use the new trip.
				if (anotherDay(new Date(locationResult.getTime()))) {
					traceSessionId = traceSpUtil.updateId();
					MyLog.print(getApplicationContext(),"anotherDay = true 分天 traceSessionId = " + traceSessionId
							+ "-- getSharedPreferences.traceSessionId=" + traceSessionId);
				} else {
					MyLog.print(getApplicationContext(),"anotherDay = false traceSessionId = " + traceSessionId);
				}
				try {
					// Points are unique by TIME. A match ends the handler, while a failed count is
					// only logged and the point is still saved.
					if (application.getEntityManager().count(ImLocation.class, QueryWhereUtil.toWhereClause("TIME"),
							new Object[] { locationResult.getTime() }) > 0) {
						MyLog.print(getApplicationContext(),"count > 0 ");
						return;
					}
				} catch (PersistException e) {
					Logger.e(e.getMessage(), e);
				}
				ImLocation imLocation = presist(application, locationResult);
				// The executor registered under UPLOAD_GEOTRACE_POINT is cast to
				// UploadGeoTracePointJobExecutor and receives the saved row, with its id set.
				if (imLocation != null) {
					((UploadGeoTracePointJobExecutor) application.getJobManager().getJobExecutor("UPLOAD_GEOTRACE_POINT"))
							.uploadTracePoint(imLocation);
				} else {
					MyLog.print(this,"fail save a point :" + locationResult.getTime());
				}
			} catch (Exception e) {
				MyLog.print(getApplicationContext(),e.getMessage());
				Logger.e(e.getMessage(), e);
			}
		}
	}

	private ImLocation presist(EltetecApplication application, LocationResult locationResult) {
		ImLocation imLoc = null;
		try {
			// Each point gets a random UUID as locationId, carries the current trip id as meterId
			// and starts unsynced.
			imLoc = new ImLocation();
			imLoc.setLocationId(UUID.randomUUID().toString());
			imLoc.setMeterId(traceSessionId);
			imLoc.setLatitude(locationResult.getLatitude());
			imLoc.setLongitude(locationResult.getLongitude());
			imLoc.setTime(new Date(locationResult.getTime()));
			imLoc.setWasSync(false);
			imLoc.setPrecision(locationResult.getAccuracy());
			// A null traceSessionId causes the point to be discarded here.
			if (TextUtils.isEmpty(imLoc.getLocationId()) || TextUtils.isEmpty(imLoc.getMeterId()) || imLoc.getTime() == null) {
				imLoc = null;
			} else {
				// persist returns the new row id. A negative value or a PersistException yields
				// null, which the caller logs as a failed save.
				long persistId = application.getEntityManager().persist(imLoc);
				if (persistId >= 0) {
					imLoc.setId(persistId);
				} else {
					imLoc = null;
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
			imLoc = null;
		}
		return imLoc;
	}
}
