/*
 * Splits a location trace into time segments and classifies each one: a segment holds its trace
 * points, a computed center point, start and end dates and links to its neighbours. setNearSegment
 * links a list of segments in order and points each trace point back to its segment. setType reads
 * the previous segment's last point and, through segmentMoveDistance, both segments' center
 * points, so links and center points should be in place before it runs. setSegmentCenterPoint
 * builds the center from the points and attaches a stop interval only when the move type is
 * already STOP.
 */
package com.eltetec.services.location;

import java.util.ArrayList;
import java.util.Date;

public class TimeSegment {
    private ArrayList<GeoItemTrace> points;
    private MoveType moveType;//是否为focus point(停留点)
    private GeoItemTrace centerPoint;
    private Date startTime;//起始时间
    private Date endDate;//结束时间
    /**
     * Neighbour links, null at the two ends of the list and filled by setNearSegment.
     */
    private TimeSegment preTimeSegment;
    private TimeSegment nextTimeSegment;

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

    public void setType()throws Exception{
        // Direction of the point before the current one; with no previous segment the first point
        // is compared against 0.
        int forwadLatDir = 0;
        int forwadLonDir = 0;
        if(this.getPreTimeSegment() != null){
            ArrayList<GeoItemTrace> li = this.getPreTimeSegment().getPoints();
            forwadLatDir = li.get(li.size() - 1).getLatDirection();
            forwadLonDir = li.get(li.size() - 1).getLonDirection();
        }
        int dirX = 0;
        int dirY = 0;
        // Counts direction flips between consecutive points, e.g. latitude directions 1,1,-1,-1
        // with no previous segment flip at the first point (1 vs 0) and the third (-1 vs 1),
        // giving 2.
        for(int i=0;i<this.getPoints().size();i++){
            if(i > 0){
                forwadLatDir = this.getPoints().get(i - 1).getLatDirection();
                forwadLonDir = this.getPoints().get(i - 1).getLonDirection();
            }
            if(this.getPoints().get(i).getLatDirection() != forwadLatDir){
                dirX ++;
            }
            if(this.getPoints().get(i).getLonDirection() != forwadLonDir){
                dirY ++;
            }
        }
        // Threshold is about a third of the point count: 6 points give 2.5, so at most 2 flips
        // pass the test.
        double seg = this.getPoints().size() / 3.0 + 0.5; //四舍五入
        // Segments of three points or fewer are too short to judge and stay UNDEFINED.
        switch (this.getPoints().size()) {
            case 1:
            case 2:
                this.setMoveType(MoveType.UNDEFINED);
                break;
            case 3: {
                //设置为未定义状态
                this.setMoveType(MoveType.UNDEFINED);
            }
            break;
            default: {
                //判断相邻三点的方向趋势是否一致
                if ((Math.abs(dirX) <= seg || Math.abs(dirY) <= seg) && //方向一致出现次数过低
                        //移动范围不够
                        (this.getSetmentDistance() > 200 || this.segmentMoveDistance())) {
                    // MOVE needs few flips on at least one axis plus either a path length over 200
                    // or a center more than 200 from the previous segment's center, both in
                    // getDistance units.
                    this.setMoveType(MoveType.MOVE);
                }else{
                    this.setMoveType(MoveType.STOP);
                }

            }
        }
    }

    /**
     * Averages coordinates and accuracy over all points with integer division and puts the center
     * time halfway between the first and last point.
     */
    public void setSegmentCenterPoint()throws Exception{
        // Coordinates are summed into longs and cast back to int after dividing.
        long lat = 0,lon = 0;
        int accuracy = 0;
        for(GeoItemTrace item:this.getPoints()){
            lat += item.getLatitude();
            lon += item.getLongitude();
            accuracy += item.getAccuracy();
        }
        GeoItemTrace point = new GeoItemTrace();
        point.setPointType(PointType.CENTER);
        // An empty point list throws here, since the loop above adds nothing and get(0) has no
        // element.
        point.setTraceSessionId(this.getPoints().get(0).getTraceSessionId());
        point.setLatitude((int)(lat / this.getPoints().size()));
        point.setLongitude((int)(lon / this.getPoints().size()));
        point.setAccuracy(accuracy / this.getPoints().size());
        point.setTimeSegment(this);
        long time = this.getPoints().get(0).getTraceTime().getTime();
        // Points timed at 1000 and 3000 ms give a center time of 2000 ms.
        if(this.getPoints().size() > 1){
            time = (this.getPoints().get(0).getTraceTime().getTime() +
                    this.getPoints().get(this.getPoints().size() - 1).getTraceTime().getTime())/2;
        }
        point.setTraceTime(new Date(time));
        // The stop interval runs from the first to the last point's time, zero-length for a single
        // point; setType must have run first for this branch to be taken.
        if(this.getMoveType() != null && this.getMoveType() == MoveType.STOP){
           Date startTime = this.getPoints().get(0).getTraceTime();
           Date endTime = this.getPoints().get(0).getTraceTime();
           if(this.getPoints().size() > 1){
               endTime = this.getPoints().get(this.getPoints().size() - 1).getTraceTime();
           }
           PointStopTime pointStopTime = new PointStopTime(startTime,endTime);
           ArrayList<PointStopTime> l  = new ArrayList<PointStopTime>();
           l.add(pointStopTime);
           point.setStopPointList(l);
        }
        this.setCenterPoint(point);
    }

    /**
     * Rebuilds all links from list order, clearing old ones first so a segment now at an end loses
     * its earlier neighbour; null points are skipped.
     */
    public static void setNearSegment(ArrayList<TimeSegment> segmentList)throws Exception {
        for(int i=0;i < segmentList.size();i++){
            for(GeoItemTrace geoItemTrace:segmentList.get(i).getPoints()){
                if(geoItemTrace != null){
                    geoItemTrace.setTimeSegment(segmentList.get(i));
                }
            }
            segmentList.get(i).setPreTimeSegment(null);
            segmentList.get(i).setNextTimeSegment(null);
            if(i > 0){
                segmentList.get(i).setPreTimeSegment(segmentList.get(i - 1));
            }
            if(i < segmentList.size() - 1){
                segmentList.get(i).setNextTimeSegment(segmentList.get(i + 1));
            }
        }
    }

    /**
     * False when either center point or the previous segment is missing, so the first segment can
     * only count as MOVE by its own path length.
     */
    public boolean segmentMoveDistance(){
        return this.getCenterPoint() != null && this.getPreTimeSegment() != null &&
                this.getPreTimeSegment().getCenterPoint() != null &&
                GeoItemTrace.getDistance(this.getCenterPoint(),this.getPreTimeSegment().getCenterPoint()) > 200;
    }

    /**
     * Path length as the sum of distances between consecutive points; 0 for fewer than two points.
     */
    public int getSetmentDistance()throws Exception{
        int distance = 0;
        for(int i=1;i < this.getPoints().size(); i++){
            distance += GeoItemTrace.getDistance(this.getPoints().get(i), this.getPoints().get(i - 1));
        }
        return distance;
    }
}
