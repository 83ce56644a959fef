/*
 * Shows on a Baidu map where an address passed in the intent lies. onCreate sets up the map view
 * and a GeoCoder, registers this activity as its result listener and starts a forward geocode of
 * the address. The asynchronous result arrives in onGetGeoCodeResult, which clears earlier
 * overlays, places one marker, centres and zooms the map, and shows the resolved address below it.
 * The map view follows the activity's pause, resume and destroy, and the GeoCoder is released on
 * destroy.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.SignDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class PerCompAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener {
    public SignDialog dialog;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch = null;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        if(!this.getIntent().hasExtra("address")){
            finish();
        }
        setContentView(R.layout.activity_per_comp_location);
        // The company name, when given, becomes the screen title; otherwise a fixed location title
        // is used.
        if(getIntent().hasExtra("compName")){
            String companyName = getIntent().getStringExtra("compName");
            this.initTopView(companyName);
        }else {
            this.initTopView("地理位置");
        }
        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        textView=(TextView)findViewById(R.id.add_info);
        mSearch = GeoCoder.newInstance();
        // The listener is registered before SearchButtonProcess calls geocode, so the result has
        // somewhere to be delivered.
        mSearch.setOnGetGeoCodeResultListener(this);
        mMapView.showZoomControls(false);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(null != marker){
                    Button button = null;
                    try {
                        View v = LayoutInflater.from(PerCompAddressActivity.this).inflate(R.layout.map_btn, null);
                        button = (Button)v.findViewById(R.id.btn);
                        button.setBackgroundResource(R.drawable.title_function_bg);
                        button.setText(marker.getTitle());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        String address = this.getIntent().getStringExtra("address");

        SearchButtonProcess(address);
    }

    /**
     * Starts a geocode of the given address, with the city option set to a fixed country-wide
     * value; any exception thrown while starting it is printed and the map stays empty.
     */
    public void SearchButtonProcess(String address) {
        try {
            GeoCodeOption option = new GeoCodeOption()
                    .city("中国").address(address);
            // geocode returns at once; the point is delivered later to onGetGeoCodeResult.
            mSearch.geocode(option);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused before, and resumed after, the activity's own handling, so map
        // drawing follows the activity's visibility.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // The GeoCoder is released together with the map view when the activity is destroyed.
        mSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A missing result or any error code leaves the map as it is and only shows a not-found
        // toast.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showToast(this,  "抱歉，未能找到结果");
            return ;
        }
        // Clearing first keeps exactly one marker on the map, even if several results arrive.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.drawble_mark_sngle)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                .getLocation()));

// Zoom level 11 is applied as a separate update after centring on the point.
mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(11));

        textView.setText(result.getAddress());
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showToast(this, "抱歉，未能找到结果");
            return ;
        }
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.drawble_mark_sngle)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                .getLocation()));

        textView.setText(result.getAddress());
        ToastUtil.showToast(this, result.getAddress());
    }

}
