/*
 * Stores a photo attached to a follow-up: the follow-up id, the local picture path and an isLoad
 * flag. save inserts a row through the content provider, and getList reads back every row for a
 * given follow-up id, both going through CONTENT_URI and the column constants. clone gives a
 * shallow field-by-field copy of an item.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;
import java.util.ArrayList;

@Entity(table = FollowAddPhotoList.TABLE_NAME /* 表名 */
	    , uriIdentity = 8 /* 唯一标识*/
	    , fields = {"_id",
	    		FollowAddPhotoList.FOLLOWID,
	    		FollowAddPhotoList.PICPHOTOPATH,
	    		FollowAddPhotoList.ISLOAD,
	    		"userName"
	    		}/*字段*/)
public class FollowAddPhotoList implements Serializable,Cloneable {

	public static final String TABLE_NAME = "followaddphotolist";
    public static final Uri CONTENT_URI
    	= Uri.parse("content://com.bradatro.oa.provider.OaProviders/followaddphotolist");
    public static final String FOLLOWID = "followId";
    public static final String PICPHOTOPATH = "picPhotoPath";
    public static final String ISLOAD = "isLoad";


    public static final String[] PROJECTION = new String[] {
    	"_id",
    	FOLLOWID,
    	PICPHOTOPATH,
    	ISLOAD,
    	"userName"
    };

    // Holds the provider's "_id" as text; only getList fills it.
    private String id;
    private String followId;
    private String picPhotoPath;
    private boolean isLoad;

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public FollowAddPhotoList(){

	}

	public FollowAddPhotoList(String followId, String picPhotoPath, boolean isLoad) {
		this.followId = followId;
		this.picPhotoPath = picPhotoPath;
		this.isLoad = isLoad;
	}

	public String getFollowId() {
		return followId;
	}
	public void setFollowId(String followId) {
		this.followId = followId;
	}
	public String getPicPhotoPath() {
		return picPhotoPath;
	}
	public void setPicPhotoPath(String picPhotoPath) {
		this.picPhotoPath = picPhotoPath;
	}
	public boolean isLoad() {
		return isLoad;
	}
	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}
	// Makes a shallow copy through Object.clone. Because the class implements Cloneable, the catch
	// branch does not run and the result is not null. Callers must cast the Object result.
	@Override
	public Object clone()  {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

    // A null context returns null without inserting. Unlike the catch blocks elsewhere in the
    // file, exceptions from the insert reach the caller.
    public Uri save(Context mContext) {
        Uri result = null;
        if (mContext == null) {
            return null;
        }
        ContentValues values = toContentValues();
        result = mContext.getContentResolver().insert(CONTENT_URI, values);
        return result;
    }

    // Does not write id, so this object does not set the row's key; only the follow-up id, path
    // and flag are stored.
    private ContentValues toContentValues() {
    	ContentValues values = new ContentValues();
    	values.put(FOLLOWID, followId);
    	values.put(PICPHOTOPATH, picPhotoPath);
    	values.put(ISLOAD, isLoad);

    	return values;
    }

    // Selects rows whose followId equals the argument, passing it as a bound parameter instead of
    // placing it in the selection text. Each item takes followId from the argument rather than
    // from the cursor. If anything throws, the rows gathered so far are returned, and the finally
    // block closes the cursor on both the normal and the exception path.
    public static ArrayList<FollowAddPhotoList> getList(String followId,Context context){
    	ArrayList<FollowAddPhotoList> addPhotoLists = new ArrayList<FollowAddPhotoList>();
		Cursor cursor = null;
    	String selection = " followId = ?";
		try{
			cursor = context.getContentResolver().query(
				FollowAddPhotoList.CONTENT_URI, null, selection, new String[] { followId }, null);
			if(cursor != null){
				while (cursor.moveToNext()) {
					FollowAddPhotoList item = new FollowAddPhotoList();
					item.setFollowId(followId);
	    			item.setId(cursor.getString(cursor.getColumnIndex("_id")));
	    			// isLoad is parsed from its text form; "1" or "true" in any letter case gives
	    			// true, and any other stored text gives false.
	    			String loadText = cursor.getString(cursor.getColumnIndex(ISLOAD));
	    			item.setLoad("1".equals(loadText) || Boolean.valueOf(loadText));
	    			item.setPicPhotoPath(cursor.getString(cursor.getColumnIndex(PICPHOTOPATH)));

	    			addPhotoLists.add(item);
	    		}
			}
		}catch (Exception e) {
			return addPhotoLists;
		}finally {
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return addPhotoLists;
    }
	@Override
	public String toString() {
		return "FollowAddPhotoList [ followId=" + followId
				+ ", picPhotoPath=" + picPhotoPath + ", isLoad=" + isLoad + "]";
	}
}
