/*
 * Stores a single chat id value in the ChatId table of the app's content provider. The @Entity
 * annotation lists the table's columns and URI code, CONTENT_URI and PROJECTION address and read
 * the table, and save turns the object into ContentValues and inserts it.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;

@Entity(uriIdentity = 17, table = ChatId.TABLE_NAME, fields = {
        BaseColumns._ID,
        ChatId.OWNID,
        ChatId.USER_NAME
})
public class ChatId implements Serializable {

    public static final String TABLE_NAME = "ChatId";

    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders" + "/" + TABLE_NAME);

    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID, ChatId.OWNID, ChatId.USER_NAME
    };

    public static final String OWNID = "ownId";
    public static final String USER_NAME = "userName";




    private String ownId;

    public ChatId(String ownId){
        this.ownId = ownId;
    }


    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    // Returns null when context is null or when insert throws, because the exception is swallowed;
    // otherwise returns whatever Uri the resolver gives back.
    public Uri save(Context context) {
        Uri result = null;
        if (context == null) {
            return null;
        }
        ContentValues values = toContentValues();
        try {
            result = context.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {

        }
        return result;
    }

    // Only ownId is put; _ID and userName, though listed in the annotation, get no value from this
    // class.
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(OWNID, getOwnId());
        return values;
    }

}
