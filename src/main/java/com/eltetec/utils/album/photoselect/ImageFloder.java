/*
 * Plain data for one album folder in the picture picker: its directory, cover image and picture
 * count, plus a list of every photo path for the all-pictures entry. Ordering compares getName()
 * ignoring case, so a folder without a given name sorts by the last segment of its directory.
 */
package com.eltetec.utils.album.photoselect;

import java.util.List;

/**
 * A folder of pictures (or the entry of all pictures); folders sort by name.
 */
public class ImageFloder implements Comparable<ImageFloder> {
    private String dir;
    private String firstImagePath;
    private String name;
    private int count;
    private boolean allPhotoDir;
    private List<String> allPhotoUrl;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    /**
     * The name given, else the folder's own name.
     */
    public String getName() {
        if (name == null && dir != null) {
            // For dir "/sdcard/DCIM/Camera" this returns "Camera". A dir with no slash is returned
            // whole, and with both name and dir null the result is null.
            return dir.substring(dir.lastIndexOf('/') + 1);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAllPhotoDir() {
        return allPhotoDir;
    }

    public void setAllPhotoDir(boolean allPhotoDir) {
        this.allPhotoDir = allPhotoDir;
    }

    public List<String> getAllPhotoUrl() {
        return allPhotoUrl;
    }

    public void setAllPhotoUrl(List<String> allPhotoUrl) {
        this.allPhotoUrl = allPhotoUrl;
    }

    @Override
    public int compareTo(ImageFloder another) {
        // Both names must be non-null, or the comparison throws NullPointerException.
        return getName().compareToIgnoreCase(another.getName());
    }
}
