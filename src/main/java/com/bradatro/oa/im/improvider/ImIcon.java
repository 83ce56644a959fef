/*
 * Keeps one avatar record per IM number in the ImIcon table. save first deletes any row whose
 * imNumber matches and then inserts the current fields, so saving the same number again replaces
 * the row rather than adding a duplicate. The annotation gives the table, columns and URI code,
 * and PROJECTION lists the columns to read back. state is stored as the name of its enum constant.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;

import java.io.Serializable;

@Entity(uriIdentity = 32, table = ImIcon.TABLE_NAME, fields = {
        BaseColumns._ID,
        ImIcon.IMNUMBER,
        ImIcon.LOCCRC,
        ImIcon.PHOTOURL,
        ImIcon.STATE,
        ImIcon.USER_NAME
})

public class ImIcon implements Serializable, IOaInterface {

    public static final String TABLE_NAME = "ImIcon";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders" + "/" + TABLE_NAME);

    public static final String IMNUMBER = "imNumber";

    public static final String LOCCRC = "locCrc";

    public static final String PHOTOURL = "photoUrl";

    public static final String STATE = "state";


    // ImIcon declares no USER_NAME of its own, so this name resolves to a constant inherited
    // through IOaInterface.
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID, IMNUMBER, LOCCRC, PHOTOURL, STATE, USER_NAME
    };

    private String imNumber;

    private String locCrc;

    private String photoUrl;

    private ContactIconState state;

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public String getLocCrc() {
        return locCrc;
    }

    public void setLocCrc(String locCrc) {
        this.locCrc = locCrc;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public ContactIconState getState() {
        return state;
    }

    public void setState(ContactIconState state) {
        this.state = state;
    }

    // Unlike the other entities' save methods, this one does not catch resolver exceptions, so
    // they reach the caller. The delete and the insert are two separate calls, not one
    // transaction.
    public Uri save(Context context) {
        Uri result = null;
        if (context == null) {
            return result;
        }
        context.getContentResolver().delete(CONTENT_URI, CursorUtil.getWhere(IMNUMBER, getImNumber()), null);
        ContentValues values = toContentValues();
        result = context.getContentResolver().insert(CONTENT_URI, values);
        return result;
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(IMNUMBER, getImNumber());
        values.put(LOCCRC, getLocCrc());
        // state must be set before save, because a null state makes toString throw
        // NullPointerException. An enum's toString gives its constant name, so SET is stored as
        // the text "SET".
        values.put(STATE, getState().toString());
        values.put(PHOTOURL, getPhotoUrl());
        return values;
    }

    @Override
    public String toString() {
        return "ImIcon{" +
                "imNumber='" + imNumber + '\'' +
                ", locCrc='" + locCrc + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", state=" + state +
                '}';
    }

    public enum ContactIconState {
        INIT, NOT_SET, SET
    }

}
