/*
 * Map marker that groups other markers into one cluster with a shared center and grid bounds, plus
 * an id, name and session id. Markers are added one at a time or in bulk; each add either keeps
 * the first center ever set or recomputes the center as the plain average of all grouped markers'
 * latitude and longitude.
 */
package com.eltetec.services.location.locationcluster;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ClusterMarker extends ImMarker {
    private LatLng mCenter;
    private List<ImMarker> mMarkers=new ArrayList<ImMarker>();
    private MBound mGridBounds;
    private String imNumber;
    private String imName;
    private String sessionId;

    public ClusterMarker(LatLng geoPoint,String title,String spa) {
        super(geoPoint,title,spa);
    }

    /**
     * Arithmetic mean of latitude and longitude; markers at (30,120) and (32,122) give (31,121).
     */
    private LatLng calAverageCenter(){
        double latit=0,lonit=0;
        int tempCount= mMarkers.size()==0?1: mMarkers.size();
        for(int i=0;i<tempCount;i++){
            latit+= mMarkers.get(i).getLatLng().latitude;
            lonit+= mMarkers.get(i).getLatLng().longitude;
        }
        return new LatLng(latit/tempCount,lonit/tempCount);
    }

    /**
     * Without averaging the center is fixed by the first marker and later adds leave it; with
     * averaging it is recomputed over every marker on each add.
     */
    public void AddMarker(ImMarker e,Boolean bCalAverageCenter){
        mMarkers.add(e);
        if(!bCalAverageCenter){
            //不计算平均值的作为中心点
            if(mCenter==null){
                mCenter = mMarkers.get(0).getLatLng();
            }
        }else {
            mCenter=calAverageCenter();
        }
    }

    public LatLng getmCenter() {
        return mCenter;
    }

    public void setmCenter(LatLng mCenter) {
        this.mCenter = mCenter;
    }

    public List<ImMarker> getmMarkers() {
        return mMarkers;
    }

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public String getImName() {
        return imName;
    }

    public void setImName(String imName) {
        this.imName = imName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Appends rather than replaces; in fixed-center mode an unset center comes from the first
     * marker of the passed list.
     */
    public void setmMarkers(List<ImMarker> markers,Boolean bCalAverageCenter) {
        mMarkers.addAll(markers);
        if(!bCalAverageCenter){
            if(mCenter==null){
                mCenter = markers.get(0).getLatLng();
            }
        }else {
            mCenter=calAverageCenter();
        }
    }

    public MBound getmGridBounds() {
        return mGridBounds;
    }

    public void setmGridBounds(MBound mGridBounds) {
        this.mGridBounds = mGridBounds;
    }
}
