/*
 * Records a trail of device positions for a trip session in a background service.
 * startTraceService waits five seconds on the main looper, then starts or stops the service
 * according to the "boolean_get_location" preference, and startService tags the intent with a
 * session id from TimeMeter. When the "PKL_ID" preference is "Y", onStartCommand keeps that id,
 * sets the Baidu LocationClient to a 30 second scan and goes foreground. Each fix reaches
 * onReceiveLocation, gets a timestamp from the last GPS fix or from the application's server time,
 * is wrapped as an AMapLocation and stored as an ImLocation row. A new session id is made when the
 * fix falls on a different day than the newest stored row, and a settings observer restarts the
 * client when GPS is switched on.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.eltetec.utils.MyLog;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.im.improvider.TimeMeter;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;

import java.util.Date;
import java.util.UUID;

/**
 * The service is also the listener of its own LocationClient, so every fix the client produces
 * comes back to onReceiveLocation on this instance.
 */
public class TraceService extends Service implements BDLocationListener {
    public static final String SIGN_TRACE = "sign_trace";
    public static final String OPEN_SIGN_TRACE = "open_sign_trace";
    /**
     * Intent extra key under which startService passes the trip id and onStartCommand reads it
     * back.
     */
    public static final String TRACE_SESSION = "TRACE.SESSION";
    /**
     * Becomes the meter id of every saved point. It is set in onStartCommand and replaced in
     * onReceiveLocation on a day change; handLocation skips saving while it is still empty.
     */
    private String traceSessionId;
    /**
     * onBind hands out this plain Binder, which declares no methods, so bound clients get no calls
     * on the service through it.
     */
    private Binder binder = new Binder();
    private long lastLocalTime = 0;
    private long lastLocationTime = 0;


    /**
     * A new Handler is made on each call, so repeated calls each queue their own delayed check.
     * Only message 1000 does anything.
     */
    public static void startTraceService(final Context context) {
        Handler handler = null;
        Message message = null;
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        // Failures in the preference read or in the service calls are printed and
                        // dropped, so the main looper is not brought down.
                        try {
                            boolean getLocation = locationOpen(context);
                            if (getLocation) {
                                startService(context);
                            } else {
                                stopServices(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        message = handler.obtainMessage(1000);
        handler.sendMessageDelayed(message, 5000);
    }

    /**
     * A missing key reads as false, so until the switch is saved as true the delayed check stops
     * the service.
     */
    public static boolean locationOpen(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("get_location", Context.MODE_APPEND);
        return sharedPreferences.getBoolean("boolean_get_location", false);
    }

    /**
     * Every call opens a new TimeMeter session. If the service is already running, onStartCommand
     * runs again and switches to the new id.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), TraceService.class);
        MyLog.print(context, "位置记录开已经打开……  ");
        String id = TimeMeter.startTimeMeter(context);
        intent.putExtra(TRACE_SESSION, id);
        MyLog.print(context, "开启服务 行程id为：" + id);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Stopping leads to onDestroy, which stops the client and removes the settings observer.
     */
    public static void stopServices(Context context) {
        MyLog.print(context, "位置记录开关没有打开……  ");
        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), TraceService.class));
    }

    /**
     * Looks only at the GPS provider; an enabled network provider alone gives false.
     */
    public static boolean gpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Created once in onCreate, configured and started in updateLocationProvider, and stopped in
     * onDestroy.
     */
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        // The listener is registered only here; updateLocationProvider stops and restarts the same
        // client, so the listener stays attached across restarts.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);

        // 监视地理位置开关是否打开
        this.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);

    }

    /**
     * Fires on any change to the allowed location providers. Only a change that leaves GPS enabled
     * restarts the client, and this happens whatever the "PKL_ID" preference holds.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (TraceService.gpsOpen(getApplicationContext())) {
                updateLocationProvider();
            }
        }
    };

    /**
     * Stops a running client, applies a fresh option set and starts it again. It then asks for a
     * fix at once, rather than only waiting for the first periodic request.
     */
    private void updateLocationProvider() {
        Log.d("Feng", "updateLocationProvider()");
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            // Saved points keep these bd09ll coordinates as delivered; handLocation does no
            // conversion.
            option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
            // 30 * 1000 ms gives one periodic location request every 30 seconds.
            int span = 30 * 1000;
            option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
            option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            locationClient.setLocOption(option);
            locationClient.start();
            locationClient.requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The client is stopped only if onCreate created it and it is running. Then the observer
        // registered in onCreate is removed.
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

    /**
     * Runs on every startService call and again on sticky restarts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastLocalTime = 0;
        lastLocationTime = 0;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            // The default "N" means a missing value leaves tracking off.
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("savepass", Context.MODE_PRIVATE);
            String pkl_id = sharedPreferences.getString("PKL_ID", "N");
            // Tracking begins only when the "PKL_ID" preference is "Y" and the intent carries a
            // session id or is null. Otherwise the call just returns START_STICKY without starting
            // the location client.
            if ("Y".equals(pkl_id)) {
                // After a sticky restart the system may pass a null intent; the stored trip id is
                // then used.
                if (intent == null || intent.hasExtra(TRACE_SESSION)) {
                    // An explicit intent supplies the id from startService. A null intent, as
                    // after a sticky restart, opens a new TimeMeter session instead.
                    traceSessionId = intent == null ? TimeMeter.startTimeMeter(this) : intent.getStringExtra(TRACE_SESSION);
                    MyLog.print(getApplicationContext(), "onStartCommand traceSessionId = " + traceSessionId);
                    Log.d("Feng", "traceSessionId:" + traceSessionId);
                    // A repeated start command restarts the one existing client rather than adding
                    // a second one.
                    this.updateLocationProvider();

                    // The notification uses a custom view, and tapping it opens TraceActivity.
                    Notification notification = new Notification(R.drawable.sign_off_small, "管信正在记录您的行程",
                            System.currentTimeMillis());
                    RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.trace_view);
                    contentView.setTextViewText(R.id.textView, "管信正在记录您的行程");
                    contentView.setImageViewResource(R.id.imageView, R.drawable.app_icon_2);
                    notification.contentView = contentView;
                    Intent notificationIntent = new Intent(this, TraceActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                    // set the latest event information to gonna show in the status bar
                    notification.setLatestEventInfo(this,"管信", "正在记录您的行程", contentIntent);
                    // Always uses id 1, so a repeated start command replaces the same foreground
                    // notification.
                    startForeground(1, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY makes the system recreate a killed service and call this method again,
        // possibly with a null intent, which the branch above handles.
        return START_STICKY;
    }

    /**
     * Gives true only when a stored ImLocation row exists and its "time" falls on a different
     * yyyy-MM-dd day than now. For example, a newest row from late evening and a fix just after
     * midnight give true. An empty table or any error gives false.
     */
    private boolean anotherDay(Date now) {
        boolean ishave = false;
        try {
            String time = DateUtil.dateToString(now, "yyyy-MM-dd");
            StringBuffer sortOrder = new StringBuffer();
            // The string becomes " _id DESC LIMIT  0 , 1", so the provider returns only the row
            // with the highest _id.
            sortOrder.append(" _id DESC LIMIT  ").append(0).append(" , ").append(1);
            Cursor cursor = this.getContentResolver().query(ImLocation.CONTENT_URI, null, null, null, sortOrder.toString());
            String imtime = "";
            if (cursor != null && cursor.moveToNext()) {
                imtime = DateUtil.dateToString(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex("time"))), "yyyy-MM-dd");
                if (!time.equals(imtime)) {
                    ishave = true;
                }
            }
            CursorUtil.close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ishave;
        }
    }

    /**
     * Copies the fix into a new ImLocation with a random UUID, the current session id, the fix
     * time, its accuracy as precision and an unsynced flag.
     */
    private void handLocation(AMapLocation location) throws Exception {
        ImLocation imLocation = new ImLocation();
        imLocation.setLocationId(UUID.randomUUID().toString());
        imLocation.setMeterId(traceSessionId);
        imLocation.setImLatitude(location.getLatitude());
        imLocation.setImLongitude(location.getLongitude());
        imLocation.setTime(new Date(location.getTime()));
        imLocation.setWasSync(false);
        imLocation.setPrecision(location.getAccuracy());

        // The UUID is never empty, so in practice the check drops points while traceSessionId is
        // null. That can happen when the observer started the client before any start command set
        // an id.
        if (!TextUtils.isEmpty(imLocation.getLocationId()) && !TextUtils.isEmpty(imLocation.getMeterId()) && imLocation.getTime() != null) {
            imLocation.save(getApplicationContext());
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer();
        sb.append("lat:" + location.getLatitude() + "----lon:" + location.getLongitude());
        if (!TextUtils.isEmpty(location.getTime())) {
            sb.append("---" + location.getTime());
        } else {
            sb.append("---null");
        }
        sb.append("--LocType" + location.getLocType());
        Log.d("Feng", sb.toString());

        OaApplication application = (OaApplication) getApplication();
        Date serverTime = application.getServerTime();
        // 61 GPS定位结果，GPS定位成功；
        // 66 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果 ；
        // 161： 表示网络定位结果，网络定位成功；
        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
            long locTime;
            // GPS fixes take their time from Android's last known GPS location, not from the
            // BDLocation. If there is none, the fix is dropped.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // 取系统最后一次GPS定位的时间
                Location last_loction = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last_loction != null) {
                    locTime = last_loction.getTime();
                    Log.d("syrenia_log", "GPS locTime=" + DateUtil.dateToString(new Date(locTime)));
                } else {
                    Log.d("syrenia_log", "GPS None");
                    MyLog.print(getApplicationContext(), "GPS定位取,没有取到时间……");
                    return;
                }
            } else {
                // Network and offline fixes take the application's server time, and the fix is
                // dropped while that time is null.
                if (serverTime != null) {
                    locTime = serverTime.getTime();
                    Log.d("syrenia_log", "网络定位 locTime=" + DateUtil.dateToString(new Date(locTime)));
                } else {
                    MyLog.print(getApplicationContext(), "网络定位,没有取到服务器时间……");
                    Log.d("syrenia_log", "网络定位 没有取到服务器时间……");
                    return;
                }
            }
            // The provider name is "NetworkProvider" whatever the fix type. The radius becomes the
            // accuracy and locTime becomes the time that handLocation saves.
            Location lasLocation = new Location("NetworkProvider");
            lasLocation.setAccuracy(location.getRadius());
            lasLocation.setAltitude(location.getAltitude());
            lasLocation.setBearing(location.getDirection());
            lasLocation.setLatitude(location.getLatitude());
            lasLocation.setLongitude(location.getLongitude());
            lasLocation.setSpeed(location.getSpeed());
            lasLocation.setTime(locTime);
            AMapLocation mapLocation = new AMapLocation(lasLocation);
            MyLog.print(getApplicationContext(), " a new point :lat=" + lasLocation.getLatitude() + "--lon=" + lasLocation.getLongitude() + "--time=" + DateUtil.dateToString(new Date(mapLocation.getTime()), "yyyy-MM-dd HH:mm:ss") + "--traceSessionId=" + traceSessionId + "--locType=" + location.getLocType());
            try {
                // Checked before saving, so the comparison is against the previous stored point.
                // On a day change the activity's session is cleared and a new random id is saved
                // under "last_geo_sessionid".
                if (this.anotherDay(new Date(mapLocation.getTime()))) {
                    TraceActivity.clearSessionId(getApplicationContext());
                    SharedPreferences sharedPreferences_lastuuid = this.getApplicationContext().getSharedPreferences("last_geo_sessionid", Context.MODE_PRIVATE);
                    traceSessionId = UUID.randomUUID().toString();
                    sharedPreferences_lastuuid.edit().putString("last_geo_sessionid", traceSessionId).commit();
                    // Read back from the same preferences only so the log shows what was stored.
                    String temp_string = getSharedPreferences("last_geo_sessionid", Context.MODE_PRIVATE).getString("last_geo_sessionid", "null");
                    MyLog.print(getApplicationContext(), "anotherDay = true 分天 traceSessionId = " + traceSessionId + "-- getSharedPreferences.traceSessionId=" + temp_string);

                } else {
                    MyLog.print(getApplicationContext(), "anotherDay = false traceSessionId = " + traceSessionId);
                }
                // handLocation runs only when pointRepit returns false for this time. Two GPS
                // callbacks 30 s apart with no new GPS fix both carry the same last-known time
                // into this check.
                if (!ImLocation.pointRepit(this, new Date(mapLocation.getTime()))) {
                    handLocation(mapLocation);
                }
            } catch (Exception e) {
                // A failure here is printed and the point is not saved.
                e.printStackTrace();
            }
        }
    }

}
