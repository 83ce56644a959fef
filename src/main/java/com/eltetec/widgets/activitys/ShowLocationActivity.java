/*
 * Shows one point on a Baidu map with a marker and a text bubble holding the address. Coordinates
 * arrive as int extras "lat" and "lon" in millionths of a degree, and if either is zero the screen
 * closes. The lifecycle overrides pass pause, resume and destroy on to the MapView, which stays
 * null when the coordinates are missing.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltetec.res.R;

public class ShowLocationActivity extends BaseActivity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_location);
		try {
			// A missing extra defaults to 0, which leads to the finish branch below.
			int lat = getIntent().getIntExtra("lat", 0);
			int lon = getIntent().getIntExtra("lon", 0);
			String address = getIntent().getStringExtra("address");

			if (lat != 0 && lon != 0) {

				mMapView = (MapView) findViewById(R.id.bmapView);
				mBaiduMap = mMapView.getMap();

				// 定位所在的经纬度
				LatLng point = new LatLng((double) lat / 1e6, (double) lon / 1e6);
				View view = LayoutInflater.from(this).inflate(R.layout.image, null);
				// The marker icon is made by rendering the inflated layout into a bitmap
				// descriptor.
				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
				OverlayOptions ooA = new MarkerOptions().position(point).icon(bd);
				mBaiduMap.addOverlay(ooA);

				// 显示文本
				Button btn = new Button(getApplicationContext());
				btn.setSingleLine(false);
				btn.setWidth(180);
				btn.setPadding(5, 5, 5, 5);
				btn.setTextColor(getResources().getColor(R.color.black));// 设置字体颜色
				btn.setGravity(Gravity.CENTER);
				// 设置文本框背景图
				btn.setBackgroundResource(R.drawable.title_function_bg);
				btn.setText(address);

				// 定位后详细地址
				InfoWindow mInfoWindow = new InfoWindow(btn, point, -15);

				mBaiduMap.showInfoWindow(mInfoWindow);
				// 移动到某经纬度
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.setMapStatus(u);
				// 改变地图级别
				u = MapStatusUpdateFactory.zoomTo(16);
				mBaiduMap.setMapStatus(u);
			} else {
				this.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the activity's own onDestroy runs.
		if (mMapView != null)
			mMapView.onDestroy();
		super.onDestroy();
	}

}
