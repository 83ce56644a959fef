/*
 * Holds one user's avatar details: an identifying number, icon name, file path and size in bytes.
 * save inserts them into the RosterIcon table through the content resolver and returns the new
 * row's URI. It returns null when the context is null or the insert throws.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;

/**
 * 用户头像表
 */
@Entity(table= RosterIcon.TABLE_NAME,uriIdentity=23,fields={"_id",RosterIcon.IMNUMBER,RosterIcon.ICONNAME
        ,RosterIcon.ICONPATH,RosterIcon.SIZE,"userName"})
public class RosterIcon implements Serializable{

    public static final String TABLE_NAME = "RosterIcon";
    public static final Uri CONTENT_URI =   Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

    public static final String IMNUMBER = "imNumber";
    public static final String ICONNAME = "iconName";
    public static final String ICONPATH = "iconPath";
    public static final String SIZE = "size";

    public static final String[] PROJECTION = {"_id",RosterIcon.IMNUMBER,RosterIcon.ICONNAME
            ,RosterIcon.ICONPATH,RosterIcon.SIZE,"userName"};

    /**
     * 用户名
     */
    private String imNumber;
    /**
     * 头像名称
     */
    private String iconName;

    /**
     * 头像路径
     */
    private String iconPath;

    /**
     * 大小 单位b
     */
    private Long size;

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * 保存
     */
    public Uri save(Context mContext){
        // A null context returns null without building values or touching the resolver.
        if(mContext==null){ return null;}
        ContentValues values = this.toContentValues();
        Uri uri = null;
        // Insert failures are swallowed, so a caller sees the same null as with a null context and
        // cannot tell the two apart.
        try {
            uri = mContext.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {}
        return uri;
    }

    /**
     * 内容本体
     * @return ContentValues
     */
    private ContentValues toContentValues(){
        // All four fields are put even when null; the "_id" and "userName" columns are not set
        // here.
        ContentValues values=new ContentValues();
        values.put(RosterIcon.IMNUMBER, imNumber);
        values.put(RosterIcon.ICONNAME, iconName);
        values.put(RosterIcon.ICONPATH, iconPath);
        values.put(RosterIcon.SIZE, size);
        return values;
    }

    @Override
    public String toString() {
        // Prints all four fields with strings quoted, for logging and debugging.
        return "RosterIcon{" +
                "imNumber='" + imNumber + '\'' +
                ", iconName='" + iconName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", size=" + size +
                '}';
    }
}
