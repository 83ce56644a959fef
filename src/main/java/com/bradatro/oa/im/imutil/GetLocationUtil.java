/*
 * Gets one location fix from the Baidu LocationClient and turns it into an AMapLocation. When a
 * network is connected, it adds a reverse-geocoded address before calling OnGetLocation.
 * requestLocation stores the callback and posts message 1 to a main-looper handler, which
 * registers this object, configures and starts the client, and sets a 60-second timeout.
 * onReceiveLocation accepts only types 61, 66 and 161. The application context must be an
 * OaApplication, because it is cast.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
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
import com.bradatro.oa.OaApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetLocationUtil implements BDLocationListener{
	
	private Context context;
	
	private LocationClient locationClient;
	private OnGetLocation onGetLocation;
	
	/**
	 * Set only by the report paths and never cleared, so on a reused instance the timeout skips
	 * its (null, null) report.
	 */
	private boolean getLoc = false;
	
	/**
	 * Bound to the main looper, so the client setup runs on the main thread whatever thread calls
	 * requestLocation.
	 */
	Handler sendLocHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取位置信息
				try{
					locationClient.registerLocationListener(GetLocationUtil.this);
					LocationClientOption opt = new LocationClientOption();
					opt.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
					opt.setCoorType("bd09ll");
					opt.setScanSpan(5000);
					opt.setIsNeedAddress(false);
					opt.setNeedDeviceDirect(false);
					locationClient.setLocOption(opt);
					locationClient.start();
					int i = locationClient.requestLocation();
					Log.d("syrenia_log", "<<<<<<<<<<<<<<<<<<<<<< "+i);
					// Created inside handleMessage, so this Handler also posts to the main looper;
					// the delay is 60 * 1000 ms.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try{
								if(!getLoc){
									onGetLocation.onLocationGet(null, null);
								}
								
								if (locationClient.isStarted())
									locationClient.stop();
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					}, 60*1000);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	public void requestLocation(final OnGetLocation onGetLocation){
		this.onGetLocation = onGetLocation;
		//在主线程中请求位置信息
		Message locMsg = sendLocHandler.obtainMessage(1);
		synchronized(this){
			sendLocHandler.sendMessage(locMsg);
		}
	}
	
	//实现BDLocationListener中的接口，只调用这一个方法就可以获取用户的地理位置信息
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation.getLocType() == 61 || bdLocation.getLocType() == 66 || bdLocation.getLocType() == 161) {
			Location loc = null;
			OaApplication application = (OaApplication) context.getApplicationContext();
			Log.d("syrenia_log", ">>>>>>>>>>>>>>>>>>> "+bdLocation.getTime());
			Date locTime = null;
			Date date = null;
			// For type 61 only, the platform GPS provider's last known fix is read, and its time
			// serves as a fallback timestamp.
			if (bdLocation.getLocType() == 61) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null) {
					Log.d("syrenia_log", "GPS None");
				} else {
					date = new Date(loc.getTime());
					Log.d("syrenia_log", "GPS Time = "+date.toLocaleString());
				}
			}
			// Timestamp order: server time from the application, then the GPS fix time, then the
			// SDK time parsed as yyyy-MM-dd HH:mm:ss, then the current clock if parsing fails.
			locTime = application.getServerTime();
			if (locTime == null) {
				long timestamp = System.currentTimeMillis();
				if (date == null) {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						timestamp = sf.parse(bdLocation.getTime()).getTime();
					} catch (ParseException e1) {
						
					}
					locTime = new Date(timestamp);
				} else {
					locTime = date;
				}
			}
			// The coordinates are copied as delivered, which is the bd09ll system set in the
			// options.
			loc = new Location("NetworkProvider");
			loc.setAccuracy(bdLocation.getRadius());
			loc.setAltitude(bdLocation.getAltitude());
			loc.setBearing(bdLocation.getDirection());
			loc.setLatitude(bdLocation.getLatitude());
			loc.setLongitude(bdLocation.getLongitude());
			loc.setSpeed(bdLocation.getSpeed());
			loc.setTime(locTime.getTime());
			final AMapLocation location = new AMapLocation(loc);
			locationClient.stop();
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Geocoding runs only with an available, connected network; offline, the callback gets
			// a null result with the bare location.
			if (netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected()) {
				LatLng geolat = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				ReverseGeoCodeOption option = new ReverseGeoCodeOption();
				option.location(geolat);
				GeoCoder coder = GeoCoder.newInstance();
				coder.reverseGeoCode(option);
				coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						Bundle bundle = new Bundle();
						if (result == null) {
							onGetLocation.onLocationGet(result, location);
							getLoc = true;
						} else {
							// The address goes into the location extras under the key desc.
							bundle.putString("desc", result.getAddress());
							location.setExtras(bundle);
							onGetLocation.onLocationGet(result, location);
							getLoc = true;
						}
					}
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
						Log.d("Feng", geoCodeResult.toString());
					}
				});
			} else {
				onGetLocation.onLocationGet(null, location);
				getLoc = true;
			}
		}
	}
	
	/**
	 * Receives (null, null) on timeout, (null, location) when offline or when the geocoder result
	 * is null, and otherwise (result, location) carrying the desc extra.
	 */
	public interface OnGetLocation {
		/**
		 * @param result  reverse result
		 * @param location GPS info
		 * 
		 */
		public void onLocationGet(ReverseGeoCodeResult result, AMapLocation location);
	}
	
	public GetLocationUtil(Context context) {
		this.context = context;
		locationClient = new LocationClient(context.getApplicationContext());
	}
}
