/*
 * Collects the location for a sign-in/out record before passing the record on to the camera
 * screen. onCreate takes the SignInOut from the intent, asks GetLocationUtil for a fix and a
 * reverse-geocoded address, and writes coordinates, time and place into the record. When there is
 * no address or the POI list is empty, it goes straight to takeCamera. Otherwise it lists the POIs
 * in SignAdapter so the user can refine the place text, and a link can reveal a Baidu map centred
 * on the fix. takeCamera forwards the record and finishes only when the coordinates are non-zero,
 * and the top bar's button either calls it or shows a notice dialog.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.im.imutil.GetLocationUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;

import java.util.Date;
import java.util.List;

/**
 * 功能:考勤
 */
public class SignInOutActivity extends BaseActivity {
    /**
     * Static, holding the map view of the current screen until that screen is destroyed.
     */
    static MapView mMapView = null;
    private GetLocationUtil getLocationUtil;
    /**
     * The record being filled in. Coordinates, time and place are written here and then passed on
     * to the camera screen under the same "SignInOut" key that onCreate reads.
     */
    private SignInOut signInOut;
    private BaiduMap mBaiduMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_map_view);
        if (getIntent().hasExtra("SignInOut")) {
            signInOut = (SignInOut) getIntent().getSerializableExtra("SignInOut");
            // A record without a sign type closes the screen at once. The else branch keeps the
            // map and location setup from running.
            if(signInOut.getSignType()==null){
                finish();
            }else {
                initTopView();
                mMapView = (MapView) findViewById(R.id.bmapView);
                mBaiduMap = mMapView.getMap();
                mBaiduMap.setMyLocationEnabled(true);
                mMapView.setLongClickable(true);
                getLocationUtil=new GetLocationUtil(this.getApplicationContext());
                getLocationUtil.requestLocation(new GetLocationUtil.OnGetLocation() {
                    @Override
                    public void onLocationGet(final ReverseGeoCodeResult mkAddrInfo, final AMapLocation aMapLocation) {
                        try {
                            // A null location means no fix. The GPS prompt is shown, the spinner
                            // is hidden, and the record's coordinates are left as they came in.
                            if (aMapLocation == null) {
                                ((TextView) findViewById(R.id.pio_txtview)).setText(getResources().getString(R.string.opengps));
                                ((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);

                            } else {
                                final TextView signGeo = (TextView) findViewById(R.id.sign_geo);
                                // Coordinates are stored as degrees times one million, truncated
                                // to int. For example, latitude 39.915123 becomes 39915123. X
                                // holds latitude and Y holds longitude, and both being 0 is what
                                // takeCamera treats as no location.
                                signInOut.setX((int)(aMapLocation.getLatitude()*1000000));
                                signInOut.setY((int)(aMapLocation.getLongitude()*1000000));
                                // The fix time replaces the record's sign time only when it is
                                // positive.
                                if(aMapLocation.getTime()>0){
                                    signInOut.setSignTime(new Date(aMapLocation.getTime()));
                                }

                                // With no address the record goes to the camera with coordinates
                                // only, and its place is not set.
                                if (mkAddrInfo == null) {
                                    takeCamera();
                                } else {
                                    signGeo.setText("地址:" + mkAddrInfo.getAddress());
                                    signInOut.setPlace(mkAddrInfo.getAddress());
                                    // An empty POI list also skips the chooser, and the place
                                    // stays the bare address set just above.
                                    if (mkAddrInfo.getPoiList() == null || mkAddrInfo.getPoiList().size() == 0) {
                                        takeCamera();
                                    } else {
                                        ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                                        ((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
                                        ((TextView) findViewById(R.id.sign_geo_remark)).setVisibility(View.VISIBLE);
                                        final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);
                                        showMapTxtView.setVisibility(View.VISIBLE);
                                        // The map stays hidden until this link is tapped. It is
                                        // centred at zoom 17, with a fixed direction of 100, only
                                        // when neither coordinate is exactly 0.
                                        showMapTxtView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    mMapView.setVisibility(View.VISIBLE);
                                                    showMapTxtView.setVisibility(View.GONE);
                                                    if(aMapLocation.getLatitude()!=0&&aMapLocation.getLongitude()!=0) {
                                                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
                                                        MyLocationData locData = new MyLocationData.Builder()
                                                                .accuracy(aMapLocation.getAccuracy())
                                                                .direction(100).latitude(aMapLocation.getLatitude())
                                                                .longitude(aMapLocation.getLongitude()).build();
                                                        mBaiduMap.setMyLocationData(locData);
                                                        LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                                                        mBaiduMap.animateMapStatus(u);
                                                    }

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                        final ListView listView = (ListView) findViewById(R.id.pio_listview);
                                        // The adapter holds the geocoder's POI list. The click
                                        // handler below reads the same list by position, so rows
                                        // and names line up.
                                        final SignAdapter signAdapter = new SignAdapter(SignInOutActivity.this, mkAddrInfo.getPoiList());
                                        listView.setAdapter(signAdapter);
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                try {
                                                    // The place text is rebuilt from the bare address on
                                                    // every tap. Selecting a POI with a name appends
                                                    // that name in parentheses with a suffix. Tapping
                                                    // the selected row again clears the selection and
                                                    // leaves just the address. A POI without a name also
                                                    // gives just the address.
                                                    StringBuffer remark = new StringBuffer();
                                                    remark.append(mkAddrInfo.getAddress());
                                                    if (!signAdapter.setSelectIndex(position)) {
                                                        if (!TextUtils.isEmpty(mkAddrInfo.getPoiList().get(position).name)) {
                                                            remark.append("(");
                                                            remark.append(mkAddrInfo.getPoiList().get(position).name);
                                                            remark.append(" 附近)");
                                                        }
                                                    }
                                                    signGeo.setText("地址:" + remark.toString());
                                                    signInOut.setPlace(remark.toString());
                                                    signAdapter.notifyDataSetChanged();
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is found in this screen's layout rather than read from the static field,
        // since another instance may have written its own view there.
        MapView view = (MapView) findViewById(R.id.bmapView);
        if (view != null) {
            view.onDestroy();
        }
        // The static field is cleared only when it still holds this screen's view, so a newer
        // screen's map reference is not dropped.
        if (mMapView == view) {
            mMapView = null;
        }
        super.onDestroy();
    }

    /**
     * 打开相机 拍照
     */
    private void takeCamera() {
        // Both coordinates being 0 counts as no fix, so a toast is shown and the screen stays.
        // Otherwise this screen finishes after starting the camera, so going back from the camera
        // does not return here.
        if(signInOut==null||(signInOut.getX()==0&&signInOut.getY()==0)){
            ToastUtil.showToast(SignInOutActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.signinout_fail_req_loc));
        }else {
            Intent intent = new Intent(SignInOutActivity.this, SignInOutCameraActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SignInOut", signInOut);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }

    /**
     * A single-selection list of POIs. selectIndex is -1 when no row is selected.
     */
    public static class SignAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectIndex = -1;
        private List<PoiInfo> mData;

        public SignAdapter(Activity activity, List<PoiInfo> mData) {
            this.mData = mData;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public PoiInfo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Toggles the selection. Tapping the selected row resets it to -1 and returns true, and
         * any other row becomes selected and returns false. For example, with selectIndex 2, pos 2
         * gives -1 and true, while pos 3 gives 3 and false.
         */
        public boolean setSelectIndex(int pos) {
            if (selectIndex == pos) {
                selectIndex = -1;
                return true;
            } else {
                selectIndex = pos;
                return false;
            }
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup viewgroup) {
            final ViewHold holder;
            View view = convertView;
            // Rows are recycled through the holder stored in the view's tag. That is why the check
            // mark is set in both branches below: a reused row must not keep the previous row's
            // mark.
            if (null == view) {
                holder = new ViewHold();
                view = inflater.inflate(R.layout.activity_sign_adapter_item, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.contex = (TextView) view.findViewById(R.id.contex);
                holder.imageViewCheck = (ImageView) view.findViewById(R.id.box);
                view.setTag(holder);

            } else {
                holder = (ViewHold) view.getTag();
            }
            try {
                PoiInfo poi = mData.get(position);
                if (poi != null) {
                    if (position == selectIndex) {
                        holder.imageViewCheck.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageViewCheck.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(poi.name)) {
                        holder.title.setText(poi.name);
                    }
                    // The second text line is hidden for every row, so only the POI name and check
                    // mark show.
                    holder.contex.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }


    static class ViewHold {
        TextView title;
        TextView contex;
        ImageView imageViewCheck;
    }
    /**
     * The back icon closes the screen. The top bar's OK button is relabelled to take a photo and
     * leads to the camera or to the notice dialog.
     */
    private void initTopView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInOutActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("获取位置信息");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("拍照");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signInOut != null) {
                    // With both coordinates still 0, a dialog explains that the location is
                    // missing instead of going to the camera.
                    if(signInOut.getX()==0&&signInOut.getY()==0){
                        initDialogView();
                    }else {
                        takeCamera();
                    }
                }
            }
        });
    }
    /**
     * Shows a notice with the location-failure text. The cancel button is hidden below, so
     * confirm, which only dismisses the dialog, is the one button offered.
     */
    public void initDialogView() {
        final CustomDialog dialogView = new CustomDialog(SignInOutActivity.this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText(getResources().getString(R.string.signinout_fail_req_loc));
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }
        });
        dialogView.getBtnCancel().setVisibility(View.GONE);
    }
}
