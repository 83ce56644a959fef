/*
 * Lets the user set a customer's address on a Baidu map and returns it to the calling screen.
 * onCreate picks a starting point: stored coordinates from the passed CustomerAddress, else a
 * forward geocode of its address text, else a device location fix. The latitude and longitude
 * fields and the address text box are shared state, rewritten by the location listener, by the
 * geocoding callbacks and by a reverse geocode each time a map pan or zoom ends. The confirm
 * button packs the current text and coordinates into a new CustomerAddress and finishes with
 * RESULT_OK. getMap builds a LatLng from the two fields, so each caller sets them first.
 */
package com.eltetec.functions.crm.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.widget.CustomerAddress;

public class CustomerAddressModifyActivity extends BaseActivity {
	/**
	 * Read from the "address" extra; stays null when the caller sent none, which sends onCreate to
	 * the device-location branch.
	 */
	private CustomerAddress address;
	private MapView mMapView;	
	private BaiduMap mBaiduMap;
	private EditText inputAddressET;
	private GeoCoder mSearch;
	/**
	 * Boxed and null until stored coordinates, a location fix or a geocode result sets them; the
	 * confirm button sends whatever they hold at that moment.
	 */
	private Double latitude,longitude;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Lets only the first successful forward geocode center the map through getMap.
	 */
	private boolean firstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent.hasExtra("address")){
			address = (CustomerAddress) intent.getSerializableExtra("address");
		}
			
		/** 要使用百度地图并为之设置适配器，必须先掉用SDKInitializer.initialize（Context）该方法必须先于setContentView（）方法 **/
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_customer_address_map);

		initView();
		mSearch = GeoCoder.newInstance();
		mLocationClient = new LocationClient(getApplicationContext());// 初始化定位
		
		if(address!=null){
			// Stored coordinates are used only when both are present and Y is positive; X is
			// treated as latitude and Y as longitude, so X=31.2, Y=121.5 centers the map there,
			// while Y=0.0 falls through to geocoding the text.
			if(address.getX() != null && address.getY() != null && address.getY() > 0.0){
				latitude = address.getX();
	        	longitude = address.getY();
	        	showLocation(new LatLng(address.getX(),address.getY()));
	        	getMap();
	        	// showLocation uses its own GeoCoder, so mSearch with this listener only serves
	        	// the reverse geocodes fired when a pan ends.
	        	mSearch.setOnGetGeoCodeResultListener(listener);
			}else if(!TextUtils.isEmpty(address.getAddress())){
				// The country is passed as the city; getMap waits for the result in the listener's
				// onGetGeoCodeResult.
				GeoCodeOption geoCodeOption = new GeoCodeOption().city("中国").address(address.getAddress());    
		    	mSearch.setOnGetGeoCodeResultListener(listener);
		    	mSearch.geocode(geoCodeOption);    		
			}else{
				getLocation();
	        	mSearch.setOnGetGeoCodeResultListener(listener);  
			}
			// Shows the stored text at once; a later geocode callback may overwrite it.
			inputAddressET.setText(TextUtils.isEmpty(address.getAddress())?"":address.getAddress());
		}else{
			getLocation();
        	mSearch.setOnGetGeoCodeResultListener(listener);  
		}

	}
	
	private void initView(){
		initTopView("修改客户地址", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed, so input of only spaces counts as empty and is rejected.
						String addressStr = inputAddressET.getText().toString().trim();
						if(TextUtils.isEmpty(addressStr)){
							ToastUtil.showToast(CustomerAddressModifyActivity.this, "请输入地址");
						}else{
								Intent intent = getIntent();
								// Reuses the launching intent, so the result carries the same
								// "address" extra key that onCreate read.
								intent.putExtra("address", new CustomerAddress(addressStr,latitude,longitude));
								setResult(Activity.RESULT_OK, intent);
								finish();
						}
						
					}
				});
		mMapView = (MapView) findViewById(R.id.bmapView);
		inputAddressET = (EditText) findViewById(R.id.inputAddress);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
	}
	
	private void getMap(){
		//把原来的视图移除
        WindowManager wm = (WindowManager)
	            getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		
		MapStatus.Builder builder = new MapStatus.Builder();
		LatLng targetGeo = new LatLng(latitude,longitude);
		builder.target(targetGeo);
        // Zoom 18 centers the map tightly on the chosen point.
        builder.zoom(18.0f);
        MapStatus ms = builder.build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.setMapStatus(msu);
        
        // Only the finish callback acts: each pan or zoom that ends reverse-geocodes the new
        // center through mSearch, and the listener then rewrites the text and coordinates.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {  
            public void onMapStatusChangeStart(MapStatus mapStatus) {  
            }  
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            	LatLng targetGeo = mBaiduMap.getMapStatus().target;
            	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(targetGeo));       	
            }  
            public void onMapStatusChange(MapStatus mapStatus) {
            }  
        });
	}
	
	//定位
	private void getLocation(){
		// Results arrive in MyLocationListener, which ignores fixes that are not GPS, network or
		// offline types, so the client keeps reporting until one of those arrives.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 5000 ms scan span makes the client report repeatedly; onReceiveLocation stops it after
		// the first successful fix.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * Only a successful fix moves the map; getMap runs before showLocation, so the coordinates
	 * it reads are the raw fix, which showLocation may then replace with a nearby POI's.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)){
				// Stored before getMap, which builds its center from these fields.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				getMap();
				mLocationClient.stop();
				showLocation(new LatLng(location.getLatitude(),location.getLongitude()));
			}
		}
	}
	
	/**
	 * Creates a new GeoCoder per call, so its results bypass the shared listener and only fill the
	 * text box and coordinates.
	 */
	private void showLocation(LatLng point){
		ReverseGeoCodeOption opt = new ReverseGeoCodeOption();
		opt.location(point); 	
		GeoCoder gc = GeoCoder.newInstance();
		gc.reverseGeoCode(opt); 

		gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if(result !=null){
					// The first POI wins when both its address and name are non-empty; the text is
					// the address followed directly by the name, e.g. "Road 1" + "Park" gives
					// "Road 1Park", and the coordinates move to that POI.
					if(result.getPoiList() != null && result.getPoiList().size()>0
							&& result.getPoiList().get(0).address != null && !TextUtils.isEmpty(result.getPoiList().get(0).address)
							&& result.getPoiList().get(0).address != null && !TextUtils.isEmpty(result.getPoiList().get(0).name)){
			    		String addr = result.getPoiList().get(0).address + result.getPoiList().get(0).name;
			    		inputAddressET.setText(addr);
			    		latitude = result.getPoiList().get(0).location.latitude;
			    		longitude = result.getPoiList().get(0).location.longitude;
			    	}else if(result.getLocation() != null){
			    		inputAddressET.setText(result.getAddress());
			    		latitude = result.getLocation().latitude;
			    		longitude = result.getLocation().longitude;
			    	}
				}
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				Log.d("GeoDebug", arg0.toString());
			}
		});
	}
	
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null or failed forward geocode leaves the text, the coordinates and the map view
			// unchanged.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			} else {
				inputAddressET.setText(result.getAddress());
				latitude = result.getLocation().latitude;
	    		longitude = result.getLocation().longitude;
	    		
	    		if(firstLoad){
	    			firstLoad = false;
	    			getMap();
	    		}
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null POI list ends the callback before the error code is checked, so the text and
			// coordinates stay as they were.
			if(result == null || result.getPoiList() == null){
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
		    	if(result.getPoiList() != null && result.getPoiList().size()>0
						&& result.getPoiList().get(0).address != null && !TextUtils.isEmpty(result.getPoiList().get(0).address)
						&& result.getPoiList().get(0).address != null && !TextUtils.isEmpty(result.getPoiList().get(0).name)){
		    		String addr = result.getPoiList().get(0).address + result.getPoiList().get(0).name;
		    		inputAddressET.setText(addr);
		    		latitude = result.getPoiList().get(0).location.latitude;
		    		longitude = result.getPoiList().get(0).location.longitude;
		    	}else{
		    		inputAddressET.setText(result.getAddress());
		    		latitude = result.getLocation().latitude;
		    		longitude = result.getLocation().longitude;
		    	}
			}
		}
	}; 
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops location updates and releases the shared GeoCoder when the screen is destroyed.
		mLocationClient.stop();
		mSearch.destroy();// 销毁mSearch
	}	
}
