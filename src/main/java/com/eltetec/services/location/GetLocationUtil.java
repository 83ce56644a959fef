/*
 * Gets one device position through the Baidu LocationClient, adds a timestamp and, when a network
 * is up, a reverse-geocoded address and nearby POIs, then passes the LocationResult to an
 * OnLocationResult callback. requestLocation stores the callback and posts message 1 to a
 * main-looper handler, which registers this object as listener, configures and starts the client,
 * and arms a 60 second timeout. onReceiveLocation builds the result and stops the client. The
 * getLoc flag is written by the result paths and read by the timeout, and it decides whether the
 * timeout reports null.
 */
package com.eltetec.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetLocationUtil implements BDLocationListener {

	private Context context;
	private LocationClient locationClient;
	private OnLocationResult onGetLocation;
	/**
	 * Reset to false each time a request starts and set true once a result is delivered, so the
	 * timeout reports failure only for a request that produced nothing.
	 */
	private boolean getLoc = false;
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	public GetLocationUtil(Context context) {
		this.context = context;
		locationClient = new LocationClient(context.getApplicationContext());
	}

	/**
	 * The callback is stored before the message is posted, so the handler and later location
	 * events can reach it; the client itself is always started on the main thread, not the
	 * caller's.
	 */
	public void requestLocation(OnLocationResult onLocationGet) {
		this.onGetLocation = onLocationGet;
		// 在主线程中启动定位
		Message locMsg = sendLocHandler.obtainMessage(1);
		synchronized (this) {
			sendLocHandler.sendMessage(locMsg);
		}
	}

	Handler sendLocHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 注册监听
					locationClient.registerLocationListener(GetLocationUtil.this);


					LocationClientOption option = new LocationClientOption();
					option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
					option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
					option.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
					option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
					option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
					locationClient.setLocOption(option);

					locationClient.start();
					int c = locationClient.requestLocation(); // 发送定位请求
					Logger.d("<<<<<<<<<<<<<<<<<<<<<< " + c);
					// 超过60s没有获取到信息，默认获取失败
					getLoc = false;
					// Cancels any timeout left from an earlier request, so only the newest one can
					// fire.
					timeoutHandler.removeCallbacksAndMessages(null);
					timeoutHandler.postDelayed(new Runnable() {
						public void run() {
							try {
									// Reports null only when no result was delivered within 60
									// seconds; in either case the client is stopped if it is still
									// running.
									if (getLoc == false) {
										onGetLocation.onLocationGet(null);
									}
									if (locationClient.isStarted()) {
										// 停止定位服务
										locationClient.stop();
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 60000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
        LocationResult locationResult = null;
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation | //	GPS定位结果
                bdLocation.getLocType() == BDLocation.TypeOffLineLocation | 	//离线定位结果
                bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {	//网络定位结果
        	EltetecApplication application = (EltetecApplication)context.getApplicationContext();
        	Logger.d(">>>>>>>>>>>>>>>>>>> " + bdLocation.getTime());
        	Date gpsTime = null;
        	// For a GPS fix, the time of the platform GPS provider's last known location is kept
        	// as a fallback timestamp.
        	if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){
				// 获取GPS设备的时间
				LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
				if (null == location) {
					Logger.d("GPS None");
				} else {
					Date date = new Date(location.getTime());
					Logger.d("GPS Time = " + date.toLocaleString());
					gpsTime = date;
				}
        	}
			// Timestamp precedence is server time from the application, then GPS provider time,
			// then the fix's own time string parsed as yyyy-MM-dd HH:mm:ss. If that parse fails,
			// the current clock is used.
			Date locTime = application.getServerTime();
			if(locTime == null){
				long time = System.currentTimeMillis();
				if (gpsTime == null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						time = sdf.parse(bdLocation.getTime()).getTime();
					} catch (ParseException e) {
					}
					locTime = new Date(time);
				}else{
					locTime = gpsTime;
				}
			}
			locationResult = new LocationResult();
			locationResult.setLatitude(bdLocation.getLatitude());
			locationResult.setLongitude(bdLocation.getLongitude());
			locationResult.setTime(locTime.getTime());
			locationResult.setAccuracy(bdLocation.getRadius());
			locationResult.setCountry("");
			locationResult.setProvince(bdLocation.getProvince());
			locationResult.setCity(bdLocation.getCity());

			// Stopped after the first accepted fix, because the 5 second scan span would otherwise
			// keep delivering fixes.
			locationClient.stop();// 获取到位置信息后停止定位服务


			// With no active network, or one that is not available or not connected, the result
			// goes out at once without address or POIs.
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	         //判断网络是否连接；  
          if(cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()){  
              //如果网络返回状态为未连接，则将默认位置信息返回
        	  onGetLocation.onLocationGet(locationResult);
        	  getLoc =  true;
          }else {
        	  //如果网络返回的状态是连接状态，则获取百度地址信息
			//////////////////////////////////////////获取详细地址信息////////////////////////////////////////////////////////////
			LatLng geolat = new LatLng(bdLocation.getLatitude(),
					bdLocation.getLongitude());
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(geolat);
			GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.reverseGeoCode(reverseGeoCodeOption);// 获取详细地址信息
			final LocationResult location = locationResult;
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					Log.d("Feng", geoCodeResult.toString());
				}

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult reverseGeoCodeResult) {
						// A null geocode result still counts as delivered, and the location goes
						// out without an address or POI list.
						if(reverseGeoCodeResult == null){
							getLoc =  true;
						}else {
							location.setAddress(reverseGeoCodeResult.getAddress());
							location.setPoiInfoList(reverseGeoCodeResult.getPoiList());
							getLoc =  true;
						}
						onGetLocation.onLocationGet(location);
				}
			});
			//////////////////////////////////////////获取详细地址信息结束////////////////////////////////////////////////////////////
        }
        }
	}

}
