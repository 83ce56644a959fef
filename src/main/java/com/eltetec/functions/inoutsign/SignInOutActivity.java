/*
 * Handles the location step of a sign-in or sign-out. It takes a SignInOut from the intent,
 * requests one location fix, and writes the coordinates, time and address into that object. It
 * then lists nearby POIs so the user can refine the place before going to SignInOutCameraActivity.
 * If the fix has no address or no POIs, it skips straight to the camera step. Both the camera
 * button and takeCamera refuse to continue while no coordinates are stored. A three-minute timer
 * closes the screen. The map view is kept in a static field, which onDestroy clears only if it
 * still refers to this screen's view.
 */
package com.eltetec.functions.inoutsign;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.entity.SignInOut;
import com.eltetec.res.R;
import com.eltetec.services.geotrace.TraceService;
import com.eltetec.services.location.GetLocationUtil;
import com.eltetec.services.location.LocationResult;
import com.eltetec.services.location.OnLocationResult;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.Date;
import java.util.List;

public class SignInOutActivity extends BaseActivity{

    private BaiduMap mBaiduMap;
    private SignInOut signInOut;
    private GetLocationUtil getLocationUtil;
    /**
     * This field is static and shared by all instances. Click handlers reach the map through it.
     */
    static MapView mMapView = null;

    /**
     * 三分钟后关闭页面
     */
    private void startTickTime(){
        // 180000 ms is three minutes. The one-second ticks do nothing; only onFinish matters, and
        // it closes the page.
        CountDownTimer timer = new CountDownTimer(180000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_map_view);

        // Without the extra there is nothing to sign, so a toast is shown and the screen closes.
        // The return stops the map and location setup.
        if(getIntent().hasExtra("SignInOut")==false){
            ToastUtil.showToast(this, 0,getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }

        signInOut = (SignInOut) getIntent().getSerializableExtra("SignInOut");
        // A record without a sign type closes the screen without any message.
        if(signInOut.getSignType()==null){
            finish();
            return;
        }
        initTopView();
        startTickTime();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.setLongClickable(true);
        /**
         * 1.定位开始
         */
         getLocationUtil = new GetLocationUtil(getApplicationContext());
         // Every screen update in this callback assumes the activity's layout is still present.
         getLocationUtil.requestLocation(new OnLocationResult() {
             @Override
             public void onLocationGet(final LocationResult result) {
                 try {
                     // With no fix, the prompt text asks the user to open GPS and the spinner
                     // stops. signInOut keeps no coordinates, so the camera button shows the
                     // failure dialog.
                     if (result == null) {
                         TextView pio_txtview = (TextView) findViewById(R.id.pio_txtview);
                         pio_txtview.setText(getResources().getString(R.string.opengps));
                         ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                         progressbar.setVisibility(View.GONE);
                         return;
                     }
                     final TextView signGeo = (TextView) findViewById(R.id.sign_geo);
                     // Coordinates are stored as degrees × 1E6 and truncated to int, for example
                     // 31.2304 becomes 31230400. X holds latitude and Y holds longitude.
                     signInOut.setX((int) (result.getLatitude() * 1E6));
                     signInOut.setY((int) (result.getLongitude() * 1E6));
                     // The fix time replaces the sign time only when it is positive. Otherwise the
                     // time already in the passed-in record is kept.
                     if (result.getTime() > 0) {
                         signInOut.setSignTime(new Date(result.getTime()));
                     }

                     // With no address, the user goes straight to the camera step with coordinates
                     // only. takeCamera also closes this screen.
                     if (result.getAddress() == null) {
                         takeCamera();
                         return;
                     }

                     signGeo.setText(
                             "地址:" + result.getAddress());
                     signInOut.setPlace(result.getAddress());


                     // With no POIs there is nothing to choose, so the fix address becomes the
                     // place and the camera step starts.
                     if (result.getPoiInfoList() == null || result.getPoiInfoList().size() == 0) {
                         takeCamera();
                         return;
                     }


                     TextView pio_txtview = (TextView) findViewById(R.id.pio_txtview);
                     pio_txtview.setVisibility(View.GONE);
                     ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                     progressbar.setVisibility(View.GONE);

                     TextView remark = (TextView) findViewById(R.id.sign_geo_remark);
                     remark.setVisibility(View.VISIBLE);

                     // The map stays hidden until the user taps this bar.
                     final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);
                     showMapTxtView.setVisibility(View.VISIBLE);
                     showMapTxtView.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             try {
                                 mMapView.setVisibility(View.VISIBLE);
                                 showMapTxtView.setVisibility(View.GONE);
                                 // If either coordinate is zero, the map is shown but not centred
                                 // or marked.
                                 if (result.getLatitude() == 0 || result.getLongitude() == 0) {
                                     return;
                                 }
                                 // The map zooms to level 17, then shows the location marker and
                                 // animates to the fix.
                                 mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
                                 MyLocationData locData = new MyLocationData.Builder()
                                         .accuracy(result.getAccuracy())
                                         .direction(100)
                                         .latitude(result.getLatitude())
                                         .longitude(result.getLongitude()).build();
                                 mBaiduMap.setMyLocationData(locData);
                                 LatLng ll = new LatLng(result.getLatitude(), result.getLongitude());
                                 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                                 mBaiduMap.animateMapStatus(u);
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     });

                     ListView listView = (ListView) findViewById(R.id.pio_listview);

                     // The adapter keeps the fix's POI list, so row positions match
                     // result.getPoiInfoList() indexes.
                     final SignAdapter signAdapter = new SignAdapter(SignInOutActivity.this, result.getPoiInfoList());
                     listView.setAdapter(signAdapter);
                     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View view,
                                                 int position, long id) {
                             try {
                                 // The remark is rebuilt from the plain address on every tap so
                                 // POI names never pile up.
                                 StringBuffer remark = new StringBuffer();
                                 remark.append(result.getAddress());
                                 // Tapping the selected row again clears the selection and returns
                                 // true, so the place goes back to the plain address. For example,
                                 // with address A, a first tap on a row named B gives "A(B 附近)",
                                 // and a second tap on it gives "A".
                                 boolean statu = signAdapter.setSelectIndex(position);
                                 if (statu == false) {
                                     if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).name)) {
                                         remark.append("(");
                                         remark.append(result.getPoiInfoList().get(position).name);
                                         remark.append(" 附近)");
                                     }
                                 }
                                 signGeo.setText(
                                         "地址:" + remark.toString());
                                 signInOut.setPlace(
                                         remark.toString());
                                 // This redraws the rows so only the newly selected row shows its
                                 // check mark.
                                 signAdapter.notifyDataSetChanged();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     });
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
        });


        /**
         * 1.定位结束
         */
    }

    @Override
    protected void onDestroy() {
        // The map view is found again from the layout rather than through the static field, which
        // another instance may have replaced.
        MapView mapView = (MapView) findViewById(R.id.bmapView);
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The static field is cleared only when it still points at this screen's map, so a newer
        // instance's reference survives.
        if (mMapView == mapView) {
            mMapView = null;
        }
        super.onDestroy();
    }

    /**
     * 拍照
     */
    private void takeCamera(){

        // No X (no fix yet), or X and Y both zero, means no location was stored; the camera step is refused with a toast.
        if(signInOut==null||signInOut.getX()==null||(signInOut.getX()==0&&signInOut.getY()==0)){
            ToastUtil.showToast(this,0,getResources().getString(R.string.signinout_fail_req_loc));
            return;
        }

        // The record, with its location fields filled, goes to the camera screen, and this screen
        // closes so going back skips it.
        Intent intent = new Intent(this,SignInOutCameraActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("SignInOut",signInOut);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void initTopView() {

        ImageView syrenia_topview_backimg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        syrenia_topview_backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView syrenia_topview_title = (TextView) findViewById(R.id.syrenia_topview_title);
        // The top bar is titled for getting location, and its OK button becomes the photo button.
        syrenia_topview_title.setText("获取位置信息");

        TextView syrenia_topview_btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        syrenia_topview_btnOk.setText("拍照");
        syrenia_topview_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(signInOut!=null){
                    // Without coordinates (none before a fix) the button only shows the
                    // location-failure dialog instead of opening the camera.
                    if(signInOut.getX()==null||signInOut.getX()==0&&signInOut.getY()==0){
                        initDialogView();
                    }else{
                        takeCamera();
                    }
                }
            }
        });
        // The GPS prompt is checked only on API levels above 23.
        if (Build.VERSION.SDK_INT > 23){ //23是6.0的版本号
            // When location is off, the user is asked to open the system location settings.
            if(!TraceService.gpsOpen(this)){
                openGPSSet();
            }
        }
    }
    /**
     *  提示开启GPS
     */
    private void openGPSSet() {
        CustomDialog instructionDialog = new CustomDialog(this, "温馨提示",
                "必须打开位置开关才能开始签到，请您在设置中打开位置开关！",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is opened as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If the location settings activity is not found,
                    // open the general settings instead.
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
     * 位置定位失败时,提示无法获取位置
     */
    public void initDialogView() {

        // The dialog reports that no location could be obtained and has only a confirm button. The
        // cancel button is hidden after the dialog is shown.
        final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);

        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText(getResources().getString(R.string.signinout_fail_req_loc));
        dialogView.setCancelable(false);
        dialogView.showD();
        // The confirm handler is attached after showing and only dismisses the dialog.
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
    /**
     * Holds a recycled row's views so getView does not look them up again.
     */
    static class ViewHold {
        TextView title,contex;
        ImageView imageViewCheck;
    }

    class SignAdapter extends BaseAdapter {

        private List<PoiInfo> mData;
        private LayoutInflater inflater;

        /**
         * A value of -1 means no POI is selected. At most one row is selected at a time.
         */
        private int selectIndex = -1;

        public SignAdapter(Activity activity, List<PoiInfo> data){
            mData = data;
            inflater = LayoutInflater.from(activity);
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
         * Selecting the same index twice toggles it off and returns true. Any other index becomes
         * the selection and returns false.
         */
        public boolean setSelectIndex(int i){
            if(selectIndex==i){
                selectIndex=-1;
                return true;
            }else{
                selectIndex = i;
                return false;
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHold holder=null;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // holder stored in their tag.
            if(convertView==null){
                holder = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_sign_adapter_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.contex = (TextView) convertView.findViewById(R.id.contex);
                holder.imageViewCheck = (ImageView) convertView.findViewById(R.id.box);
                convertView.setTag(holder);
            }else{
                holder = (ViewHold) convertView.getTag();
            }
            try {

                PoiInfo item = mData.get(position);
                if (item != null) {
                    // The check mark shows only on the selected row, so recycled views must be
                    // reset here each time.
                    if(position==selectIndex){
                        holder.imageViewCheck.setVisibility(View.VISIBLE);
                    }else{
                        holder.imageViewCheck.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(item.name)){
                        holder.title.setText(item.name);
                    }
                    // The second text line is always hidden, and only the POI name is shown.
                    holder.contex.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
