/*
 * Turns a time-ordered list of GPS trace points into timed segments, and then into the list of
 * points drawn on a map. getTimeSegment cuts the trace into 5-minute windows, and each segment
 * picks its own type with TimeSegment.setType. getPointsFromSegment then rewrites that same
 * segment list in place through merge, mergeMove, mergeStop and mergeStopCenter, and flattens the
 * result. Every step changes shared segment and point objects, and neighbour links are rebuilt
 * after the list changes, so the order of calls matters. Integer coordinates are divided by 1E6 to
 * get LatLng degrees.
 */
package com.eltetec.services.location;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MapService {
    private static MapService mapService;
    private Context context;

    /**
     * Returns one shared instance, created on the first call; the context passed on later calls is
     * ignored.
     */
    public static MapService newInstance(Context context) {
        if (mapService == null) {
            mapService = new MapService(context);
        }
        return mapService;
    }

    public MapService(Context context) {
        this.context = context;
    }

    public ArrayList<TimeSegment> getTimeSegment(ArrayList<GeoItemTrace> list) throws Exception {
        // The window length is 300 * 1000 ms, which is 5 minutes. The list must hold at least one
        // point, because getSegment reads its first and last entries.
        ArrayList<TimeSegment> segments = getSegment(list, 300 * 1000);
        setDirectionType(segments);
        return segments;
    }

    public static void setDirectionType(ArrayList<TimeSegment> segmentList) throws Exception {
        for (TimeSegment segment : segmentList) {
            segment.setType();
        }
    }

    /**
     * 得到经过处理的point
     */
    public ArrayList<GeoItemTrace> getPointsFromSegment(ArrayList<TimeSegment> segments) throws Exception {
        // The order matters. Same-typed neighbours are fused first, and directions are set per
        // segment. Then short moves become stops before short stops become moves, so a move turned
        // into a stop that lasts under 5 minutes ends up as a one-point move. mergeStopCenter sees
        // only the stops that survive.
        merge(segments, MoveType.MOVE);
        merge(segments, MoveType.STOP);
        for (TimeSegment s : segments) {
            GeoItemTrace.setDirection(s.getPoints());
        }
        mergeMove(segments);
        mergeStop(segments);
        mergeStopCenter(segments);
        ArrayList<GeoItemTrace> allPoint = new ArrayList<GeoItemTrace>();
        // Each point and each centre is tagged with its final segment. A MOVE segment adds all its
        // points and a STOP segment adds only its centre; segments of any other or null type add
        // nothing.
        for (int i = 0; i < segments.size(); i++) {
            TimeSegment s = segments.get(i);
            s.getCenterPoint().setTimeSegment(s);
            for (GeoItemTrace geoItemTrace : s.getPoints()) {
                geoItemTrace.setTimeSegment(s);
            }

            if (s.getMoveType() != null) {
                if (s.getMoveType() == MoveType.MOVE) {
                    allPoint.addAll(s.getPoints());
                }
                if (s.getMoveType() == MoveType.STOP) {
                    allPoint.add(s.getCenterPoint());
                }
            }
        }
        // Neighbour links are rebuilt across the flattened list so that getSpecialPoint can
        // compare each point with the one before it.
        GeoItemTrace.setNearPoint(allPoint);
        getSpecialPoint(allPoint);
        return allPoint;
    }

    /**
     * Snapshot of a STOP centre, with index being its position in the segment list; val is cleared
     * once the stop has seeded a group or been claimed by one.
     */
    static class Poin {
        public int lat;
        public int lon;
        public int index;
        private boolean val;

        Poin(int lat, int lon, int index, boolean val) {
            this.lat = lat;
            this.lon = lon;
            this.index = index;
            this.val = val;
        }
    }

    /**
     * Groups stops whose centres lie within 300 m of a seed stop. The grouping is greedy and not
     * transitive: stops A, B, C with A–B 250 m, A–C 400 m and B–C 200 m give only {A, B}, because
     * C is measured from A, and B can no longer seed once it has been claimed.
     */
    private void mergeStopCenter(ArrayList<TimeSegment> segments) throws Exception {
        ArrayList<Poin> pos = new ArrayList<Poin>();
        for (int k = 0; k < segments.size(); k++) {
            TimeSegment s = segments.get(k);
            if (s.getMoveType() != null && s.getMoveType() == MoveType.STOP) {
                // Centres are recomputed first so that distances use the current points.
                s.setSegmentCenterPoint();
                pos.add(new Poin(s.getCenterPoint().getLatitude(), s.getCenterPoint().getLongitude(), k, true));
            }
        }
        ArrayList<ArrayList<Integer>> arrayLists = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < pos.size(); i++) {
            if (pos.get(i).val) {
                ArrayList<Integer> list = new ArrayList<Integer>();
                LatLng l1 = new LatLng(pos.get(i).lat / 1E6, pos.get(i).lon / 1E6);
                for (int j = i + 1; j < pos.size(); j++) {
                    if (pos.get(j).val) {
                        LatLng l2 = new LatLng(pos.get(j).lat / 1E6, pos.get(j).lon / 1E6);
                        // The distance is truncated to int before the test, so 299.9 m counts as
                        // 299 and passes.
                        if ((int) DistanceUtil.getDistance(l1, l2) < 300) {//每两点之间的距离小于300米
                            if (!list.contains(pos.get(i).index)) {
                                list.add(pos.get(i).index);
                            }
                            if (!list.contains(pos.get(j).index)) {
                                list.add(pos.get(j).index);
                            }
                            pos.get(j).val = false;
                        }
                    }
                }
                pos.get(i).val = false;
                // A seed with no neighbour leaves its list empty, so only groups of two or more
                // segments are kept.
                if (list.size() >= 2) {
                    arrayLists.add(list);
                }
            }
        }
        for (ArrayList<Integer> in : arrayLists) {
            resetStopCenter(segments, in);
        }
    }


    /**
     * Averages the raw points of every segment in the group, not their centres. For example, 3
     * points at latitude 100 and 1 point at latitude 200 give (300 + 200) / 4 = 125.
     */
    private void resetStopCenter(ArrayList<TimeSegment> segments, ArrayList<Integer> in) throws Exception {
        // The sums are long so that adding many integer coordinates does not overflow int.
        long lat = 0;
        long lon = 0;
        int pointCount = 0;
        ArrayList<PointStopTime> l = new ArrayList<PointStopTime>();
        for (Integer index : in) {
            if (index >= 0 && index < segments.size()) {
                TimeSegment t = segments.get(index);
                for (GeoItemTrace point : t.getPoints()) {
                    pointCount++;
                    lat += point.getLatitude();
                    lon += point.getLongitude();
                }
                if (t.getCenterPoint().getStopPointList() != null) {
                    l.addAll(t.getCenterPoint().getStopPointList());
                }
            }
        }
        lat = lat / pointCount;
        lon = lon / pointCount;
        // Every centre in the group gets the same coordinates and the stop-point list gathered
        // from all members.
        for (Integer index : in) {
            if (index >= 0 && index < segments.size()) {
                segments.get(index).getCenterPoint().setLatitude((int) lat);
                segments.get(index).getCenterPoint().setLongitude((int) lon);
                segments.get(index).getCenterPoint().setStopPointList(l);
            }
        }
    }

    /**
     * 合并短暂停留的两个点
     */
    private void mergeMove(ArrayList<TimeSegment> segments) throws Exception {
        // A MOVE shorter than 10 minutes whose first and last points are under 100 apart becomes a
        // STOP with a CENTER point. A one-point segment compares the point with itself, at
        // distance 0.
        for (TimeSegment segment : segments) {
            if (segment.getMoveType() == MoveType.MOVE) {
                GeoItemTrace firstPoint = segment.getPoints().get(0);
                GeoItemTrace trace = firstPoint;
                if (segment.getPoints().size() > 1) {
                    trace = segment.getPoints().get(segment.getPoints().size() - 1);
                }
                if (segment.getEndDate().getTime() - segment.getStartTime().getTime() < 1000 * 60 * 10 && GeoItemTrace.getDistance(firstPoint, trace) < 100) {
                    segment.setMoveType(MoveType.STOP);
                    segment.setSegmentCenterPoint();
                    segment.getCenterPoint().setPointType(PointType.CENTER);
                    segment.getCenterPoint().setTimeSegment(segment);
                }
            }
        }
        // Stops made here are then fused with adjacent stops.
        merge(segments, MoveType.STOP);
    }

    /**
     * 处理短时间的停留
     */
    private void mergeStop(ArrayList<TimeSegment> segments) throws Exception {
        for (TimeSegment segment : segments) {
            // A STOP shorter than 5 minutes becomes a MOVE whose only point is its centre, typed
            // SPECIALCE_CENTER.
            if (segment.getMoveType() == MoveType.STOP && segment.getEndDate().getTime() - segment.getStartTime().getTime() < 1000 * 60 * 5) {
                segment.setMoveType(MoveType.MOVE);
                segment.setSegmentCenterPoint();
                segment.getCenterPoint().setPointType(PointType.SPECIALCE_CENTER);
                segment.getCenterPoint().setTimeSegment(segment);
                segment.getPoints().clear();
                segment.getPoints().add(segment.getCenterPoint());
            }
        }
    }

    /**
     * 设置移动路线中特别的点
     */
    private void getSpecialPoint(ArrayList<GeoItemTrace> allPoint) {
        // Flags non-CENTER points lying 70 * 30 = 2100 or more from their previous point.
        // SPECIALCE_CENTER points are not excluded, and points with no previous point are left
        // alone.
        for (GeoItemTrace point : allPoint) {
            if (point != null && point.getPointType() != PointType.CENTER) {
                if (point.getPrePoint() != null && GeoItemTrace.getDistance(point, point.getPrePoint()) >= 70 * 30) {
                    point.setPointType(PointType.SPECIAL);
                }
            }
        }
    }

    /**
     * 合并两个状态相同的时间段/合并stop
     */
    public void merge(ArrayList<TimeSegment> segmentList, MoveType moveType) throws Exception {
        // The earlier segment's points are prepended to the later one, which then acts as the
        // earlier segment of the next pair, so a run of same-typed segments collapses into its
        // last member. A pair of STOP segments merges only if their recomputed centres are under
        // 200 apart, or if the later segment's first point came less than 5 minutes after its
        // previous point.
        for (int i = 1; i < segmentList.size(); i++) {
            if (segmentList.get(i).getMoveType() == moveType && segmentList.get(i - 1).getMoveType() == moveType) {//合并
                if (moveType == MoveType.STOP) {
                    segmentList.get(i).setSegmentCenterPoint();
                    segmentList.get(i - 1).setSegmentCenterPoint();
                    GeoItemTrace geo = segmentList.get(i).getPoints().get(0);
                    if (GeoItemTrace.getDistance(segmentList.get(i).getCenterPoint(), segmentList.get(i - 1).getCenterPoint()) < 200 || (geo.getPrePoint() != null && geo.getTraceTime().getTime() - geo.getPrePoint().getTraceTime().getTime() < 5 * 60 * 1000)) {
                        segmentList.get(i).getPoints().addAll(0, segmentList.get(i - 1).getPoints());//合并stop
                        segmentList.get(i - 1).getPoints().clear();
                    }
                } else {
                    segmentList.get(i).getPoints().addAll(0, segmentList.get(i - 1).getPoints());
                    segmentList.get(i - 1).getPoints().clear();
                }
            }
        }
        // Emptied segments are dropped, and survivors take their times from their first and last
        // points. The caller's list is then refilled in place.
        ArrayList<TimeSegment> list = new ArrayList<TimeSegment>();
        for (TimeSegment item : segmentList) {
            if (item.getPoints().size() > 0) {
                item.setStartTime(item.getPoints().get(0).getTraceTime());
                item.setEndDate(item.getPoints().get(item.getPoints().size() - 1).getTraceTime());
                list.add(item);
            }
        }
        segmentList.clear();
        segmentList.addAll(list);
        TimeSegment.setNearSegment(list);
    }

    /**
     * 根据规则来确定时间段的状态
     */
    public void setSegmentType(ArrayList<TimeSegment> segmentList) throws Exception {
        // An UNDEFINED segment is typed by a temporary segment holding its points plus up to 5
        // points from each neighbour. A neighbour's points are added only when the gap at that
        // boundary is under 5 minutes. If the result is still UNDEFINED it falls back to STOP, and
        // only the type is copied back.
        for (int i = 0; i < segmentList.size(); i++) {
            if (segmentList.get(i).getMoveType() == MoveType.UNDEFINED) {
                ArrayList<GeoItemTrace> startList = new ArrayList<GeoItemTrace>();
                ArrayList<GeoItemTrace> endList = new ArrayList<GeoItemTrace>();
                TimeSegment preSegment = segmentList.get(i).getPreTimeSegment();
                TimeSegment nextSegment = segmentList.get(i).getNextTimeSegment();
                GeoItemTrace sGeo = segmentList.get(i).getPoints().get(0);
                GeoItemTrace eGeo;
                if (segmentList.get(i).getPoints().size() == 1) {
                    eGeo = sGeo;
                } else {
                    eGeo = segmentList.get(i).getPoints().get(segmentList.get(i).getPoints().size() - 1);
                }
                if (preSegment != null && sGeo.getPrePoint() != null && (sGeo.getTraceTime().getTime() - sGeo.getPrePoint().getTraceTime().getTime() < 1000 * 60 * 5)) {
                    // Points are taken backwards up to 5 and then reversed, so p1..p8 gives
                    // p8..p4, which becomes p4..p8.
                    for (int s = preSegment.getPoints().size() - 1; s >= 0; s--) {
                        if (startList.size() < 5) {
                            startList.add(preSegment.getPoints().get(s));
                        }
                    }
                    Collections.reverse(startList);
                }
                if (nextSegment != null && eGeo.getNextpoint() != null && (eGeo.getNextpoint().getTraceTime().getTime() - eGeo.getTraceTime().getTime() < 1000 * 60 * 5)) {
                    for (int s = 0; s < nextSegment.getPoints().size(); s++) {
                        if (endList.size() < 5) {
                            endList.add(nextSegment.getPoints().get(s));
                        }
                    }
                }
                startList.addAll(segmentList.get(i).getPoints());
                startList.addAll(endList);
                TimeSegment ts = new TimeSegment();
                ts.setMoveType(MoveType.UNDEFINED);
                ts.setPoints(startList);
                ts.setType();
                MoveType type = ts.getMoveType();
                if (ts.getMoveType() == MoveType.UNDEFINED) {
                    type = MoveType.STOP;
                }
                segmentList.get(i).setMoveType(type);
            }
        }
    }

    /**
     * 切割时间段
     *
     * @param list        gps点集合
     * @param timeSegmrnt 时间段长度  ms为单位
     */
    public ArrayList<TimeSegment> getSegment(ArrayList<GeoItemTrace> list, long timeSegmrnt) throws Exception {
        ArrayList<TimeSegment> segmentList = new ArrayList<TimeSegment>();
        // The number of windows is the span divided by the window length, plus one. For example,
        // 700000 / 300000 = 2, plus 1 gives 3 windows.
        int len = (int) ((list.get(list.size() - 1).getTraceTime().getTime() - list.get(0).getTraceTime().getTime()) / (timeSegmrnt));
        len++;
        for (int i = 1; i <= len; i++) {
            TimeSegment segment = new TimeSegment();
            segment.setPoints(new ArrayList<GeoItemTrace>());
            long minTime = list.get(0).getTraceTime().getTime() + (i - 1) * timeSegmrnt;
            long maxTime = list.get(0).getTraceTime().getTime() + i * timeSegmrnt;
            int accuracy = 0;
            for (int j = 0; j < list.size(); j++) {
                // Windows are open at the start, (minTime, maxTime], so the first point, which
                // sits exactly at window 1's minTime, is let in by the i == 1 && j == 0 case.
                if ((i == 1 && j == 0) || (list.get(j).getTraceTime().getTime() > minTime && list.get(j).getTraceTime().getTime() <= maxTime)) {
                    segment.getPoints().add(list.get(j));
                    accuracy += list.get(j).getAccuracy();
                }
            }
            // Empty windows are skipped. Start and end times are set before the accuracy filter,
            // so they still cover points that are dropped.
            if (segment.getPoints().size() > 0) {
                segment.setStartTime(segment.getPoints().get(0).getTraceTime());
                segment.setEndDate(segment.getPoints().get(segment.getPoints().size() - 1).getTraceTime());
                segmentList.add(segment);
                ArrayList<GeoItemTrace> l = new ArrayList<GeoItemTrace>();
                // Points whose accuracy is at least 5 times the integer average are dropped. For
                // example, nine points at 1 and one at 100 give an average of 109 / 10 = 10, so
                // the point at 100 fails the test of being below 50.
                accuracy = accuracy / (segment.getPoints().size());
                for (GeoItemTrace point : segment.getPoints()) {
                    if (point.getAccuracy() < accuracy * 5) {
                        l.add(point);
                    }
                }
                GeoItemTrace.setNearPoint(l);
                segment.getPoints().clear();
                segment.getPoints().addAll(l);
            }
        }
        // Neighbour links and centres are set only after every window is built.
        TimeSegment.setNearSegment(segmentList);
        for (TimeSegment segment : segmentList) {
            segment.setSegmentCenterPoint();
        }
        return segmentList;
    }
}
