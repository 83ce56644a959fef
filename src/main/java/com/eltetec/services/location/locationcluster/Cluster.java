/*
 * Groups map markers into clusters for the map's current zoom and gives each cluster an icon.
 * createCluster visits the locations in order and places each one into an existing cluster or a
 * new one. A new cluster's cell is sized from the pixel grid, the zoom and the screen density.
 * Once every marker is placed, setClusterDrawable builds each cluster's icon from its markers.
 */
package com.eltetec.services.location.locationcluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.eltetec.services.location.RecentLocation;

import java.util.ArrayList;

/**
 * Grid clustering of the map's markers: a marker joins the first cluster whose grid cell (gridWidth
 * by gridHeight screen pixels at the map's zoom) holds it and whose centre is within distance
 * metres; otherwise it opens a cluster of its own.
 */
public class Cluster {
    /**
     * Approximate metres in one degree of latitude. It is also used for longitude after scaling by
     * the cosine of the latitude.
     */
    private static final double METERS_PER_DEGREE = 111320;
    private Context context;
    private MapView mapView;
    private int gridWidth;
    private boolean averageCenter;
    private int gridHeight;
    private double distance;

    public Cluster(Context context, MapView mapView, int gridWidth, boolean averageCenter, int gridHeight,
                   double distance) {
        this.context = context;
        this.mapView = mapView;
        this.gridWidth = gridWidth;
        this.averageCenter = averageCenter;
        this.gridHeight = gridHeight;
        this.distance = distance;
    }

    public ArrayList<ClusterMarker> createCluster(ArrayList<RecentLocation> locations) {
        float zoom = mapView.getMap().getMapStatus().zoom;
        float density = context.getResources().getDisplayMetrics().density;
        ArrayList<ClusterMarker> clusters = new ArrayList<ClusterMarker>();
        for (RecentLocation location : locations) {
            ImMarker marker = location.imMarker;
            LatLng point = marker.getLatLng();
            ClusterMarker cluster = null;
            for (ClusterMarker c : clusters) {
                // Earlier clusters are checked first and win, so the result depends on the order
                // of the locations.
                if (c.getmGridBounds().contains(point) && meters(c.getmCenter(), point) <= distance) {
                    cluster = c;
                    break;
                }
            }
            if (cluster == null) {
                cluster = new ClusterMarker(point, marker.getTitle(), location.sessionId);
                cluster.setImName(location.imName);
                cluster.setImNumber(location.imNumber);
                cluster.setSessionId(location.sessionId);
                // metres per screen pixel at this zoom, as the web map scale has it
                double metersPerPixel = 156543.03 * Math.cos(Math.toRadians(point.latitude)) / Math.pow(2, zoom) / density;
                // Worked example at zoom 15, latitude 0 and density 2: 156543.03 / 32768 / 2 gives
                // about 2.389 m per pixel, or about 2.146e-5 degrees per pixel. A 60-pixel grid
                // width then gives a half-width of about 6.44e-4 degrees.
                double degreesPerPixel = metersPerPixel / METERS_PER_DEGREE;
                // MBound takes the half-height before the half-width, so gridHeight sets the
                // latitude extent and gridWidth the longitude extent.
                cluster.setmGridBounds(new MBound(point, gridHeight * degreesPerPixel / 2, gridWidth * degreesPerPixel / 2));
                clusters.add(cluster);
            }
            cluster.AddMarker(marker, averageCenter);
        }
        for (ClusterMarker c : clusters) {
            setClusterDrawable(c);
        }
        return clusters;
    }

    /**
     * The cluster's icon: its first marker's icon, with the number of its markers written on it
     * when there are several.
     */
    public void setClusterDrawable(ClusterMarker cluster) {
        Bitmap icon = cluster.getmMarkers().get(0).getIconBitmap();
        int count = cluster.getmMarkers().size();
        // With no icon, or with a single marker, the first marker's bitmap is used as it is and
        // shared rather than copied.
        if (icon == null || count < 2) {
            cluster.setIconBitmap(icon);
            return;
        }
        // The count is drawn on a mutable ARGB_8888 copy, so the marker's own bitmap stays
        // unchanged.
        Bitmap bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(bitmap.getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The count is drawn in red, centred horizontally, with its baseline at mid-height and its
        // text size half the icon's height.
        new Canvas(bitmap).drawText(String.valueOf(count), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
        cluster.setIconBitmap(bitmap);
    }

    /**
     * Flat-plane distance. With a = (30, 120) and b = (30.001, 120.001), dLat is about 111.3 m and
     * dLng about 96.4 m, giving about 147.3 m.
     */
    private static double meters(LatLng a, LatLng b) {
        double dLat = (a.latitude - b.latitude) * METERS_PER_DEGREE;
        double dLng = (a.longitude - b.longitude) * METERS_PER_DEGREE * Math.cos(Math.toRadians(a.latitude));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }
}
