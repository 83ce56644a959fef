/*
 * Shows a single point on a Baidu map with a marker and an info window that holds an address text.
 * The coordinates arrive as integer intent extras in millionths of a degree; if either one is 0 or
 * missing, the activity finishes without building the map. Pause, resume and destroy are passed on
 * to the MapView, each guarded against the null left when the map was never set up.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;

/**
 * 显示定位结果
 */
public class ShowLocationActivity extends BaseActivity {

    /**
     * MapView 是地图主控件
     */
    private MapView mMapView = null;
    /**
     * Assigned only when both coordinates are non-zero.
     */
    private BaiduMap mBaiduMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        try {
            int lat = getIntent().getIntExtra("lat", 0);
            int lon = getIntent().getIntExtra("lon", 0);
            String address = getIntent().getStringExtra("address");
            // A coordinate of exactly 0, on the equator or the prime meridian, is also treated as
            // missing.
            if (lat == 0 || lon == 0) {
                finish();
            } else {
                mMapView = (MapView) findViewById(R.id.bmapView);
                mBaiduMap = mMapView.getMap();
                // Dividing by 1E6 turns the integers into degrees, so 39915000 becomes 39.915.
                LatLng pt = new LatLng((double) lat / 1E6, (double) lon / 1E6);
                // The marker icon is a bitmap drawn from a view inflated from R.layout.image.
                View view = LayoutInflater.from(this).inflate(R.layout.image, null);
                BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
                OverlayOptions ooA = new MarkerOptions().position(pt).icon(bd);
                mBaiduMap.addOverlay(ooA);
                //创建InfoWindow展示的view
                Button button = new Button(getApplicationContext());
                //设置文本自动换行
                button.setSingleLine(false);
                // setWidth takes pixels, so the info window is 180 px wide whatever the screen
                // density.
                button.setWidth(180);
                button.setPadding(5, 5, 5, 5);
                button.setTextColor(getResources().getColor(R.color.black));
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.title_function_bg);
                button.setText(address);
                //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                InfoWindow mInfoWindow = new InfoWindow(button, pt, -15);
                //显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                // 移动到地图中心，zoom = 16.0
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
                // Applied after centering as a separate status update, giving zoom level 16.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
            }
        } catch (Exception e) {
            // A failure partway through setup is only printed, and the activity stays open with
            // whatever overlays were already added.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null) {

            mMapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            // The map is destroyed before super.onDestroy runs.
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
