/*
 * A Serializable trace point: its trace session, its sample time, latitude and longitude scaled to
 * integers, accuracy, point type, movement directions, and optional stop and time-segment data.
 * getDistance is a static helper that turns two such points back into degrees and returns their
 * great-circle distance in whole meters.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.PointType;
import com.eltetec.services.location.PointStopTime;
import com.bradatro.oa.im.imlocationmanage.TimeSegment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 纠偏数据
 */
public class GeoItemTrace implements Serializable
{
    private UUID traceSessionId; // 轨迹会话Id
    private Date traceTime; // 轨迹采样时间；
    /**
     * Degrees times 1e6; for example 31.230416 degrees is stored as 31230416.
     */
    private int latitude; // 纬度
    private int longitude; // 经度
    private int accuracy;// 精度
    /**
     * pointType, stopPointList and timeSegment have setters here but no getters.
     */
    private PointType pointType; // 轨迹点类型
    private int latDirection;// 纬度移动方向,1为上，-1为下
    private int lonDirection;// 经度移动方向,1为右，-1为左
    private ArrayList<PointStopTime> stopPointList = null;
    private TimeSegment timeSegment;

    public UUID getTraceSessionId()
    {
        return traceSessionId;
    }

    public void setTraceSessionId(UUID traceSessionId)
    {
        this.traceSessionId = traceSessionId;
    }

    public Date getTraceTime()
    {
        return traceTime;
    }

    public void setTraceTime(Date traceTime)
    {
        this.traceTime = traceTime;
    }

    public int getLatitude()
    {
        return latitude;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public int getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(int accuracy)
    {
        this.accuracy = accuracy;
    }

    public void setPointType(PointType pointType)
    {
        this.pointType = pointType;
    }

    public int getLatDirection()
    {
        return latDirection;
    }

    public int getLonDirection()
    {
        return lonDirection;
    }

    public void setStopPointList(ArrayList<PointStopTime> stopPointList)
    {
        this.stopPointList = stopPointList;
    }

    public void setTimeSegment(TimeSegment timeSegment)
    {
        this.timeSegment = timeSegment;
    }

    /**
     * 求两点间的距离
     */
    public static int getDistance(GeoItemTrace g1, GeoItemTrace g2)
    {
        // Returns 0 if either point is null, because the exception is swallowed.
        int distance = 0;
        try
        {
            // Undoes the 1e6 scaling. The 1.0 forces floating-point division, since int / 1000000
            // would drop every decimal.
            double lng1 = g1.getLongitude() * 1.0 / 1000000;
            double lat1 = g1.getLatitude() * 1.0 / 1000000;
            double lng2 = g2.getLongitude() * 1.0 / 1000000;
            double lat2 = g2.getLatitude() * 1.0 / 1000000;
            double radLat1 = Math.PI * lat1 / 180;
            double radLat2 = Math.PI * lat2 / 180;
            // a and b are the latitude and longitude differences in radians. Example: equal
            // longitudes with latitudes 31230416 and 31231416 differ by 0.001 degrees, about
            // 1.745e-5 radians, and 1.745e-5 * 6378137 ≈ 111.3, giving 111 meters.
            double a = radLat1 - radLat2;
            double b = Math.PI * lng1 / 180 - Math.PI * lng2 / 180;
            // Haversine formula on a sphere with the WGS-84 equatorial radius of 6378137 m.
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(b / 2), 2)));
            // Truncated toward zero to whole meters.
            distance = (int) (s * 6378137);
        }
        catch (Throwable e)
        {
        }

        // A failure and two identical points both give 0, so 0 alone does not mean an error.
        return distance;

    }
}
