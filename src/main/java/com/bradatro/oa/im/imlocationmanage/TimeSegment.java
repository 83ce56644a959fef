/*
 * Groups a run of GeoItemTrace points into one segment of a trace, links it to its neighbouring
 * segments and classifies it as a stop, a move or undefined. setNearSegment links an ordered list
 * of segments and tags each point with its segment. setSegmentCenterPoint builds a synthetic
 * average point. setType decides the MoveType from direction changes and distances. setType
 * consults the previous segment's centre through segmentMoveDistance, and setSegmentCenterPoint
 * attaches stop times only if the type is already STOP, so results depend on the order in which
 * these are called.
 */
package com.bradatro.oa.im.imlocationmanage;

import com.bradatro.oa.enums.MoveType;
import com.bradatro.oa.enums.PointType;
import com.bradatro.oa.model.GeoItemTrace;
import com.eltetec.services.location.PointStopTime;

import java.util.ArrayList;
import java.util.Date;

public class TimeSegment {
    private Date startTime;// 开始时间
    private Date endDate;// 结束时间
    private TimeSegment preTimeSegment;// 上一个时间段
    private TimeSegment nextTimeSegment;// 下一个时间段
    private MoveType moveType;// 时间段类型
    private ArrayList<GeoItemTrace> points;// 点集合
    private GeoItemTrace centerPoint;// 中心点

    public TimeSegment() {
    }

    public ArrayList<GeoItemTrace> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<GeoItemTrace> points) {
        this.points = points;
    }

    public MoveType getMoveType() {
        return moveType;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    public GeoItemTrace getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(GeoItemTrace centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public TimeSegment getPreTimeSegment() {
        return preTimeSegment;
    }

    public void setPreTimeSegment(TimeSegment preTimeSegment) {
        this.preTimeSegment = preTimeSegment;
    }

    public TimeSegment getNextTimeSegment() {
        return nextTimeSegment;
    }

    public void setNextTimeSegment(TimeSegment nextTimeSegment) {
        this.nextTimeSegment = nextTimeSegment;
    }

    /**
     * 计算时间段属性
     */
    public void setType() throws Exception {
        // With a previous segment, the first point's directions are compared with that segment's
        // last point; otherwise they are compared with 0. The previous segment's point list must
        // be non-empty, or get(size - 1) throws.
        int forwadLatDir = 0;
        int forwadLonDir = 0;
        if (this.getPreTimeSegment() != null) {
            ArrayList<GeoItemTrace> li = this.getPreTimeSegment().getPoints();
            forwadLatDir = li.get(li.size() - 1).getLatDirection();
            forwadLonDir = li.get(li.size() - 1).getLonDirection();
        }
        int dirX = 0, dirY = 0;
        // dirX counts latitude-direction changes and dirY counts longitude-direction changes
        // between consecutive points.
        for (int i = 0; i < this.getPoints().size(); i++) {
            if (i > 0) {
                forwadLatDir = this.getPoints().get(i - 1).getLatDirection();
                forwadLonDir = this.getPoints().get(i - 1).getLonDirection();
            }
            if (this.getPoints().get(i).getLatDirection() != forwadLatDir) {
                dirX += 1;
            }
            if (this.getPoints().get(i).getLonDirection() != forwadLonDir) {
                dirY += 1;
            }
        }
        // The threshold is one third of the point count plus 0.5; for 9 points seg is 3.5, so a
        // STOP by direction needs at least 4 changes in both latitude and longitude.
        double seg = this.getPoints().size() / 3.0 + 0.5;
        // Segments of 1 to 3 points are too short to classify; an empty list falls through to the
        // default branch.
        switch (this.getPoints().size()) {
            case 1:
            case 2:
                this.setMoveType(MoveType.UNDEFINED);
                break;
            case 3:
                this.setMoveType(MoveType.UNDEFINED);
                break;
            // && binds tighter than ||, so either the direction test alone or the distance pair
            // gives STOP. With no centre point, segmentMoveDistance is false, and the 200
            // path-length test decides alone.
            default:
                // 纬度和经度方向变化次数都超过点集的3分之1，
                // 或者段内移动距离不超过200米且中心点未离开上一时间段中心点200米以外，判定为停留
                if (!(Math.abs(dirX) <= seg) && !(Math.abs(dirY) <= seg)
                        || this.getSetmentDistance() <= 200
                        && !this.segmentMoveDistance()) {
                    this.setMoveType(MoveType.STOP);
                } else {
                    this.setMoveType(MoveType.MOVE);
                }
                break;
        }
    }

    /**
     * 设置中心点
     */
    public void setSegmentCenterPoint() throws Exception {
        // Coordinates are summed in long and then truncated back to int by integer division. At
        // least one point is required, since get(0) is read below.
        long lat = 0;
        long lon = 0;
        int accuracy = 0;
        for (GeoItemTrace item : this.getPoints()) {
            lat += item.getLatitude();
            lon += item.getLongitude();
            accuracy += item.getAccuracy();
        }
        GeoItemTrace point = new GeoItemTrace();
        point.setPointType(PointType.CENTER);
        point.setTraceSessionId(this.getPoints().get(0).getTraceSessionId());
        point.setLatitude((int) (lat / this.getPoints().size()));
        point.setLongitude((int) (lon / this.getPoints().size()));
        point.setAccuracy(accuracy / this.getPoints().size());
        point.setTimeSegment(this);
        // The centre time is the midpoint of the first and last trace times, e.g. 1000 ms and 3000
        // ms give 2000 ms; a single point keeps its own time.
        long time = this.getPoints().get(0).getTraceTime().getTime();
        if (this.getPoints().size() > 1) {
            time = (this.getPoints().get(0).getTraceTime().getTime() + this
                    .getPoints().get(this.getPoints().size() - 1)
                    .getTraceTime().getTime()) / 2;
        }
        point.setTraceTime(new Date(time));
        // 设置停留时间
        if (this.getMoveType() != null && this.getMoveType() == MoveType.STOP) {
            // The stop spans the first to the last point and is attached only when setType has
            // already marked this segment STOP.
            Date startTime = this.getPoints().get(0).getTraceTime();
            Date endTime = this.getPoints().get(0).getTraceTime();
            if (this.getPoints().size() > 1) {
                endTime = this.getPoints().get(this.getPoints().size() - 1).getTraceTime();
            }
            PointStopTime pointStopTime = new PointStopTime(startTime,endTime);
            ArrayList<PointStopTime> l = new ArrayList<>();
            l.add(pointStopTime);
            point.setStopPointList(l);
        }
        this.setCenterPoint(point);
    }

    /**
     * 设置关联
     *
     * @param segmentList 时间段列表
     */
    public static void setNearSegment(ArrayList<TimeSegment> segmentList)
            throws Exception {
        // Each segment's links are cleared first, so neighbours from an earlier ordering are
        // dropped; the first segment ends with no predecessor and the last with no successor. Null
        // points are skipped, but each point list itself must be non-null.
        for (int i = 0; i < segmentList.size(); i++) {
            // 设置该时间段下的点属于该时间段
            for (GeoItemTrace geoItemTrace : segmentList.get(i).getPoints()) {
                if (geoItemTrace != null) {
                    geoItemTrace.setTimeSegment(segmentList.get(i));
                }
            }
            segmentList.get(i).setPreTimeSegment(null);
            segmentList.get(i).setNextTimeSegment(null);
            if (i > 0) {
                segmentList.get(i).setPreTimeSegment(segmentList.get(i - 1));
            }
            if (i < segmentList.size() - 1) {
                segmentList.get(i).setNextTimeSegment(segmentList.get(i + 1));
            }
        }
    }

    /**
     * 检查时间段中心点与上一时间段中心点的距离是否超过200米
     * @return true 两个中心点都存在，并且距离超过200米
     */
    public boolean segmentMoveDistance() {
        // Returns false when there is no previous segment or either centre is missing, so a
        // missing centre never counts as having moved.
        return this.getCenterPoint() != null && this.getPreTimeSegment() != null
                && this.getPreTimeSegment().getCenterPoint() != null
                && GeoItemTrace.getDistance(this.getCenterPoint(),
                this.getPreTimeSegment().getCenterPoint()) > 200;
    }

    /**
     * 计算距离
     *
     * @return 时间段内相邻点之间的距离之和
     * @throws Exception
     */
    public int getSetmentDistance() throws Exception {
        // Sums the distances between consecutive points, so 0 or 1 point gives 0; this is path
        // length, not the straight distance from first to last.
        int distance = 0;
        for (int i = 1; i < this.getPoints().size(); i++) {
            distance += GeoItemTrace.getDistance(
                    this.getPoints().get(i),
                    this.getPoints().get(
                            i - 1));
        }
        return distance;
    }
}
