/*
 * Holder for one map marker's point, title, description and icon bitmap. The no-argument
 * constructor leaves all four null, and the other constructor leaves the icon null.
 */
package com.eltetec.services.location.locationcluster;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

/**
 * A point to mark on the map, with its title, description and icon.
 */
public class ImMarker {
    private LatLng latLng;
    private String title;
    private String description;
    /**
     * Cluster reads this as the marker's icon. setClusterDrawable copies it before drawing a
     * count, so the marker's own icon is not altered.
     */
    private Bitmap iconBitmap;

    public ImMarker() {
    }

    public ImMarker(LatLng latLng, String title, String description) {
        this.latLng = latLng;
        this.title = title;
        this.description = description;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
