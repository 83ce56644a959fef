/*
 * Locates the device, lists the located address followed by nearby POIs, and returns the chosen
 * point to the caller as a LocationInfo extra. onCreate wires up the map and asks GetLocationUtil
 * for one fix. The callback shows a failure message, returns at once when there is no address, or
 * fills the list and enables a tap-to-show-map panel. Row taps rewrite locationInfo and, once the
 * map is showing, recenter it. The OK button and back() deliver locationInfo with RESULT_OK, while
 * the back arrow finishes without a result. Coordinates are stored as integers scaled by 1E6.
 */
package com.eltetec.services.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.res.R;
import com.eltetec.services.geotrace.TraceService;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class LocationActivity extends BaseActivity {

    /**
     * Static, so it can outlive an instance; onDestroy clears it only when it still points at this
     * instance's view.
     */
    static MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private GetLocationUtil  getLocationUtil;
    /**
     * True only after the map panel was opened with non-zero coordinates; row taps move the map
     * only then.
     */
    private boolean showMapView = false;
    /**
     * Address of the original fix, restored when a row is deselected.
     */
    private String firstAdress;
    /**
     * Result handed back to the caller; it is updated by the fix and by each row tap.
     */
    private LocationInfo locationInfo = new LocationInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//必须在功能初始化之新调用
        setContentView(R.layout.location_map_view);
        initTopView();
        /***
         * 获取地图控件引用
         */
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The my-location layer is enabled so that the marker set later with setMyLocationData is
        // drawn.
        mBaiduMap.setMyLocationEnabled(true);
        getLocationUtil = new GetLocationUtil(this);
        // The result reaching this callback has no address when the device was offline or when
        // reverse geocoding returned nothing.
        getLocationUtil.requestLocation(new OnLocationResult() {
            @Override
            public void onLocationGet(final LocationResult result) {
                try {
                    // A null result means the 60 second timeout fired without a fix, so the
                    // progress bar is hidden and a failure message is shown.
                    if (result == null) {//定位失败
                        ((TextView) findViewById(R.id.pio_txtview)).setText("没有获取到位置信息");
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                    } else {
                        //保存 定位点数据
                        locationInfo.setLatitude((int) (result.getLatitude() * 1E6));
                        // Degrees are scaled by 1E6 and truncated to int, so 31.2345678 becomes
                        // 31234567.
                        locationInfo.setLongitude((int) (result.getLongitude() * 1E6));
                        if (result.getAddress() != null) {
                            locationInfo.setAddress(result.getAddress());
                            firstAdress = result.getAddress();
                        }
                        // Without an address there is nothing to list, so the screen returns the
                        // bare coordinates immediately. With an address but no POIs, nothing
                        // further is shown.
                        if (result.getAddress() == null){
                            back();
                        }else if (result.getPoiInfoList() != null && result.getPoiInfoList().size() != 0) {
                            ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                            ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                            // Tapping this panel reveals the map and, for non-zero coordinates,
                            // zooms to level 16 and centers a location marker there.
                            final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);
                            showMapTxtView.setVisibility(View.VISIBLE);
                            showMapTxtView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mMapView.setVisibility(View.VISIBLE);
                                        showMapTxtView.setVisibility(View.GONE);
                                        // A zero latitude or longitude skips map setup and leaves
                                        // showMapView false, so later row taps will not move the
                                        // map.
                                        if (result.getLatitude() != 0.0 && result.getLongitude() != 0.0) {
                                            //地图初始化，这里设置地图缩放级别
                                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));//11-19  13默认
                                        MyLocationData locData = new MyLocationData.Builder()
                                                .accuracy(result.getAccuracy())
                                                        // 此处设置开发者获取到的方向信息，顺时针0-360
                                                .direction(100)
                                                .latitude(result.getLatitude())
                                                .longitude(result.getLongitude()).build();
                                        //设置定位数据
                                        mBaiduMap.setMyLocationData(locData);

                                        //设置中心点
                                        LatLng ll = new LatLng(result.getLatitude(),
                                                result.getLongitude());
                                        MapStatusUpdate u = MapStatusUpdateFactory
                                                .newLatLng(ll);
                                        // Recenters with an animation at the same zoom;
                                        // showMapView is set only after the marker and center are
                                        // in place.
                                        mBaiduMap.animateMapStatus(u);
                                        showMapView = true;
                                    }} catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            ListView listView = (ListView) findViewById(R.id.pio_listview);
                            PoiInfo item = new PoiInfo();
                            // This branch is reached only with a non-null address, so the head
                            // row's name is always the located address.
                            item.name = result.getAddress() != null ? result.getAddress() : ";";
                            LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
                            item.location = latLng;
                            // The located point goes in at index 0 of the result's own POI list.
                            // List positions then match the getPoiInfoList() indices used in the
                            // click handler, and row 0 matches the adapter's initial selection.
                            result.getPoiInfoList().add(0, item);
                            final SignAdapter signAdapter = new SignAdapter(LocationActivity.this, result.getPoiInfoList());
                            listView.setAdapter(signAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // Coordinates of the tapped row; for row 0 they equal the
                                        // original fix.
                                        double lat = result.getPoiInfoList().get(position).location.latitude;
                                        double lon = result.getPoiInfoList().get(position).location.longitude;
                                        if (showMapView) {
                                            // Clears map overlays before the marker is redrawn at
                                            // the tapped point.
                                            mBaiduMap.clear();
                                            //地图初始化，这里设置地图缩放级别
                                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));//11-19  13默认
                                            MyLocationData locData = new MyLocationData.Builder()
                                                    .accuracy(result.getAccuracy())
                                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                                    .direction(100)
                                                    .latitude(lat)
                                                    .longitude(lon).build();
                                            //设置定位数据
                                            mBaiduMap.setMyLocationData(locData);

                                            //设置中心点
                                            LatLng ll = new LatLng(lat, lon);
                                            MapStatusUpdate u = MapStatusUpdateFactory
                                                    .newLatLng(ll);
                                            mBaiduMap.animateMapStatus(u);
                                        }
                                        locationInfo.setLatitude((int) (lat * 1E6));
                                        locationInfo.setLongitude((int) (lon * 1E6));
                                        // The remark is the name and address joined by a comma, so
                                        // name A and address B give A,B. With an empty name, the
                                        // remark starts with the comma.
                                        StringBuffer remark = new StringBuffer();
                                        if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).name)){
                                            remark.append(result.getPoiInfoList().get(position).name);
                                        }
                                        if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).address)){
                                            remark.append(",");
                                            remark.append(result.getPoiInfoList().get(position).address);
                                        }
                                        // Written on every tap, including a deselecting one; in
                                        // that case it is overwritten just below with the first
                                        // address.
                                        locationInfo.setAddress(remark.toString());
                                        // Tapping the selected row again clears the selection, and
                                        // the address and coordinates fall back to the first located place.
                                        if (signAdapter.setSelectIndex(position)){
                                            locationInfo.setAddress(firstAdress);
                                            locationInfo.setLatitude((int) (result.getLatitude() * 1E6));
                                            locationInfo.setLongitude((int) (result.getLongitude() * 1E6));
                                        }
                                        // Redraws the rows so only the new selection shows its
                                        // box.
                                        signAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Looks the view up again instead of relying on the static field, which another instance
        // may have replaced.
        MapView mapView = (MapView) findViewById(R.id.bmapView);
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mMapView == mapView) {
            mMapView = null;
        }
        super.onDestroy();
    }

    /**
     * Attaches locationInfo under key loc to the launching intent and finishes with RESULT_OK;
     * used by the OK button and by the no-address case.
     */
    private void back() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loc", locationInfo);
        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTopView() {
        ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        // The back arrow finishes without setting a result.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取我的位置信息");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("确定");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero longitude is treated as no location: the user gets a toast and the screen
                // closes without a result.
                if(locationInfo ==null || locationInfo.getLongitude() ==0 || locationInfo.getLongitude() == 0){
                    ToastUtil.showToast(LocationActivity.this, Toast.LENGTH_SHORT, "没有取到位置信息");
                    finish();
                }else{
                    back();
                }
            }
        });
        //获取手机GPS开启状态
        if (Build.VERSION.SDK_INT > 23){
            if (!TraceService.gpsOpen(this)){
                openGPSSet();
            }
        }
    }

    /**
     * The dialog's button opens the system location settings in a new task, falling back to the
     * general settings screen if no activity handles that; a second failure is ignored.
     */
    private void openGPSSet() {
        CustomDialog instructionDialog = new CustomDialog(this,"温馨提示",
                "必须打开位置开关才能开始签到，请您在设置中打开位置开关！", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    //如果打开位置设置项失败，则打开手机设置界面
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        instructionDialog.showD();
    }

    /**
     * List adapter over the POI rows that tracks one selected position, starting at row 0, or -1
     * when none is selected.
     */
    private class SignAdapter extends AbstractAdapter<PoiInfo> {
        private int selectIndex = 0;

        public SignAdapter(Context context, List<PoiInfo> mDatas) {
            super(context, mDatas, R.layout.activity_sign_adapter_item);
        }

        /**
         * 设置点中状态,并返回是否取消了选中
         * @param i
         * @return
         */
        public boolean setSelectIndex(int i) {
            // Acts as a toggle. Tapping the selected row clears the selection and returns true;
            // any other row becomes selected and returns false. With row 2 selected, tapping 2
            // gives -1 and true, and tapping 2 again gives 2 and false.
            boolean ret = false;
            if (selectIndex == i) {
                selectIndex = -1;ret = true;
            } else {
                selectIndex = i;
            }
            return ret;
        }

        /**
         * 填充
         * @param holder
         * @param item
         * @param position
         */
        @Override
        public void convert(BaseViewHolder holder, PoiInfo item, int position) {
            // Null items are left unbound. The box shows only on the selected row, the address
            // line is hidden when empty, and an empty name leaves the title unchanged.
            if (item!=null){
                if (position == selectIndex){
                    holder.getView(R.id.box).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.box).setVisibility(View.GONE);
                }
            if (!TextUtils.isEmpty(item.name)){
                ((TextView)holder.getView(R.id.title)).setText(item.name);
            }
            TextView contex = ((TextView)holder.getView(R.id.contex));
            if (!TextUtils.isEmpty(item.address)){
                contex.setVisibility(View.VISIBLE);
                contex.setText(item.address);
            }else{
                contex.setVisibility(View.GONE);
            }
        }}
    }
}
