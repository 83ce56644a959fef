/*
 * Cleans a recorded location trace. Uploaded items are copied into points, then removeInvalidPoint
 * marks each normal or special, drops points implying more than 100 m/s, links neighbours and
 * records directions, and remove prunes sharp spikes. Coordinates are ints in millionths of a
 * degree, distances come out in metres, times in milliseconds. The prePoint and nextpoint links,
 * rebuilt by setNearPoint from list order, are the shared state: remove reads neighbours through
 * them, so they must match the list before it runs.
 */
package com.eltetec.services.location;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 纠偏数据
 */
public class GeoItemTrace implements Serializable
{
    /**
     * Distance limit in metres, compared with getDistance between consecutive points.
     */
    public final static int POINT_MAX = 3000;
    public final static long TIME = 5 * 60 * 1000;// 5min
    /**
     * Gap limit in milliseconds, compared with timeInterval; only a jump longer than POINT_MAX
     * after more than this gap marks a point SPECIAL.
     */
    public final static long TIME_MAX = 5 * 60 * 1000;// 5min

    private UUID traceSessionId; // 轨迹会话Id
    private Date traceTime; // 轨迹采样时间；
    /**
     * Latitude and longitude are millionths of a degree: getDistance divides by 1,000,000, so 30.5
     * degrees is stored as 30500000.
     */
    private int latitude; // 纬度
    private int longitude; // 经度
    private int accuracy;// 精度
    private PointType pointType; // 轨迹点类型
    private int latDirection;// 纬度移动方向,1为上，-1为下
    private int lonDirection;// 经度移动方向,1为右，-1为左
    private GeoItemTrace prePoint;// 距离此点的在前面的点
    private GeoItemTrace nextpoint;// 距离此点的在后面的点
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

    public PointType getPointType()
    {
        return pointType;
    }

    public void setPointType(PointType pointType)
    {
        this.pointType = pointType;
    }

    public int getLatDirection()
    {
        return latDirection;
    }

    public void setLatDirection(int latDirection)
    {
        this.latDirection = latDirection;
    }

    public int getLonDirection()
    {
        return lonDirection;
    }

    public void setLonDirection(int lonDirection)
    {
        this.lonDirection = lonDirection;
    }

    public GeoItemTrace getPrePoint()
    {
        return prePoint;
    }

    public void setPrePoint(GeoItemTrace prePoint)
    {
        this.prePoint = prePoint;
    }

    public GeoItemTrace getNextpoint()
    {
        return nextpoint;
    }

    public void setNextpoint(GeoItemTrace nextpoint)
    {
        this.nextpoint = nextpoint;
    }

    public ArrayList<PointStopTime> getStopPointList()
    {
        return stopPointList;
    }

    public void setStopPointList(ArrayList<PointStopTime> stopPointList)
    {
        this.stopPointList = stopPointList;
    }

    public TimeSegment getTimeSegment()
    {
        return timeSegment;
    }

    public void setTimeSegment(TimeSegment timeSegment)
    {
        this.timeSegment = timeSegment;
    }

    /**
     * 批量转换纠偏数据。
     */
    public static ArrayList<GeoItemTrace> geoItemTraceArrayList(List<GeoTraceItem> list) throws Exception
    {
        // Copies only session, time, position and accuracy, in input order; point type, links and
        // directions stay unset until removeInvalidPoint runs.
        ArrayList<GeoItemTrace> traceItemArrayList = new ArrayList<GeoItemTrace>();
        GeoItemTrace itemTrace;
        for (GeoTraceItem item : list)
        {
            itemTrace = new GeoItemTrace();
            itemTrace.setAccuracy(item.getAccuracy());
            itemTrace.setLatitude(item.getLatitude());
            itemTrace.setLongitude(item.getLongitude());
            itemTrace.setTraceSessionId(item.getTraceSessionId());
            itemTrace.setTraceTime(item.getTraceTime());
            traceItemArrayList.add(itemTrace);
        }
        return traceItemArrayList;
    }

    /**
     * 轨迹数据-剔除无效点
     */
    public static void removeInvalidPoint(ArrayList<GeoItemTrace> geoTranceList) throws Exception
    {
        long t;
        int distance;
        // A null list skips both branches and reaches remove, whose catch absorbs the resulting
        // exception, so the call returns quietly.
        if (geoTranceList != null && !geoTranceList.isEmpty())
            geoTranceList.get(0).setPointType(PointType.NORMAL);// 将第一个点的标记设为正常
        if (geoTranceList != null && geoTranceList.size() >= 2)// 只有一个点不需要剔除无效点
        {
            for (int i = 1; i < geoTranceList.size(); i++)
            {
                geoTranceList.get(i).setPointType(PointType.NORMAL);// 先把后一个点的标记设为正常，后面再判断要不要改变
                // 间隔超过5分钟且距离超过3000米的点
                distance = getDistance(geoTranceList.get(i - 1), geoTranceList.get(i));
                // Example: 3500 m after a 6-minute gap marks the point SPECIAL; the same jump
                // after 4 minutes leaves it NORMAL.
                if (distance > POINT_MAX)
                {
                    t = timeInterval(geoTranceList.get(i - 1).getTraceTime(), geoTranceList.get(i).getTraceTime());
                    if (t > TIME_MAX)
                        geoTranceList.get(i).setPointType(PointType.SPECIAL);// 标记点为特殊点
                }
                // Recomputed in whole seconds by integer division, needing a non-null trace time
                // on both points; a gap under one second or a backward clock gives t <= 0 and
                // skips the speed test.
                t =  (geoTranceList.get(i).getTraceTime().getTime() - geoTranceList.get(i - 1).getTraceTime().getTime()) / 1000;
                // Speed is integer metres per second: 1500 m in 10 s gives 150 and removes the
                // point, while 1000 m in 10 s gives exactly 100 and keeps it; a point just marked
                // SPECIAL can still be removed here.
                if (t > 0 && distance / t > 100)
                {
                    // 移除当前点
                    geoTranceList.remove(i);
                    // Stepping back keeps the same previous point, so the next point is measured
                    // against the last one kept, not the removed one.
                    i--;
                }
            }
            setNearPoint(geoTranceList);// 设定此点前离最近的点
            setDirection(geoTranceList);// 设定此点相对前一点的移动方向
        }
        remove(geoTranceList);

    }

    /**
     * 轨迹数据-去除多余点
     */
    private static void remove(ArrayList<GeoItemTrace> list) {
        try {
            // Each candidate needs two neighbours on each side, so fewer than five points leaves
            // the list as is and i runs from 2 to size - 3.
            if (list.size() >= 5) {
                int xd;
                int xc;
                int yc;
                int yd;
                // Removals go to a copy so indexes into list stay stable, and neighbours are read
                // through the old links, so a point already dropped still serves as p1 or n1 for
                // later candidates.
                ArrayList<GeoItemTrace> tempList = new ArrayList<GeoItemTrace>();
                tempList.addAll(list);
                GeoItemTrace c;
                GeoItemTrace p1;
                GeoItemTrace p2;
                GeoItemTrace n1;
                GeoItemTrace n2;
                for (int i = 2; i < list.size() - 2; i++) {
                    c = list.get(i);
                    p1 = c.getPrePoint();
                    p2 = p1.getPrePoint();
                    n1 = c.getNextpoint();
                    n2 = n1.getNextpoint();
                    // Only windows whose five points span at most 15 minutes, from p2 to n2, are
                    // examined.
                    if (n2.getTraceTime().getTime() - p2.getTraceTime().getTime() <= 15 * 60 * 1000) {
                        yd = Math.abs(c.getLatitude() - p1.getLatitude()) + Math.abs(c.getLatitude() - n1.getLatitude());
                        yc = Math.abs(p1.getLongitude() - n1.getLongitude()) + Math.abs(p1.getLatitude() - p2.getLatitude()) + Math.abs(n1.getLatitude() - n2.getLatitude());
                        xd = Math.abs(c.getLongitude() - p1.getLongitude()) + Math.abs(c.getLongitude() - n1.getLongitude());
                        xc = Math.abs(p1.getLatitude() - n1.getLatitude()) + Math.abs(p1.getLongitude() - p2.getLongitude()) + Math.abs(n1.getLongitude() - n2.getLongitude());
                        // c is dropped when its summed offset from p1 and n1 on either axis
                        // exceeds the comparison sum built from the surrounding steps and the
                        // angle at c is under 45 degrees.
                        if ((yd > yc || xd > xc) && smallDegrees(c, p1, n1)) {
                            tempList.remove(list.get(i));
                        }
                    }
                }
                // The list is replaced only here, so an exception earlier, swallowed below, leaves
                // it unchanged.
                list.clear();
                list.addAll(tempList);
                setNearPoint(list);// 设定此点前离最近的点
                setDirection(list);// 设定此点相对前一点的移动方向
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 求三个点中中间点的夹角，如果小于45度，则认为是锋形点
     */
    private static boolean smallDegrees(GeoItemTrace c, GeoItemTrace p1, GeoItemTrace n1)
    {
        boolean result;
        // Sides are named for the opposite vertex, so by the law of cosines the angle at c has
        // cosine (P² + N² − C²) / (2PN); P = N = 100 m and C = 50 m give 0.875, above cos 45° ≈
        // 0.707, an angle near 29°.
        double sideC = getDistanceDouble(p1, n1);
        double sideP = getDistanceDouble(c, n1);
        double sideN = getDistanceDouble(c, p1);
        // p1 and n1 on the same spot means the trace doubles back and counts as sharp; a zero side
        // at c leaves the angle undefined and counts as not sharp.
        if (sideC == 0)
            result=true;
        else if(sideN == 0 || sideP == 0)
            result=false;
        else
            result = (Math.pow(sideP, 2) + Math.pow(sideN, 2) - Math.pow(sideC, 2)) / (2 * sideP * sideN) > Math.cos(Math.toRadians(45));
        return result;
    }

    /**
     * 相对上一点轨迹运动方向
     */
    public static void setDirection(ArrayList<GeoItemTrace> list) throws Exception
    {
        int latD;
        int lonD;
        for (GeoItemTrace item : list)
        {
            if (item.getPrePoint() != null)
            {
                // A change of zero falls to -1, so a point that did not move on an axis still gets
                // direction -1 there.
                latD = item.getLatitude() - item.getPrePoint().getLatitude() > 0 ? 1 : -1;
                lonD = item.getLongitude() - item.getPrePoint().getLongitude() > 0 ? 1 : -1;
                item.setLatDirection(latD);
                item.setLonDirection(lonD);
            }
        }
    }

    /**
     * 求时间间隔
     */
    public static long timeInterval(Date d1, Date d2)
    {
        long l = 0;
        if (d1 != null && d2 != null)
            try
            {
                // Result is d2 minus d1 in milliseconds; when either date is null it stays 0,
                // which never exceeds TIME_MAX.
                l = d2.getTime() - d1.getTime();
            }
            catch (Throwable e)
            {
            }

        return l;

    }

    /**
     * 求两点间的距离
     */
    public static int getDistance(GeoItemTrace g1, GeoItemTrace g2)
    {
        int distance = 0;
        try
        {
            double lng1 = g1.getLongitude() * 1.0 / 1000000;
            double lat1 = g1.getLatitude() * 1.0 / 1000000;
            double lng2 = g2.getLongitude() * 1.0 / 1000000;
            double lat2 = g2.getLatitude() * 1.0 / 1000000;
            double radLat1 = Math.PI * lat1 / 180;
            double radLat2 = Math.PI * lat2 / 180;
            double a = radLat1 - radLat2;
            double b = Math.PI * lng1 / 180 - Math.PI * lng2 / 180;
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(b / 2), 2)));
            // Haversine arc on a 6378137 m radius, truncated to whole metres: 1000 units of
            // latitude (0.001 degree) give about 111.3 m, stored as 111; any exception, such as
            // from a null point, leaves 0.
            distance = (int) (s * 6378137);
        }
        catch (Throwable e)
        {
        }

        return distance;

    }

    /**
     * 求两点间的距离
     */
    public static double getDistanceDouble(GeoItemTrace g1, GeoItemTrace g2)
    {
        double distance = 0;
        try
        {
            double lng1 = g1.getLongitude() * 1.0 / 1000000;
            double lat1 = g1.getLatitude() * 1.0 / 1000000;
            double lng2 = g2.getLongitude() * 1.0 / 1000000;
            double lat2 = g2.getLatitude() * 1.0 / 1000000;
            double radLat1 = Math.PI * lat1 / 180;
            double radLat2 = Math.PI * lat2 / 180;
            double a = radLat1 - radLat2;
            double b = Math.PI * lng1 / 180 - Math.PI * lng2 / 180;
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(b / 2), 2)));
            // Same haversine as getDistance but unrounded, so smallDegrees keeps precision on
            // short sides.
            distance = s * 6378137;
        } catch (Throwable e) {
        }

        return distance;
    }

    /**
     * 设定此点前离最近的点
     */
    public static void setNearPoint(ArrayList<GeoItemTrace> list) throws Exception
    {
        for (int i = 0; i < list.size(); i++)
        {
            list.get(i).setNextpoint(null);
            // The first point keeps any prePoint it already had, so setDirection can still give it
            // a direction; every other point has its links cleared and reset from its list
            // neighbours.
            if (i == 0 && list.get(i).getPrePoint() != null)
            {

            } else
            {
                list.get(i).setPrePoint(null);
            }
            if (i > 0)
            {
                list.get(i).setPrePoint(list.get(i - 1));
            }
            if (i < list.size() - 1)
            {
                list.get(i).setNextpoint(list.get(i + 1));
            }
        }
    }

    public static String distance(int dis)
    {
        // Metres to kilometres with one decimal: 1234 gives "1.2km"; DecimalFormat uses the
        // default locale's decimal separator.
        double d = dis / 1000.0f;// M轉KM
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");// 保留1位小数
        return decimalFormat.format(d) + "km";// format 返回的是字符串
    }
}
