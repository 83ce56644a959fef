/*
 * Latitude and longitude box, built around a centre from half-extents in degrees, with an
 * inclusive test for whether a point lies inside.
 */
package com.eltetec.services.location.locationcluster;

import com.baidu.mapapi.model.LatLng;

/**
 * The cell of the map, in degrees, that a cluster gathers its markers from.
 */
public class MBound {
    private double minLatitude;
    private double minLongitude;
    private double maxLatitude;
    private double maxLongitude;

    public MBound(LatLng center, double halfHeight, double halfWidth) {
        minLatitude = center.latitude - halfHeight;
        maxLatitude = center.latitude + halfHeight;
        minLongitude = center.longitude - halfWidth;
        maxLongitude = center.longitude + halfWidth;
    }

    /**
     * Edges count as inside, and all four comparisons must hold for a point to be contained.
     */
    public boolean contains(LatLng point) {
        return point.latitude >= minLatitude && point.latitude <= maxLatitude
                && point.longitude >= minLongitude && point.longitude <= maxLongitude;
    }
}
