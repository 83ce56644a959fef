/*
 * Lets the user confirm their current position or pick a nearby place on a map, then hands the
 * choice back to the caller as a serializable WebLocationInfo under the "loc" extra. onCreate asks
 * GetLocationUtil for a location fix. The callback fills the first point from that fix. When
 * nearby places came back, it also centres the map and fills a list whose row 0 is the fixed
 * address. Tapping a row moves the map and records a select point, while SignAdapter tracks which
 * row is marked. The back key, the confirm button and a fix without an address all end in back(),
 * which chooses between RESULT_OK and RESULT_CANCELED.
 */
package com.eltetec.widgets.webapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.res.R;
import com.eltetec.services.location.GetLocationUtil;
import com.eltetec.services.location.LocationResult;
import com.eltetec.services.location.OnLocationResult;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class LocationForWebActivity extends BaseActivity {
    /**
     * Confirm button from the top bar; it stays hidden until a non-null fix arrives, then returns
     * the result through back().
     */
    TextView btnOk;
    /**
     * Static and shared by every instance; cleared when the instance that set it is destroyed.
     */
    static MapView mMapView = null;
    /**
     * Address of the fix, kept so that deselecting a row can restore it into the select point;
     * stays null when the fix has no address.
     */
    private String firstAdress;
    /**
     * Result sent back to the caller; filled by the location callback and by row taps, read by
     * back().
     */
    private WebLocationInfo webLocationInfo = new WebLocationInfo();

    private GetLocationUtil getLocationUtil;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map_view);
        initTopView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Turns on the map's own-location layer that setMyLocationData draws into below.
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.pio_showmap)).setVisibility(View.GONE);
        getLocationUtil = new GetLocationUtil(this);

        // The rest of the screen is built in this callback; until it runs the confirm button stays
        // hidden.
        getLocationUtil.requestLocation(new OnLocationResult() {

            @Override
            public void onLocationGet(final LocationResult result) {

                try {
                    // No fix: the prompt text reports it and the spinner is hidden, while the
                    // confirm button stays hidden.
                    if (result == null) {
                        ((TextView) findViewById(R.id.pio_txtview)).setText("没有获取到位置信息");
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                    } else {

                        btnOk.setVisibility(View.VISIBLE);
                        WebLocationPoint firstPoint = new WebLocationPoint();
                        webLocationInfo.setFirstPoint(firstPoint);
                        firstPoint.setLatitude(result.getLatitude());
                        firstPoint.setLongitude(result.getLongitude());
                        // Copied only when present, so firstAdress stays null otherwise.
                        if (result.getAddress() != null) {
                            firstPoint.setAddress(result.getAddress());
                            firstAdress = result.getAddress();
                        }
                        webLocationInfo.setAccuracy(result.getAccuracy());
                        webLocationInfo.setCountry(result.getCountry());
                        webLocationInfo.setProvince(result.getProvince());
                        webLocationInfo.setCity(result.getCity());


                        // Without an address there is nothing to list, so the screen returns at
                        // once; back() still reports RESULT_OK when both coordinates are non-zero.
                        if (result.getAddress() == null) {

                            back();

                        } else if (result.getPoiInfoList() != null && result.getPoiInfoList().size() != 0) {
                            findViewById(R.id.pio_txtview).setVisibility(View.GONE);
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            // A latitude or longitude of exactly 0.0 counts as no position, so the
                            // map is left where it is; back() applies the same test.
                            if (result.getLatitude() != 0.0 && result.getLongitude() != 0.0) {
                                // Zoom first, then the location marker, then the camera animates
                                // to the point.
                                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));

                                MyLocationData locData = new MyLocationData.Builder()
                                        .accuracy(result.getAccuracy())
                                        .direction(100).latitude(result.getLatitude())
                                        .longitude(result.getLongitude()).build();
                                mBaiduMap.setMyLocationData(locData);

                                LatLng ll = new LatLng(result.getLatitude(),
                                        result.getLongitude());
                                MapStatusUpdate u = MapStatusUpdateFactory
                                        .newLatLng(ll);
                                mBaiduMap.animateMapStatus(u);

                            }

                            ListView listView = (ListView) findViewById(R.id.pio_listview);
                            PoiInfo item = new PoiInfo();
                            // Row 0 is the fixed position itself, named by its address, so the
                            // user can pick it alongside the nearby places.
                            item.name = result.getAddress() != null ? result.getAddress() : ";";
                            LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
                            item.location = latLng;
                            // The same list goes to the adapter and is read by the click handler,
                            // so this shifts every nearby place down one: the first place returned
                            // becomes row 1.
                            result.getPoiInfoList().add(0, item);
                            final SignAdapter signAdapter = new SignAdapter(LocationForWebActivity.this, result.getPoiInfoList());
                            listView.setAdapter(signAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        double latitude = result.getPoiInfoList().get(position).location.latitude;
                                        double longitude = result.getPoiInfoList().get(position).location.longitude;

                                        // Clears drawn overlays before the marker moves to the
                                        // tapped place.
                                        mBaiduMap.clear();
                                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
                                        MyLocationData locData = new MyLocationData.Builder()
                                                .accuracy(result.getAccuracy())
                                                .direction(100).latitude(latitude)
                                                .longitude(longitude).build();
                                        mBaiduMap.setMyLocationData(locData);
                                        LatLng ll = new LatLng(latitude,
                                                longitude);
                                        MapStatusUpdate u = MapStatusUpdateFactory
                                                .newLatLng(ll);
                                        mBaiduMap.animateMapStatus(u);

                                        WebLocationPoint choicePoint = new WebLocationPoint();
                                        webLocationInfo.setSelectPoint(choicePoint);
                                        choicePoint.setLatitude(latitude);
                                        choicePoint.setLongitude(longitude);

                                        // Joins name and address with a comma: name "A" and
                                        // address "B" give "A,B"; an empty name with address "B"
                                        // gives ",B"; both empty give an empty string.
                                        StringBuffer sb = new StringBuffer();
                                        if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).name)) {
                                            sb.append(result.getPoiInfoList().get(position).name);
                                        }
                                        if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).address)) {
                                            sb.append(",");
                                            sb.append(result.getPoiInfoList().get(position).address);
                                        }

                                        choicePoint.setAddress(sb.toString());

                                        // Tapping the row that is already selected clears the
                                        // selection, and the select point's address and coordinates
                                        // fall back to the first located place.
                                        if (signAdapter.setSelectIndex(position)){
                                            choicePoint.setAddress(firstAdress);
                                            choicePoint.setLatitude(result.getLatitude());
                                            choicePoint.setLongitude(result.getLongitude());
                                        }

                                        // Redraws the rows so the box mark follows the new
                                        // selectIndex, or disappears from every row after a
                                        // deselect.
                                        signAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {

                                        // A failure while handling the tap is only logged; the map
                                        // and the result keep whatever was set before it.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the result through back() instead of the default finish; returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回按钮被点击
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Looks the view up again instead of using the static field, which another instance may
        // have replaced.
        MapView view = (MapView) findViewById(R.id.bmapView);
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (view != null) {
            view.onDestroy();
        }
        // Clears the shared field only if it still points at this screen's view, so a newer
        // instance keeps its reference.
        if (mMapView == view) {
            mMapView = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels when there is no first point or either of its coordinates is exactly 0.0; otherwise
     * returns the whole info as OK. A fix at 39.9, 0.0 cancels, while 39.9, 116.4 returns. The
     * caller's own intent is reused, so extras it sent come back as well.
     */
    private void back() {

        if (webLocationInfo == null || webLocationInfo.getFirstPoint() == null
                || webLocationInfo.getFirstPoint().getLongitude() == 0.0
                || webLocationInfo.getFirstPoint().getLatitude() == 0.0) {
            setResult(RESULT_CANCELED, getIntent());
            finish();

        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("loc", webLocationInfo);
            Intent it = getIntent();
            it.putExtras(bundle);
            setResult(RESULT_OK, it);
            finish();
        }

    }

    /**
     * Shows each place as a title, an optional address line and a box mark on the selected row.
     */
    private class SignAdapter extends AbstractAdapter<PoiInfo> {


        /**
         * Starts at 0, so row 0, the fixed position, is marked before any tap; -1 means no row is
         * marked.
         */
        private int selectIndex = 0;

        /**
         * Returns true when the tapped row was already selected, and clears the selection then.
         * Starting at 0: tapping row 0 gives -1 and true, tapping row 2 next gives 2 and false,
         * and tapping row 2 again gives -1 and true.
         */
        public boolean setSelectIndex(int selectIndex) {
            if (this.selectIndex == selectIndex) {
                this.selectIndex = -1;
                return true;
            } else {
                this.selectIndex = selectIndex;
            }

            return false;
        }

        public SignAdapter(Context context, List<PoiInfo> mDatas) {
            super(context, mDatas, R.layout.activity_sign_adapter_item);
        }

        @Override
        public void convert(BaseViewHolder holder, PoiInfo usp, int position) {
            // A null place leaves the row's views as they were.
            if (usp == null) {
                return;
            }

            if (position == selectIndex) {
                holder.getView(R.id.box).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.box).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(usp.name)) {
                ((TextView) holder.getView(R.id.title)).setText(usp.name);
            }

            TextView contex = (TextView) holder.getView(R.id.contex);
            // The address line is hidden, not left blank, when the place has none.
            if (!TextUtils.isEmpty(usp.address)) {
                contex.setVisibility(View.VISIBLE);
                contex.setText(usp.address);
            } else {
                contex.setVisibility(View.GONE);
            }


        }


    }

    /**
     * Wires the top bar. The back arrow finishes without calling setResult, so no "loc" extra is
     * returned. The confirm button starts hidden and runs back().
     */
    private void initTopView() {

        btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取我的位置信息");
        btnOk.setText("确定");
        btnOk.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                back();


            }
        });
    }





}
