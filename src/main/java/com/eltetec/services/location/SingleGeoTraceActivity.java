/*
 * Shows a single location trace on a Baidu map. Markers stand for the points, stops and sign
 * records, polylines join the moving runs, and a summary gives stop, sign, elapsed-time and
 * distance figures. The trace arrives either as a serialized intent extra or as the reply to a
 * server command keyed by the session id, and both paths end in handData, which cleans or segments
 * the points, sets the zoom and picks a drawing mode. allPoint holds the whole trace and
 * currentPoint the points on screen. Marker z-indexes are positions in currentPoint or signs,
 * which is how marker clicks find their data. Zoom changes redraw through setPoint, and moving the
 * time range bar also refilters currentPoint and recomputes the summary.
 */
package com.eltetec.services.location;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.SignPhotoActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.SignDialog;
import com.eltetec.widgets.StopSegmentDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Coordinates on GeoItemTrace and ImSign are integers scaled by 1E6, so every place that builds a
 * LatLng divides by 1E6; for example 39933859 becomes 39.933859 degrees.
 */
public class SingleGeoTraceActivity extends BaseActivity {

    private MapView mMapView = null; // 地图View
    private BaiduMap mBaiduMap;
    public static final int LEVEL_INIT = 14;// 缩放初始值
    public static final int LEVEL_START_SHOW_POINT = 16;// 缩放到这级开始显示点
    private BitmapDescriptor startDescriptor;
    private BitmapDescriptor endDescriptor;
    private BitmapDescriptor startStopDescriptor;
    private BitmapDescriptor startEndBlueDesc;
    private BitmapDescriptor startEndYelDesc;
    private BitmapDescriptor endStopDescriptor;
    private BitmapDescriptor centerDescriptor;
    private BitmapDescriptor descriptor;
    private BitmapDescriptor signDescriptor;
    /**
     * Full trace after loading and cleaning. handData may replace its contents with segmented
     * points, and refMapview filters from it without changing it.
     */
    protected ArrayList<GeoItemTrace> allPoint = new ArrayList<GeoItemTrace>();
    /**
     * Points currently drawn. A non-sign marker's z-index is an index into this list (or into the
     * snapshot of it that setPoint drew), so the click handler reads it back with
     * currentPoint.get(zIndex).
     */
    private ArrayList<GeoItemTrace> currentPoint = new ArrayList<GeoItemTrace>();
    /**
     * Sign records drawn by showSignPoint. A sign marker's z-index is its position here, including
     * positions of signs skipped for having no time.
     */
    protected ArrayList<ImSign> signs = new ArrayList<ImSign>();
    private ImProgressDialog imProgressDialog;
    /**
     * Zero means no zoom has been recorded yet, so the first finished map-status change only
     * stores the level and does not redraw.
     */
    private float lastZoom = 0;

    /**
     * Polylines added by drawLine, kept so the next drawLine can remove exactly those before
     * drawing new ones.
     */
    private ArrayList<Overlay> lineOverlay = new ArrayList<Overlay>();

    /**
     * Held in a field so the item-click listener created inside the dialog's own constructor call
     * can dismiss the dialog after opening the sign page.
     */
    public SignDialog dialog;
    private InfoWindow mInfoWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_location);
        initTopView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);


        // Every marker on the map is handled here. The title tells sign markers apart from trace
        // markers, and the z-index set by addMark is used as a list index.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            public boolean onMarkerClick(final Marker marker) {
                try {
                    if (marker != null) {
                        // The z-index is the index passed to addMark: a position in signs for sign
                        // markers, or in the point list given to initPoint for trace markers.
                        int zinde = marker.getZIndex();

                        View bmpView = LayoutInflater.from(
                                SingleGeoTraceActivity.this).inflate(
                                R.layout.map_btn, null);
                        Button bt = (Button) bmpView.findViewById(R.id.btn);
                        bt.setBackgroundResource(R.drawable.title_function_bg);

                        InfoWindow.OnInfoWindowClickListener listener = null;
                        // showSignPoint is the only caller that gives markers the title "sign".
                        if (!TextUtils.isEmpty(marker.getTitle())
                                && marker.getTitle().equals("sign")) {
                            // The record is enriched with the name and IM number from this
                            // activity's intent, when present, before being passed to
                            // SignPhotoActivity.
                            ImSign imSign = signs.get(zinde);
                            mBaiduMap.hideInfoWindow();
                            if (getIntent().hasExtra("name")) {
                                imSign
                                        .setName(getIntent().getStringExtra(
                                                "name"));
                            }
                            if (getIntent().hasExtra("imNumber")
                                    && !TextUtils.isEmpty(getIntent()
                                    .getStringExtra("imNumber"))) {
                                imSign.setImNumber(getIntent().getStringExtra(
                                        "imNumber"));
                            }

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ImSign", imSign);
                            Intent intent = new Intent(
                                    SingleGeoTraceActivity.this,
                                    SignPhotoActivity.class);
                            intent.putExtra("name", imSign.getName());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            // Trace markers: a CENTER point that carries a stop list opens the
                            // stop detail dialog. Any other point with a non-empty title shows
                            // that title in an info window above the marker.
                            if (zinde >= 0 && currentPoint.size() >= zinde) {
                                GeoItemTrace tmp = currentPoint.get(zinde);
                                if (tmp != null) {
                                    // Stop markers are added with an empty title. The synthetic
                                    // point from getBothEndStopTimes is a CENTER point at index 0,
                                    // so the yellow or blue mark added with z-index 0 opens its
                                    // stop span here.
                                    if (tmp.getPointType() == PointType.CENTER
                                            && tmp.getStopPointList() != null) {
                                        mBaiduMap.hideInfoWindow();
                                        showStopDetial(tmp.getStopPointList());
                                    } else {
                                        if (!TextUtils.isEmpty(marker.getTitle())) {
                                            bt.setText(marker.getTitle());

                                            LatLng ll = marker.getPosition();
                                            // The info window uses the button view rendered to a
                                            // bitmap and sits 47 pixels above the marker position,
                                            // so it does not cover the icon.
                                            mInfoWindow = new InfoWindow(
                                                    BitmapDescriptorFactory
                                                            .fromView(bmpView),
                                                    ll, -47, listener);
                                            mBaiduMap.showInfoWindow(mInfoWindow);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the click as handled, even when an exception was caught
                // above.
                return true;
            }
        });

        // Tapping empty map space closes any open info window. POI taps are left to the map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }

            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });


        MyLocationData locData = new MyLocationData.Builder().accuracy(1)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(39.933859)
                .longitude(1.16400191E08).build();
        mBaiduMap.setMyLocationData(locData);

        imProgressDialog = new ImProgressDialog(this, getResources().getString(
                R.string.loading));

        // Each descriptor is a layout rendered to a bitmap with a drawable as background. Stop,
        // sign and both-ends icons use the big layout, while plain start, end and center icons use
        // the smaller one.
        View sview = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        sview.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_start_stop);
        startStopDescriptor = BitmapDescriptorFactory //
                .fromView(sview);

        View eview = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        eview.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_end_stop);
        endStopDescriptor = BitmapDescriptorFactory //
                .fromView(eview);

        View signView = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        signView.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_sign);
        signDescriptor = BitmapDescriptorFactory //
                .fromView(signView);

        View startEndBlueBitmapView = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        startEndBlueBitmapView.findViewById(R.id.image).setBackgroundResource(R.drawable.geo_start_end_blue);
        startEndBlueDesc = BitmapDescriptorFactory //
                .fromView(startEndBlueBitmapView);

        View startEndYelBitmapView = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        startEndYelBitmapView.findViewById(R.id.image).setBackgroundResource(R.drawable.geo_start_end_yel);
        startEndYelDesc = BitmapDescriptorFactory //
                .fromView(startEndYelBitmapView);

        View start = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        start.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_start);
        startDescriptor = BitmapDescriptorFactory //
                .fromView(start);

        View end = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        end.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_finish);
        endDescriptor = BitmapDescriptorFactory //
                .fromView(end);

        View center = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        center.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_stop);
        centerDescriptor = BitmapDescriptorFactory //
                .fromView(center);

        // Generic icon used for SPECIAL points, and for NORMAL points when zoomed in.
        View windows = LayoutInflater.from(this).inflate(R.layout.image, null);
        descriptor = BitmapDescriptorFactory //
                .fromView(windows);


        // A serialized trace in the intent takes priority. Only without one is the session id used
        // to fetch the trace from the server.
        if (getIntent().hasExtra("geoTranceList") && getIntent().getSerializableExtra("geoTranceList") != null) {
            try {
                // A ClassCastException or other failure here is caught below, so the screen stays
                // empty instead of crashing.
                BusinessDailySubLocation subLocation = (BusinessDailySubLocation) getIntent().getSerializableExtra("geoTranceList");
                allPoint = subLocation.getGeoTranceList();
                handData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("SessionId")
                && !TextUtils.isEmpty(getIntent().getStringExtra("SessionId"))) {
            requestData();
        }
    }

    /**
     * Shows the given stop intervals in a dialog. Item clicks do nothing, so the dialog is
     * read-only.
     */
    private void showStopDetial(ArrayList<PointStopTime> list) {
        final StopSegmentDialog dialog = new StopSegmentDialog(this,
                R.style.Transparent, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        try {
            dialog.setAdapter(list);
            dialog.showD();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 距离阈值(米)/6 与对应的缩放级别
    public static int zoom[][] = new int[][]{{20, 19}, {50, 18}, {100, 17},
            {200, 16}, {500, 15}, {1000, 14}, {2000, 13}, {5000, 12},
            {10000, 11}, {20000, 10}, {25000, 9}, {50000, 8}, {100000, 7},
            {200000, 6}, {500000, 5}, {1000000, 4}, {2000000, 3}};

    /**
     * 设置缩放
     *
     * @param latLng
     */
    private void setZoom(LatLng latLng, int diameter) {
        // Each zoom row holds a threshold which, multiplied by 6, is compared with the diameter,
        // together with its zoom level. The loop picks the row whose range holds the diameter; for
        // example 700 lies in 100*6=600 up to 200*6=1200, which gives level 17.
        try {
            int level = LEVEL_INIT;
            for (int i = 0; i < zoom.length - 1; i++) {
                if (diameter >= (zoom[i][0] * 6)
                        && diameter < (zoom[i + 1][0] * 6)) {
                    level = zoom[i][1];
                }
            }
            // Diameters up to 120 force level 19, and those of 12,000,000 or more force level 3,
            // covering values outside every table range. LEVEL_INIT stays only if nothing matched.
            if (diameter <= (zoom[0][0] * 6)) {
                level = 19;
            }
            if (diameter >= (zoom[zoom.length - 1][0] * 6)) {
                level = 3;
            }
            // The zoom is set first and the map is then re-centred on the given point. Errors from
            // either call are caught and dropped, leaving the map as it was.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(level));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        } catch (Exception e) {
        }
    }

    /**
     * Runs once per load, on the UI thread, after allPoint has been filled. Any exception is
     * logged and leaves the screen partly drawn.
     */
    protected void handData() {
        try {
            if (allPoint != null && allPoint.size() != 0) {
                // Lists of one or two points skip invalid-point removal, and their first point is
                // marked as a STOP segment. Later branches rely on that marker to draw such short
                // traces as a stop.
                if (allPoint.size() > 2) {
                    GeoItemTrace.removeInvalidPoint(allPoint);
                } else {
                    TimeSegment tmp = new TimeSegment();
                    tmp.setMoveType(MoveType.STOP);
                    allPoint.get(0).setTimeSegment(tmp);
                }

                // A single point gives a zero-length span with start equal to end, so the time and
                // stop summaries still have valid bounds.
                Date start = null;
                Date end = null;
                if (allPoint.size() > 1) {
                    start = allPoint.get(0).getTraceTime();
                    end = allPoint.get(allPoint.size() - 1).getTraceTime();
                } else {
                    start = allPoint.get(0).getTraceTime();
                    end = start;
                }
                setTopTime(allPoint);
                // Span in milliseconds between first and last point. It decides below whether the
                // trace is long enough to segment.
                long time = allPoint.get(allPoint.size() - 1).getTraceTime()
                        .getTime()
                        - allPoint.get(0).getTraceTime().getTime();
                // getDiameter also sets the map zoom and centre as a side effect, so the view is
                // positioned before any branch draws.
                int diameter = getDiameter(allPoint);

                // At least two points all within 100 of their mean point are treated as one stay.
                // A single stop marker is drawn, and the first point becomes a CENTER point whose
                // stop interval spans the whole trace.
                if (allPoint.size() >= 2 && diameter < 100) {
                    showSigleStopPoint(allPoint);
                    showSignPoint();
                    setDefaultStopTimes();
                    setStopSign(start.getTime(), end.getTime());
                } else {

                    // Segmentation into move and stop runs only happens for traces with more than
                    // 10 points spanning more than 10 minutes (600,000 ms). The points are
                    // replaced by those rebuilt from the segments.
                    if (allPoint.size() > 10 && time > 10 * 60 * 1000) {
                        MapService mapService = MapService.newInstance(this);
                        ArrayList<TimeSegment> segments = mapService
                                .getTimeSegment(allPoint);
                        mapService.setSegmentType(segments);
                        allPoint.clear();
                        allPoint.addAll(mapService.getPointsFromSegment(segments));

                    }

                    // For one or two points no polyline is drawn; markers alone show the trace,
                    // and currentPoint mirrors allPoint so marker z-indexes resolve.
                    if (allPoint.size() <= 2) {
                        currentPoint.clear();
                        currentPoint.addAll(allPoint);
                        // A single point whose segment is STOP (always so when the list held one
                        // point from the start) gets one yellow mark plus the sign markers.
                        if (allPoint.size() == 1) {
                            if (allPoint.get(0).getTimeSegment() != null
                                    && allPoint.get(0).getTimeSegment()
                                    .getMoveType() == MoveType.STOP) {
                                addMark(allPoint.get(0).getLatitude(),
                                        allPoint.get(0).getLongitude(), 0,
                                        startEndYelDesc, "");
                                showSignPoint();
                            } else {
                                initPoint(allPoint);
                            }
                        }

                        // Two points where either is a STOP get normal start and end markers.
                        // Otherwise the pair is collapsed into a synthetic stop spanning both
                        // times, shown by one blue mark at the first point.
                        if (allPoint.size() == 2) {
                            if ((allPoint.get(0).getTimeSegment() != null && allPoint
                                    .get(0).getTimeSegment().getMoveType() == MoveType.STOP)
                                    || (allPoint.get(1).getTimeSegment() != null && allPoint
                                    .get(1).getTimeSegment().getMoveType() == MoveType.STOP)) {
                                initPoint(allPoint);
                            } else {
                                getBothEndStopTimes();
                                addMark(allPoint.get(0).getLatitude(),
                                        allPoint.get(0).getLongitude(), 0,
                                        startEndBlueDesc, "");
                                showSignPoint();
                            }
                        }
                    } else {
                        // Longer traces are drawn in full, and the zoom listener is installed so
                        // NORMAL points appear or vanish as the zoom crosses
                        // LEVEL_START_SHOW_POINT.
                        setZoomListener();
                        currentPoint.addAll(allPoint);
                        setPoint(allPoint, false);
                        // The time range bar is offered only when the first and last points fall
                        // on the same calendar day, compared as yyyy-MM-dd strings.
                        String s = DateUtil.dateToString(
                                allPoint.get(0).getTraceTime(), "yyyy-MM-dd");
                        String e = DateUtil.dateToString(allPoint.get(allPoint.size() - 1).getTraceTime(),
                                "yyyy-MM-dd");
                        if (s.equals(e))
                            setRangebar(start, end);
                    }

                    // Summary counts cover the full time span. The signs are drawn with the
                    // points by initPoint, and above where a single mark stands for them.
                    setStopSign(start.getTime(), end.getTime());
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage(), ex);
        }
    }

    /**
     * Turns the first point into a stop marker whose single interval runs from the first to the
     * last trace time. setStopSign later counts it as one stop.
     */
    private void setDefaultStopTimes() {
        ArrayList<PointStopTime> list = new ArrayList<PointStopTime>();
        PointStopTime p = new PointStopTime(allPoint.get(0).getTraceTime(), allPoint.get(allPoint.size() - 1).getTraceTime());
        list.add(p);
        allPoint.get(0).setStopPointList(list);
        allPoint.get(0).setPointType(PointType.CENTER);
    }

    /**
     * Fills the four summary fields for the window [start, end] and wires the stop and sign count
     * areas to their dialogs when there is anything to show.
     */
    private void setStopSign(long start, long end) throws Exception {
        int stopCount = 0;
        int distance = 0;
        final ArrayList<PointStopTime> stop = new ArrayList<PointStopTime>();
        // setNearPoint links each point to its predecessor, and the distance sum below depends on
        // those links.
        GeoItemTrace.setNearPoint(currentPoint);
        // SPECIAL points are left out of the distance sum. Each remaining point adds the distance
        // to its linked previous point.
        List<GeoItemTrace> tempList = new ArrayList<GeoItemTrace>();
        for (GeoItemTrace p : currentPoint) {
            if (PointType.SPECIAL != p.getPointType()) {
                tempList.add(p);
            }
        }
        for (GeoItemTrace p : tempList) {
            GeoItemTrace tmp = p.getPrePoint();
            if (tmp != null) {
                distance += GeoItemTrace.getDistance(p, tmp);
            }
        }

        // Stops are taken from allPoint rather than currentPoint, so CENTER points outside the
        // drawn subset still count when their intervals overlap the window. The overlap test is
        // inclusive at both ends.
        for (GeoItemTrace p : allPoint) {
            if (p != null && p.getPointType() == PointType.CENTER
                    && p.getStopPointList() != null) {

                for (PointStopTime ps : p.getStopPointList()) {
                    if (ps != null) {
                        if (ps.getStartTime() != null
                                && ps.getEndTime() != null
                                && ps.getStartTime().getTime() <= end
                                && ps.getEndTime().getTime() >= start) {
                            // contains relies on PointStopTime equality, so the same interval
                            // found on two points is counted once.
                            if (!stop.contains(ps)) {
                                stop.add(ps);
                                stopCount++;
                            }
                        }
                    }
                }

            }
        }
        // PointStopTime must be Comparable for this sort. The sorted order is the order the stop
        // dialog lists them in.
        Collections.sort(stop);
        // setStopTime replaces the entries of stop with copies clipped to the window, so the
        // dialog shows clipped times and the total covers only time inside the window.
        long stopTime = setStopTime(stop, start, end);

        // Signs count only when their time lies within the window, inclusive, and the sign dialog
        // lists exactly these.
        final ArrayList<ImSign> signList = new ArrayList<ImSign>();
        for (ImSign sign : signs) {
            if (sign != null && sign.getTime() != null) {
                if (sign.getTime().getTime() >= start
                        && sign.getTime().getTime() <= end) {
                    signList.add(sign);
                }
            }
        }

        ((TextView) findViewById(R.id.txt_stop_count)).setText(stopCount + "次"
                + ImUtils.stopDuration(stopTime));
        ((TextView) findViewById(R.id.txt_sign_count)).setText(signList.size()
                + "次");

        ((TextView) findViewById(R.id.txt_stop_time)).setText(ImUtils
                .stopDuration(end - start));
        ((TextView) findViewById(R.id.txt_dis)).setText(GeoItemTrace
                .distance(distance));

        // With no stops the row is made non-clickable and the title is not underlined. Underlining
        // marks the rows that open a dialog.
        if (stop != null && stop.size() > 0) {
            ((LinearLayout) findViewById(R.id.lin_stop_count))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showStopDetial(stop);
                        }
                    });
            ((TextView) findViewById(R.id.txt_stop_count_title)).getPaint()
                    .setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            ((LinearLayout) findViewById(R.id.lin_stop_count))
                    .setClickable(false);
        }

        if (signList.size() > 0) {
            ((TextView) findViewById(R.id.txt_sign_count_title)).getPaint()
                    .setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ((LinearLayout) findViewById(R.id.lin_sign_count))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View MyView) {
                            // A new dialog is built on every tap and stored in the field, so the
                            // item listener can dismiss the one currently shown.
                            dialog = new SignDialog(SingleGeoTraceActivity.this,
                                    R.style.Transparent,
                                    new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int which, long id) {
                                            // which indexes signList, the filtered list given to
                                            // the dialog's adapter below, not the full signs list.
                                            ImSign imSign = signList
                                                    .get(which);
                                            if (getIntent()
                                                    .hasExtra("name")) {
                                                imSign.setName(getIntent()
                                                        .getStringExtra(
                                                                "name"));
                                            }
                                            if (getIntent().hasExtra(
                                                    "imNumber")
                                                    && !TextUtils
                                                    .isEmpty(getIntent()
                                                            .getStringExtra(
                                                                    "imNumber"))) {
                                                imSign.setImNumber(getIntent()
                                                        .getStringExtra("imNumber"));
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("ImSign",
                                                    imSign);
                                            Intent intent = new Intent(
                                                    SingleGeoTraceActivity.this,
                                                    SignPhotoActivity.class);
                                            intent.putExtra("name",
                                                    imSign.getName());
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                            if (dialog != null
                                                    && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            try {
                                dialog.setAdapter(signList);
                                dialog.showD();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ((LinearLayout) findViewById(R.id.lin_sign_count))
                    .setClickable(false);
        }
    }

    /**
     * Clips each stop to [start, end], sums the clipped lengths and swaps the clipped copies into
     * stop. For example 9:50–10:20 with a window from 10:00 gives 10:00–10:20, adding 20 minutes.
     * Entries must have non-null times.
     */
    private long setStopTime(ArrayList<PointStopTime> stop, long start, long end) {
        long times = 0;
        ArrayList<PointStopTime> stopTimes = new ArrayList<PointStopTime>();
        for (PointStopTime p : stop) {
            PointStopTime temp = new PointStopTime();
            temp.setStartTime(p.getStartTime().getTime() < start ? new Date(
                    start) : p.getStartTime());

            temp.setEndTime(p.getEndTime().getTime() > end ? new Date(end) : p
                    .getEndTime());
            stopTimes.add(temp);

            times = times
                    + (temp.getEndTime().getTime() - temp.getStartTime().getTime());
        }
        // The caller's list is changed in place, which is how the clipped copies reach the stop
        // dialog.
        stop.clear();
        stop.addAll(stopTimes);
        return times;

    }

    /**
     * Returns the milliseconds of p that lie inside (start, end), or 0 when p is null, lacks a
     * time or does not overlap. For example p 10:00–10:30 with window 10:10–11:00 takes the first
     * inner case: 10:30 minus 10:10 gives 20 minutes.
     */
    private long getStopTime(PointStopTime p, long start, long end) {
        long time = 0;
        try {
            if (p != null) {
                if (p.getStartTime() != null && p.getEndTime() != null) {
                    if (start < p.getEndTime().getTime()
                            && end > p.getStartTime().getTime()) {
                        if (p.getStartTime().getTime() < start) {
                            if (end > p.getEndTime().getTime()) {
                                time = p.getEndTime().getTime() - start;
                            } else {
                                time = end - start;
                            }
                        } else {
                            if (p.getEndTime().getTime() < end) {
                                time = p.getEndTime().getTime()
                                        - p.getStartTime().getTime();
                            } else {
                                time = end - p.getStartTime().getTime();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
        return time;
    }

    /**
     * Draws a trace that never moved far as one yellow stop mark at its first point and animates
     * the map there.
     */
    private void showSigleStopPoint(ArrayList<GeoItemTrace> allPoint)
            throws Exception {
        // currentPoint becomes a single synthetic CENTER point, so the mark below, added with
        // z-index 0, opens that stop's interval when tapped.
        getBothEndStopTimes();
        GeoItemTrace center = allPoint.get(0);
        addMark(center.getLatitude(), center.getLongitude(), 0,
                startEndYelDesc, "");
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(center
                .getLatitude() / 1E6, center.getLongitude() / 1E6));
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Returns the largest distance, in whole metres from DistanceUtil, between the mean point and
     * any trace point, and zooms the map to fit it. An empty list divides by zero, which is
     * caught, giving 0.
     */
    private int getDiameter(ArrayList<GeoItemTrace> allPoint) {
        int diameter = 0;
        // Coordinates are summed as longs so that many scaled-integer coordinates cannot overflow
        // int while adding.
        long lat = 0;
        long lon = 0;
        try {
            for (GeoItemTrace p : allPoint) {
                lat = lat + ((long) p.getLatitude());
                lon = lon + ((long) p.getLongitude());
            }
            // Mean of the scaled coordinates. Integer division truncates, which shifts the centre
            // by under one millionth of a degree.
            int diaLat = (int) (lat / allPoint.size());
            int diaLon = (int) (lon / allPoint.size());

            LatLng latLng = new LatLng(diaLat / 1E6, diaLon / 1E6);
            for (GeoItemTrace p : allPoint) {
                int d = (int) (DistanceUtil.getDistance(latLng, new LatLng(p
                        .getLatitude() / 1E6, p.getLongitude() / 1E6)));
                if (d > diameter) {
                    diameter = d;
                }
            }
            // The mean point becomes the map centre, and the zoom level is chosen from this
            // distance.
            setZoom(latLng, diameter);
        } catch (Throwable e) {

        }
        return diameter;
    }

    /**
     * Clears every overlay, then adds markers off the UI thread and draws lines and optional
     * centring back on it. setCeter is true only after a range-bar change.
     */
    private void setPoint(final ArrayList<GeoItemTrace> list,
                          final boolean setCeter) throws Exception {
        mBaiduMap.clear();
        // A copy is taken so that later changes to currentPoint, such as refMapview clearing it,
        // cannot alter the list while the thread walks it.
        final ArrayList<GeoItemTrace> snapshot = new ArrayList<GeoItemTrace>(list);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Markers are added on this background thread. Lines are drawn only after
                    // markers, on the UI thread.
                    initPoint(snapshot);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                drawLine(snapshot);
                                if (setCeter) {
                                    setCenterPoint(snapshot);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Daemon, so the thread never keeps the process alive if the activity goes away mid-draw.
        t.setDaemon(true);
        t.start();
    }

    /**
     * 设置头部时间范围
     *
     * @param geoTranceList
     * @throws Exception
     */
    private void setTopTime(ArrayList<GeoItemTrace> geoTranceList)
            throws Exception {
        if (geoTranceList == null || geoTranceList.size() == 0) {
            return;
        }
        StringBuffer time = new StringBuffer();
        // A lone CENTER point shows its first stop interval as the range and needs a non-empty
        // stop list. A lone plain point shows one time, and longer lists show first to last.
        if (geoTranceList.size() == 1) {
            if (geoTranceList.get(0).getPointType() == PointType.CENTER) {
                PointStopTime stopTime = geoTranceList.get(0)
                        .getStopPointList().get(0);
                time.append(DateUtil.dateToString(stopTime.getStartTime(),
                        "H:mm"));
                time.append("-");
                time.append(DateUtil.dateToString(stopTime.getEndTime(),
                        "H:mm"));
            } else {
                time.append(DateUtil.dateToString(geoTranceList.get(0)
                        .getTraceTime(), "H:mm"));
            }
        } else {
            time.append(DateUtil.dateToString(geoTranceList.get(0)
                    .getTraceTime(), "H:mm"));
            time.append("-");
            time.append(DateUtil.dateToString(
                    geoTranceList.get(geoTranceList.size() - 1).getTraceTime(),
                    "H:mm"));
        }

        ((TextView) findViewById(R.id.chat_titlebar_mark)).setText(time
                .toString());

        // The title combines the intent's name with the first point's date and weekday.
        String title = getIntent().getStringExtra("name")
                + " "
                + DateUtil.getTimeAndWeek(geoTranceList.get(0).getTraceTime()
                .getTime(), "M月d日");
        ((TextView) findViewById(R.id.chat_titlebar_TitleName)).setText(title);
    }

    /**
     * Redraws currentPoint whenever a finished map movement ends on a different zoom level. This
     * matters because initPoint's choice of NORMAL markers depends on the zoom at draw time.
     */
    private void setZoomListener() {
        BaiduMap.OnMapStatusChangeListener OnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (lastZoom == 0) {
                    lastZoom = status.zoom;
                } else {
                    // Pans without a zoom change leave lastZoom equal and cause no redraw.
                    if (status.zoom - lastZoom != 0) {
                        try {
                            setPoint(currentPoint, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lastZoom = status.zoom;
                    }
                }
            }
        };
        mBaiduMap.setOnMapStatusChangeListener(OnMapStatusChangeListener);
    }

    /**
     * Sets up the title bar: name, time label, back button and, when an IM number is given, an
     * avatar that opens a chat with that number.
     */
    private void initTopView() {
        if (getIntent().hasExtra("name")) {
            ((TextView) findViewById(R.id.chat_titlebar_TitleName))
                    .setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.chat_titlebar_TitleName))
                    .setText(getIntent().getStringExtra("name"));
        }
        ((TextView) findViewById(R.id.chat_titlebar_mark))
                .setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.chat_titlebar_backimg))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        if (getIntent().hasExtra("imNumber")
                && !TextUtils.isEmpty(getIntent().getStringExtra("imNumber"))) {
            ImageView mIconImg = (ImageView) findViewById(R.id.chat_titlebar_icon);
            mIconImg.setVisibility(View.VISIBLE);
            application.getIconService().getIconLoader()
                    .requestIcon(getIntent().getStringExtra("imNumber"), mIconImg);

            mIconImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(SingleGeoTraceActivity.this,
                                ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgOwn", getIntent().getStringExtra("imNumber"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Sends command 151 with the session id as string attribute 1, shows the progress dialog, and
     * hands the parsed reply to handData on the UI thread.
     */
    protected void requestData() {
        final String id = getIntent().getStringExtra("SessionId");
        if (!TextUtils.isEmpty(id)) {
            imProgressDialog.show();
            final Invoke invoke = new Invoke(this);
            invoke.getEntCommandCall().commandInvoke(new AttributeInit() {
                @Override
                public void init(Command command) {
                    command.setCommandId(151);
                    command.setStringAttribute(1, id);
                }
            }, new SuccessCallback<Command>() {
                @Override
                public void onResult(Command ret) {
                    try {
                        GeoTraceInfo geoTraceInfo = GeoTraceInfoBuilder
                                .geoTraceInfoFromResult(ret);
                        // Signs are parsed before the points, so showSignPoint has them when
                        // handData draws.
                        signs = GeoTraceInfoBuilder.signFromResult(ret, signs);
                        allPoint = GeoItemTrace.geoItemTraceArrayList(geoTraceInfo
                                .getTraceItems());

                        // The callback may run off the UI thread, so map and view work is posted
                        // back to it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                handData();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        // Runs after success or a parse failure, so the progress dialog is always
                        // closed once a reply arrives. The failure callback closes it too.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                imProgressDialog.dismissD();
                            }
                        });

                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable error) {
                    imProgressDialog.dismissD();
                }
            });
        }

    }

    /**
     * Shows the range bar over the trace's full time span in milliseconds, with both thumbs at the
     * ends. Each change refilters and redraws the map for the chosen window.
     */
    private void setRangebar(Date start, Date end) {
        try {
            ((RelativeLayout) findViewById(R.id.range_layout))
                    .setVisibility(View.VISIBLE);
            RangeSeekBar<Long> rag = (RangeSeekBar<Long>) findViewById(R.id.rag);

            rag.setRangeValues(start.getTime(), end.getTime());
            rag.setSelectedMinValue(start.getTime());
            rag.setSelectedMaxValue(end.getTime());
            rag.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
                                                        Long minValue, Long maxValue) {
                    try {
                        refMapview(minValue, maxValue);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds currentPoint from allPoint for the window [start, end], then updates the title
     * time, redraws with centring, and recomputes the summary for the same window.
     */
    private void refMapview(long start, long end) throws Exception {
        ((TextView) findViewById(R.id.chat_titlebar_mark)).setText(DateUtil
                .dateToString(new Date(start), "H:mm")
                + "--"
                + DateUtil.dateToString(new Date(end), "H:mm"));
        currentPoint.clear();
        // When the thumbs meet (start equal to end) no point is kept, so the map is cleared and
        // the summary covers an empty window.
        if (start < end) {
            for (GeoItemTrace geo : allPoint) {
                if (geo != null && geo.getTraceTime() != null) {
                    if (geo.getTimeSegment() != null) {
                        // Moving points are kept by their own trace time. Points without a segment
                        // are never kept here.
                        if (geo.getTimeSegment().getMoveType() == MoveType.MOVE) {
                            if (geo.getTraceTime().getTime() >= start
                                    && geo.getTraceTime().getTime() <= end) {

                                if (!currentPoint.contains(geo)) {
                                    currentPoint.add(geo);
                                }
                            }
                        } else {
                            // Stopped points are kept when their segment starts or ends inside the
                            // window, so a stop that touches either edge stays visible.
                            if (geo.getTimeSegment().getMoveType() == MoveType.STOP) {
                                Date startT = geo.getTimeSegment()
                                        .getStartTime();
                                Date endT = geo.getTimeSegment().getEndDate();
                                if (startT != null && endT != null) {
                                    if ((startT.getTime() >= start && startT
                                            .getTime() <= end)
                                            || (endT.getTime() >= start && endT
                                            .getTime() <= end)) {
                                        if (!currentPoint.contains(geo)) {
                                            currentPoint.add(geo);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        setTopTime(currentPoint);
        // With an empty currentPoint, setCenterPoint fails on the index lookup. setPoint's
        // runnable catches that, so the map simply is not re-centred.
        setPoint(currentPoint, true);
        setStopSign(start, end);
    }

    /**
     * Centres the map on the middle element of the list by index, for example index 2 of 5, and
     * sets the my-location data to that point.
     */
    private void setCenterPoint(ArrayList<GeoItemTrace> geoTranceList)
            throws Exception {
        int lat = geoTranceList.get(geoTranceList.size() / 2).getLatitude();
        int lon = geoTranceList.get(geoTranceList.size() / 2).getLongitude();

        MyLocationData locData = new MyLocationData.Builder().accuracy(1)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(lat / 1E6).longitude(lon / 1E6).build();
        mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(lat / 1E6, lon / 1E6);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }


    /**
     * Adds the markers for one point list. Marker z-indexes are list positions so clicks can look
     * points up again. May run on setPoint's background thread.
     */
    public void initPoint(ArrayList<GeoItemTrace> geoTranceList) throws Exception {

        // Sign markers are added before the empty check, so signs still appear when the range bar
        // filters out every point.
        showSignPoint();

        if (geoTranceList == null || geoTranceList.size() == 0) {
            return;
        }

        boolean zoom = false;

        // NORMAL points get markers only when the zoom is strictly above LEVEL_START_SHOW_POINT
        // (16), keeping zoomed-out maps uncluttered.
        if (mBaiduMap.getMapStatus().zoom > LEVEL_START_SHOW_POINT) {
            zoom = true;
        } else {
            zoom = false;
        }

        // When the first and last points are under 300 apart by GeoItemTrace.getDistance and both
        // have segments, they are drawn as one shared both-ends marker instead of separate start
        // and end icons.
        boolean bothsEnd = false;
        if (geoTranceList.size() >= 2
                && GeoItemTrace.getDistance(geoTranceList.get(0),
                geoTranceList.get(geoTranceList.size() - 1)) < 300) {
            TimeSegment segmentStart = geoTranceList.get(0).getTimeSegment();
            TimeSegment segmentEnd = geoTranceList.get(geoTranceList.size() - 1).getTimeSegment();

            if (segmentStart != null && segmentEnd != null) {
                bothsEnd = true;
            }
        }


        for (int i = 0; i < geoTranceList.size(); i++) {
            GeoItemTrace item = geoTranceList.get(i);
            Date time = item.getTraceTime();
            StringBuffer title = new StringBuffer();
            title.append(DateUtil.dateToString(time, "HH:mm:ss")).append("  精度:").append(item.getAccuracy() / 100).append("米");

            // The start and end icons switch to their stop variants when that endpoint is a CENTER
            // point.
            if (i == 0) {
                if (!bothsEnd) {
                    BitmapDescriptor b = startDescriptor;
                    if (item.getPointType() == PointType.CENTER) {
                        b = startStopDescriptor;
                    }
                    addMark(item.getLatitude(), item.getLongitude(), i, b,
                            title.toString());
                }
            } else if ((i + 1 == geoTranceList.size())) {
                if (!bothsEnd) {
                    BitmapDescriptor b = endDescriptor;
                    if (item.getPointType() == PointType.CENTER) {
                        b = endStopDescriptor;
                    }
                    addMark(item.getLatitude(), item.getLongitude(), i, b,
                            title.toString());
                }
            } else {
                // SPECIAL and SPECIALCE_CENTER points are always marked, whatever the zoom.
                if (item.getPointType() == PointType.SPECIAL || item.getPointType() == PointType.SPECIALCE_CENTER) {
                    addMark(item.getLatitude(), item.getLongitude(), i, descriptor, title.toString());
                } else if (item.getPointType() == PointType.NORMAL
                        && zoom) {
                    addMark(item.getLatitude(), item.getLongitude(), i,
                            descriptor, title.toString());
                } else {
                    // Stop centres carry an empty title, so a tap opens the stop dialog through
                    // the click handler instead of an info window.
                    if (item.getPointType() == PointType.CENTER) {
                        addMark(item.getLatitude(), item.getLongitude(), i,
                                centerDescriptor, "");
                    }
                }
            }
        }

        if (bothsEnd) {
            TimeSegment segmentStart = geoTranceList.get(0).getTimeSegment();
            TimeSegment segmentEnd = geoTranceList.get(geoTranceList.size() - 1).getTimeSegment();
            // Both ends moving gives one blue mark at the last point, titled with both endpoints.
            // Its z-index of 0 maps clicks to the first list entry.
            if (segmentStart.getMoveType() == MoveType.MOVE
                    && segmentEnd.getMoveType() == MoveType.MOVE) {
                GeoItemTrace geoItemTrace = geoTranceList
                        .get(geoTranceList.size() - 1);
                addMark(geoItemTrace.getLatitude(), geoItemTrace.getLongitude(),
                        0, startEndBlueDesc, getBtohsTitle(geoTranceList));
            } else {
                // When either end is a stop, each stopping end gets a yellow mark with its own
                // index. An end that is still moving keeps no icon, because the loop above skipped
                // both ends.
                if (segmentStart.getMoveType() == MoveType.STOP) {
                    GeoItemTrace geoItemTrace = geoTranceList.get(0);
                    addMark(geoItemTrace.getLatitude(),
                            geoItemTrace.getLongitude(), 0, startEndYelDesc, "");
                }

                if (segmentEnd.getMoveType() == MoveType.STOP) {
                    GeoItemTrace geoItemTrace = geoTranceList
                            .get(geoTranceList.size() - 1);
                    addMark(geoItemTrace.getLatitude(),
                            geoItemTrace.getLongitude(),
                            geoTranceList.size() - 1, startEndYelDesc, "");
                }
            }
        }
    }

    /**
     * Builds the two-line info window text for the shared both-ends marker: start time and
     * accuracy, then end time and accuracy.
     */
    private String getBtohsTitle(ArrayList<GeoItemTrace> geoTranceList)
            throws Exception {
        GeoItemTrace start = geoTranceList.get(0);
        GeoItemTrace end = geoTranceList.get(geoTranceList.size() - 1);

        StringBuffer title = new StringBuffer();
        title.append("起点:").append(DateUtil.dateToString(start.getTraceTime(), "HH:mm:ss")).append("  精度:")
                .append(start.getAccuracy() / 100).append("米").append("\n").append("终点:")
                .append(DateUtil.dateToString(end.getTraceTime(), "HH:mm:ss"))
                .append("  精度:").append(end.getAccuracy() / 100).append("米");
        return title.toString();
    }

    /**
     * Adds every sign that has a time, using its index in signs as z-index and "sign" as title.
     * The click handler depends on both to open the sign's photo page.
     */
    private void showSignPoint() throws Exception {
        for (int i = 0; i < signs.size(); i++) {
            ImSign imSign = signs.get(i);
            if (imSign != null && imSign.getTime() != null) {
                addMark(imSign.getLatitude(), imSign.getLongitude(), i,
                        signDescriptor, "sign");
            }
        }
    }

    /**
     * Replaces currentPoint with one synthetic CENTER point whose stop interval spans the first to
     * the last trace time. allPoint must hold at least one point.
     */
    private void getBothEndStopTimes() throws Exception {
        PointStopTime pointStopTime = new PointStopTime(allPoint.get(0)
                .getTraceTime(), allPoint.get(allPoint.size() - 1)
                .getTraceTime());
        ArrayList<PointStopTime> pl = new ArrayList<PointStopTime>();
        pl.add(pointStopTime);
        GeoItemTrace point = new GeoItemTrace();
        point.setPointType(PointType.CENTER);
        point.setStopPointList(pl);
        currentPoint.clear();
        currentPoint.add(point);
    }

    /**
     * Adds one marker. The z-index doubles as the lookup index for the click handler, and the
     * title is either "sign", info window text, or empty for stop markers.
     */
    private void addMark(int lat, int lon, int zindex,
                         BitmapDescriptor descriptor, String title) throws Exception {
        OverlayOptions ooA = new MarkerOptions()
                .position(new LatLng(lat / 1E6, lon / 1E6)).zIndex(zindex)
                .icon(descriptor);
        Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
        mMarker.setTitle(title);
    }

    /**
     * Removes the previous polylines, splits the list into runs, and draws each run of two or more
     * points as a textured polyline 15 pixels wide.
     */
    public void drawLine(ArrayList<GeoItemTrace> geoTranceList) throws Exception {
        for (Overlay marker : lineOverlay) {
            if (marker != null)
                marker.remove();
        }
        lineOverlay.clear();

        if (geoTranceList == null || geoTranceList.size() == 0) {
            return;
        }
        ArrayList<ArrayList<GeoItemTrace>> lines = new ArrayList<ArrayList<GeoItemTrace>>();
        ArrayList<GeoItemTrace> line = new ArrayList<GeoItemTrace>();
        // A SPECIAL point, or a gap found by newLine, closes the current run and starts a new one
        // with that point. For example A, B, S, C gives runs [A, B] and [S, C].
        for (GeoItemTrace point : geoTranceList) {
            if (point != null) {
                if (point.getPointType() == PointType.SPECIAL
                        || newLine(point)) {
                    // A run with a single point cannot form a polyline and is dropped, along with
                    // any isolated point before a break.
                    if (line != null && line.size() > 1) {
                        lines.add(line);
                    }
                    line = new ArrayList<GeoItemTrace>();
                    line.add(point);
                } else {
                    line.add(point);
                }
            }
        }
        if (line != null && line.size() > 1) {
            lines.add(line);
        }

        // The direction texture is rendered once and shared by every polyline in this draw.
        BitmapDescriptor de = BitmapDescriptorFactory.fromView(LayoutInflater
                .from(this).inflate(R.layout.direction, null));
        for (ArrayList<GeoItemTrace> l : lines) {
            if (l != null && l.size() > 0) {
                List<LatLng> list = new ArrayList<LatLng>();
                for (GeoItemTrace point : l) {
                    list.add(new LatLng(point.getLatitude() / 1E6, point
                            .getLongitude() / 1E6));
                }

                if (list.size() >= 2) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(15)
                            .color(Color.RED).dottedLine(false).customTexture(de)
                            .points(list);
                    lineOverlay.add(mBaiduMap.addOverlay(ooPolyline));
                }
            }
        }
    }

    /**
     * Reports whether the gap from the previous point to this one exceeds five minutes (300,000
     * ms), which breaks the drawn line. Missing segments, a missing previous point or any
     * exception give false, continuing the line.
     */
    private boolean newLine(GeoItemTrace geoItemTrace) {
        boolean newLine = false;
        try {
            if (geoItemTrace.getTimeSegment() != null
                    && geoItemTrace.getPrePoint() != null
                    && geoItemTrace.getPrePoint().getTimeSegment() != null) {

                TimeSegment currentSegment = geoItemTrace.getTimeSegment();
                TimeSegment preSegment = geoItemTrace.getPrePoint()
                        .getTimeSegment();

                // A stop is measured from its segment start and a moving point from its trace
                // time. The previous point counts from its segment end if it was a stop, otherwise
                // from its trace time.
                if (currentSegment.getMoveType() == MoveType.STOP) {
                    if (preSegment.getMoveType() == MoveType.STOP) {
                        if ((currentSegment.getStartTime().getTime() - preSegment
                                .getEndDate().getTime()) > 5 * 60 * 1000) {
                            newLine = true;
                        }
                    } else {
                        if ((currentSegment.getStartTime().getTime() - geoItemTrace
                                .getPrePoint().getTraceTime().getTime()) > 5 * 60 * 1000) {
                            newLine = true;
                        }
                    }
                } else {
                    // For example, a previous stop ending at 10:00 followed by a moving point at
                    // 10:06 gives 6 minutes, which is over 5, so a new line begins.
                    if (preSegment.getMoveType() == MoveType.STOP) {
                        if ((geoItemTrace.getTraceTime().getTime() - preSegment
                                .getEndDate().getTime()) > 5 * 60 * 1000) {
                            newLine = true;
                        }
                    } else {
                        if ((geoItemTrace.getTraceTime().getTime() - geoItemTrace
                                .getPrePoint().getTraceTime().getTime()) > 5 * 60 * 1000) {
                            newLine = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
        return newLine;
    }

    /**
     * The Baidu MapView must be told of each activity pause and resume so it can stop and restart
     * its rendering.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Closes the progress dialog so it does not outlive the window, destroys the map view, and
     * frees the bitmaps behind the listed descriptors.
     */
    @Override
    protected void onDestroy() {
        imProgressDialog.dismissD();
        mMapView.onDestroy();
        super.onDestroy();
        startDescriptor.recycle();
        endDescriptor.recycle();
        centerDescriptor.recycle();
        descriptor.recycle();
        startStopDescriptor.recycle();
        endStopDescriptor.recycle();
        signDescriptor.recycle();
    }


}
