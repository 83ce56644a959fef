/*
 * Mutable pair of an int ID and a photo path string with a toString. Unlike the OaTask classes, it
 * is not Serializable.
 */
package com.bradatro.oa.model;

public class PicPath {
    private int mSignInId;//签到的id
    private String newPath;//照片的路径

    public PicPath() {
    }

    public PicPath(int mSignInId, String newPath) {
        this.mSignInId = mSignInId;
        this.newPath = newPath;
    }

    /**
     * The accessor names keep the field's m prefix: getmSignInId and setmSignInId.
     */
    public int getmSignInId() {
        return mSignInId;
    }

    public void setmSignInId(int mSignInId) {
        this.mSignInId = mSignInId;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    @Override
    public String toString() {
        return "PicPath [mSignInId=" + mSignInId + ", newPath=" + newPath + "]";
    }
}
