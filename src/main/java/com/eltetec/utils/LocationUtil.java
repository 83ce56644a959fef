/*
 * Opens a location in an external map app when one of two packages is installed, and otherwise in
 * the app's own ShowLocationActivity. showMap checks the packages in a fixed order, runs the
 * coordinates through bd_decrypt only for the second, and falls back to syreniaMap when neither is
 * present. The coordinates, address and launching Activity are fixed at construction and shared by
 * every launch path.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eltetec.widgets.activitys.ShowLocationActivity;

public class LocationUtil {

    private Activity activity;
    /**
     * Coordinates are held as integers scaled by one million; the external launches divide by 1E6,
     * so 39915000 becomes 39.915.
     */
    private int latitude;
    private int longitude;
    private String address;

    public LocationUtil(Activity activity, int latitude, int longitude, String address) {
        super();
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public void showMap() {
        try {
            // Any exception thrown by either map launch lands in the catch, which falls back to
            // syreniaMap(), so a failed external launch still shows a map.
            if (isInstallByread("com.baidu.BaiduMap")) {
                // Builds an intent: URI whose #Intent;...;end suffix names the scheme and target
                // package; Intent.getIntent parses it, and a malformed string throws into the
                // catch below.
                StringBuffer locationUriBuffer = new StringBuffer();
                locationUriBuffer.append("intent://map/marker?").append("location=")//
                        .append(latitude / 1E6).append(",").append(longitude / 1E6)//
                        .append("&title=位置&content=").append(address)//
                        .append("&src=管信|管信")
                        .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                activity.startActivity(Intent.getIntent(locationUriBuffer.toString()));
            } else if (isInstallByread("com.autonavi.minimap")) {
                // 百度地图转高德地图
                double ll[] = bd_decrypt(latitude / 1E6, longitude / 1E6);

                // bd_decrypt returns latitude at index 0 and longitude at index 1, matching the
                // lat and lon parameters appended here.
                StringBuffer locationUriBuffer = new StringBuffer();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                locationUriBuffer.append("androidamap://viewMap?sourceApplication=管信")//
                .append("&poiname=").append(address)//
                .append("&lat=").append(ll[0])//
                .append("&lon=").append(ll[1])//
                        .append("&dev=0");

                Uri locationUri = Uri.parse(locationUriBuffer.toString());
                intent.setData(locationUri);
                // Setting the package limits resolution to that one app instead of any handler of
                // the URI scheme.
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } else {
                syreniaMap();
            }
        } catch (Exception e) {
        	e.printStackTrace();
            syreniaMap();
        }
    }

    /**
     * 百度地图转高德地图偏移量
     */
    double[] bd_decrypt(double bd_lat, double bd_lon) {
        // Subtracts fixed offsets from both axes, converts to polar form, applies small sine and
        // cosine corrections to the radius and angle, and converts back; the result is {latitude,
        // longitude} in the same degree units as the input.
        double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lat = z * Math.sin(theta);
        double gg_lon = z * Math.cos(theta);
        double[] ll = {
                gg_lat, gg_lon
        };
        return ll;
    }

    public void syreniaMap() {
        // 不存在百度，和高德地图的话 用自带的地图
        Intent intent;
        try {
            intent = new Intent(activity, ShowLocationActivity.class);
            // Unlike the external launches, these extras carry the raw scaled integers, not
            // degrees.
            intent.putExtra("lat", latitude);
            intent.putExtra("lon", longitude);
            intent.putExtra("address", address);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats an app as installed when the PackageManager knows its package; the manifest's
     * queries name the two map apps, so they are visible to it.
     */
    public boolean isInstallByread(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
