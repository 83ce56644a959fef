/*
 * Shows a dialog that gets the current position once and displays its reverse-geocoded address
 * with a list of nearby points of interest; picking one refines the address remark. onCreate sets
 * up the top bar through initTopView and starts GetLocationUtil.requestLocation. The request's
 * callback fills the shared imSign field with coordinates, time and address, and builds the
 * SignAdapter list. The map stays hidden until the user taps the show-map panel, which then
 * centres it on the fix. The caller gets imSign through AcquireLocation: success when the top-bar
 * button is tapped, fail when the geocode result has no POI list.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Activity;
import android.content.Context;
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

import com.amap.api.location.AMapLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.GetLocationUtil;
import com.bradatro.oa.im.imwedgit.BaseDialog;
import com.bradatro.oa.provider.ImSign;

import java.util.Date;
import java.util.List;

public class ImmovabilityLocationDialog extends BaseDialog {


    private BaiduMap mBaiduMap;
    private String title;
    private String menuText;
    /**
     * Created once and filled in place by the location callback and by list clicks, so success and
     * fail both receive this same object. If the button is tapped before a fix arrives, success
     * gets an ImSign that holds only default values.
     */
    private  ImSign imSign=new ImSign();
    private AcquireLocation acquireLocation;

    /**
     * The button text and title come from the finish and get_location string resources; the other
     * constructor takes both from the caller.
     */
    public ImmovabilityLocationDialog(Activity context, AcquireLocation acquireLocation) {
        super(context);
        this.acquireLocation = acquireLocation;
        menuText = context.getResources().getString(R.string.finish);
        title = context.getResources().getString(R.string.get_location);
    }

    public ImmovabilityLocationDialog(Context context, String title, String menuText, AcquireLocation acquireLocation) {
        super(context);
        this.acquireLocation = acquireLocation;
        this.menuText = menuText;
        this.title = title;
    }

    /**
     * Left empty; the layout is inflated and wired in onCreate instead.
     */
    @Override
    protected void createView() {

    }
    /**
     * The map view of this dialog; an instance field, so it goes with the dialog.
     */
    MapView mMapView = null;


    private GetLocationUtil getLocationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.immovability_location_map_view, null);
        setContentView(view);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);  // 开启定位图层
        mMapView.setLongClickable(true);
        initTopView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.setLongClickable(true);

        getLocationUtil = new GetLocationUtil(getContext());
        // All view updates below happen inside this one callback, once the location result
        // arrives.
        getLocationUtil.requestLocation(new GetLocationUtil.OnGetLocation() {
            @Override
            public void onLocationGet(final ReverseGeoCodeResult mkAddrInfo, final AMapLocation aMapLocation) {


                try{
                    // With no fix, the status text shows un_get_location and the spinner hides.
                    // Neither success nor fail is called on this path.
                    if (aMapLocation == null) {
                        ((TextView) findViewById(R.id.pio_txtview)).setText(getContext().getResources().getString(R.string.un_get_location));
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        return;
                    }
                    final TextView signGeo = (TextView) findViewById(R.id.sign_geo);
                    // Coordinates are stored as truncated integer micro-degrees: a latitude of
                    // 39.9087654 becomes 39908765.
                    imSign.setLatitude((int)(aMapLocation.getLatitude() * 1E6));
                    imSign.setLongitude((int)(aMapLocation.getLongitude() * 1E6));
                    // A fix time of zero or less leaves imSign's time unset.
                    if(aMapLocation.getTime()>0){
                        imSign.setTime(new Date(aMapLocation.getTime()));
                    }
                    // Only a geocode result with a non-null POI list opens the address panel, and
                    // its address becomes the initial remark.
                    if (mkAddrInfo != null && mkAddrInfo.getPoiList() != null) {
                        signGeo.setText("地址:" + mkAddrInfo.getAddress());
                        imSign.setRemark(mkAddrInfo.getAddress());
                        ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.sign_geo_remark)).setVisibility(View.VISIBLE);
                        final RelativeLayout showMapTxtView = (RelativeLayout) findViewById(R.id.pio_showmap);
                        showMapTxtView.setVisibility(View.VISIBLE);

                        showMapTxtView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                try {
                                    mMapView.setVisibility(View.VISIBLE);
                                    showMapTxtView.setVisibility(View.GONE);
                                    // The map is centred only when both coordinates are non-zero;
                                    // otherwise it becomes visible with no marker or zoom change.
                                    if (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                                        // Zoom is fixed at level 16 before the marker is placed
                                        // and the view animates to the same point.
                                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16f));
                                        MyLocationData locData = new MyLocationData.Builder()
                                                .accuracy(aMapLocation.getAccuracy())
                                                        // 方向固定为100
                                                .direction(100).latitude(aMapLocation.getLatitude())
                                                .longitude(aMapLocation.getLongitude()).build();
                                        mBaiduMap.setMyLocationData(locData);
                                        LatLng ll = new LatLng(aMapLocation.getLatitude(),
                                                aMapLocation.getLongitude());
                                        MapStatusUpdate u = MapStatusUpdateFactory
                                                .newLatLng(ll);
                                        mBaiduMap.animateMapStatus(u);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        ListView listView = (ListView) findViewById(R.id.pio_listview);
                        // The adapter reads mkAddrInfo's own POI list, so click positions index
                        // the same list used for the remark below.
                        final SignAdapter signAdapter = new SignAdapter(getContext(), mkAddrInfo.getPoiList());
                        listView.setAdapter(signAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    StringBuffer remark=new StringBuffer();
                                    remark.append(mkAddrInfo.getAddress());
                                    // setSelectIndex runs first and toggles the selection; a false
                                    // result means the row is newly selected. Only then, and only
                                    // if the name is non-empty, is the POI name appended. Example
                                    // with address A and POI B: the first tap gives "A(B 附近)", and
                                    // tapping B again deselects it and gives "A".
                                    if(!signAdapter.setSelectIndex(position) && !TextUtils.isEmpty(mkAddrInfo.getPoiList().get(position).name)){
                                        remark.append("(");
                                        remark.append(mkAddrInfo.getPoiList().get(position).name);
                                        remark.append(" 附近)");
                                    }
                                    signGeo.setText("地址:" + remark.toString());
                                    imSign.setRemark(remark.toString());
                                    // The redraw moves the check mark to the new selection, or
                                    // clears it.
                                    signAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // fail receives imSign already holding the coordinates, plus the fix time
                        // when it was positive.
                        acquireLocation.fail(imSign);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The back arrow closes the dialog via dismissD. The button hands imSign to success and does
     * not dismiss anything itself.
     */
    private void initTopView() {


        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissD();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(menuText);
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acquireLocation.success(imSign);
            }
        });

    }


    /**
     * 签到adapter
     */
    class SignAdapter extends BaseAdapter {
        private List<PoiInfo> mData;
        private LayoutInflater inflater;
        /**
         * -1 means no row is selected, and at most one row is selected at a time.
         */
        private int selectIndex=-1;

        public SignAdapter(Context context, List<PoiInfo> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(context);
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
            // The row position doubles as its id.
            return position;
        }

        /**
         * Toggles the selection. Tapping the selected row clears it and returns true; any other
         * row becomes selected and returns false. With 2 selected, setSelectIndex(2) leaves -1 and
         * returns true, while setSelectIndex(4) leaves 4 and returns false.
         */
        public boolean setSelectIndex(int i){
            if(selectIndex == i){
                selectIndex=-1;
                return true;
            }else{
                selectIndex =i;
                return false;
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold;
            // A new row is inflated only when there is no recycled view; otherwise its cached
            // ViewHold is reused from the tag.
            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_sign_adapter_item, null);
                hold.title = (TextView) convertView.findViewById(R.id.title);
                hold.contex = (TextView) convertView.findViewById(R.id.contex);
                hold.imageViewCheck=(ImageView) convertView.findViewById(R.id.box);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            try {
                PoiInfo item = mData.get(position);
                if (item != null) {
                    // Check-mark visibility is set on every bind, so a recycled row never shows
                    // another row's selection.
                    if(position == selectIndex){
                        hold.imageViewCheck.setVisibility(View.VISIBLE);
                    }else{
                        hold.imageViewCheck.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.name)) {
                        hold.title.setText(item.name);
                    }
                    // The second text view is always hidden, so a row shows only the POI name and
                    // the check mark.
                    hold.contex.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Holds one row's child views on that row through setTag, so findViewById runs only when a row
     * is first inflated.
     */
    static class ViewHold {
        TextView title;
        TextView contex;
        ImageView imageViewCheck;
    }


    /**
     * Callback to the dialog's owner; both methods receive the dialog's single imSign instance.
     */
    public interface AcquireLocation {
        void success(ImSign imSign);

        void fail(ImSign imSign);
    }


}
