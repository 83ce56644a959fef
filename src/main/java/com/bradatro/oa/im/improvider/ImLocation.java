/*
 * Stores GPS points in the ImLocation table and prepares them for sending. save writes one point.
 * getImLocationItemList reads points back and purges incomplete rows, and getGeoTraceItemList
 * converts them to GeoTraceItem objects. update marks and then removes the rows matching a
 * caller's where clause, and getSignChatCount counts the rows not yet marked synced. Times are
 * stored as DateUtil strings, so pointRepit and the reads depend on that same format.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.syrenia.im.extension.packet.GeoTraceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * imLocation
 */
@Entity(uriIdentity = 24, table = ImLocation.TABLE_NAME, fields = {
        BaseColumns._ID,
        ImLocation.LOCATIONID,
        ImLocation.METERID,
        ImLocation.IMLATITUDE,
        ImLocation.IMLONGITUDE,
        ImLocation.TIME,
        ImLocation.WASSYNC,
        ImLocation.PRECISION,
        ImLocation.USER_NAME
})
public class ImLocation implements IOaInterface, Serializable {

    public static final String TABLE_NAME = "ImLocation";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders" + "/" + TABLE_NAME);

    public static final String LOCATIONID = "locationId";
    public static final String METERID = "meterId";
    public static final String IMLATITUDE = "imLatitude";
    public static final String IMLONGITUDE = "imLongitude";
    public static final String TIME = "time";
    public static final String WASSYNC = "wasSync";
    public static final String PRECISION = "precision";

    // USER_NAME is not declared in ImLocation, so it resolves to a constant inherited through
    // IOaInterface.
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID, LOCATIONID, METERID, IMLATITUDE, IMLONGITUDE, TIME, WASSYNC, PRECISION, USER_NAME
    };

    //定位表id
    private long id;
    //location唯一标识
    private String locationId;
    //轨迹会话id
    private String meterId;
    //纬度
    private double imLatitude;
    //经度
    private double imLongitude;
    //当前时间
    private Date time;
    //是否同步
    private boolean wasSync;
    //精度
    private Float precision;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public double getImLatitude() {
        return imLatitude;
    }

    public void setImLatitude(double imLatitude) {
        this.imLatitude = imLatitude;
    }

    public double getImLongitude() {
        return imLongitude;
    }

    public void setImLongitude(double imLongitude) {
        this.imLongitude = imLongitude;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isWasSync() {
        return wasSync;
    }

    public void setWasSync(boolean wasSync) {
        this.wasSync = wasSync;
    }

    public Float getPrecision() {
        return precision;
    }

    public void setPrecision(Float precision) {
        this.precision = precision;
    }

    /**
     * save imLocation
     */
    public Uri save(Context context) throws Exception {
        // toContentValues runs outside the try, so any exception it throws reaches the caller. A
        // failing insert is swallowed and yields null.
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

    /**
     * check point is exist
     *
     * @param context
     * @param pointTime
     * @return
     * @throws Exception
     */
    public static boolean pointRepit(Context context, Date pointTime) throws Exception {
        boolean result = false;
        // Compares the stored time text exactly, wrapped in double quotes inside the SQL, so the
        // point must format to the same string DateUtil produced when it was saved. Unlike save,
        // there is no null check on context here.
        String where = TIME + " = " + "\"" + DateUtil.dateToString(pointTime) + "\"";
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{BaseColumns._ID}, where, null, null);
        // One matching row is enough to report the point as already present.
        if (cursor != null && cursor.moveToNext()) {
            result = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    private ContentValues toContentValues() throws Exception {
        ContentValues values = new ContentValues();
        values.put(LOCATIONID, getLocationId());
        values.put(METERID, getMeterId());
        values.put(IMLATITUDE, getImLatitude());
        values.put(IMLONGITUDE, getImLongitude());
        // time goes in as DateUtil's string form; pointRepit compares against it and
        // getImLocationItemList parses it back with stringToDate.
        values.put(TIME, DateUtil.dateToString(getTime()));
        // wasSync goes in as a Boolean. getSignChatCount matches the unsynced value as "0", and
        // getImLocationItemList treats any positive integer as true.
        values.put(WASSYNC, isWasSync());
        values.put(PRECISION, getPrecision());
        return values;
    }

    /**
     * ImLocation转GeoTraceItem
     *
     * @param list
     * @return
     * @throws Exception
     */
    public static List<GeoTraceItem> getGeoTraceItemList(ArrayList<ImLocation> list) throws Exception {
        List<GeoTraceItem> geoTraceItemList = new ArrayList<>();
        if (list != null) {
            for (ImLocation imLocation : list) {
                // Points without a meterId or time are skipped instead of ending the whole
                // conversion.
                if (!TextUtils.isEmpty(imLocation.getMeterId()) && imLocation.getTime() != null) {
                    // Coordinates become integer micro-degrees and precision becomes hundredths,
                    // each truncated toward zero by the int cast: latitude 31.2304567 gives
                    // 31230456, and precision 5.5 gives 550. meterId must be a UUID string or
                    // UUID.fromString throws, and precision must be non-null or unboxing throws;
                    // either error ends the whole call.
                    GeoTraceItem geoTraceItem = new GeoTraceItem();
                    //轨迹的id
                    geoTraceItem.setTraceSessionId(UUID.fromString(imLocation.getMeterId()));
                    //当前时间
                    geoTraceItem.setTraceTime(imLocation.getTime());
                    //纬度
                    geoTraceItem.setLatitude((int) (imLocation.getImLatitude() * 1E6));
                    //经度
                    geoTraceItem.setLongitude((int) (imLocation.getImLongitude() * 1E6));
                    //精度
                    geoTraceItem.setAccuracy((int) (imLocation.getPrecision() * 100.0));
                    if (geoTraceItem.getTraceSessionId() != null) {
                        geoTraceItemList.add(geoTraceItem);
                    }
                }
            }
        }
        return geoTraceItemList;
    }

    /**
     * 将imlocation转换为list
     *
     * @param context
     * @param where
     * @param sortOrder
     * @return
     */
    public static ArrayList<ImLocation> getImLocationItemList(Context context, String where, String sortOrder) throws Exception {
        ArrayList<ImLocation> imLocationList = new ArrayList<>();
        // A null projection returns every column. where and sortOrder go to the provider
        // unchanged, so callers pass raw SQL fragments.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, where, null, sortOrder);
        if (cursor != null) {
            ImLocation imLocation = null;
            while (cursor.moveToNext()) {
                imLocation = new ImLocation();
                imLocation.setMeterId(cursor.getString(cursor.getColumnIndex(ImLocation.METERID)));
                imLocation.setLocationId(cursor.getString(cursor.getColumnIndex(ImLocation.LOCATIONID)));
                imLocation.setTime(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex(ImLocation.TIME))));
                imLocation.setImLatitude(cursor.getDouble(cursor.getColumnIndex(ImLocation.IMLATITUDE)));
                imLocation.setImLongitude(cursor.getDouble(cursor.getColumnIndex(ImLocation.IMLONGITUDE)));
                imLocation.setPrecision(cursor.getFloat(cursor.getColumnIndex(ImLocation.PRECISION)));
                // wasSync is read as an integer, and any positive value means true.
                imLocation.setWasSync(cursor.getInt(cursor.getColumnIndex(ImLocation.WASSYNC)) > 0);
                imLocation.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                // A row missing locationId, meterId or time is not returned. If it at least has a
                // locationId, it is also deleted by that id so later reads no longer see it. A row
                // with no locationId stays in the table.
                if (TextUtils.isEmpty(imLocation.getLocationId())
                        || TextUtils.isEmpty(imLocation.getMeterId())
                        || imLocation.getTime() == null) {
                    if (!TextUtils.isEmpty(imLocation.getLocationId())) {
                        context.getContentResolver().delete(CONTENT_URI, CursorUtil.getWhere(LOCATIONID, imLocation.getLocationId()), null);
                    }
                } else {
                    imLocationList.add(imLocation);
                }
            }
        }
        // The cursor is closed only after the loop has read every row.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return imLocationList;
    }

    /**
     * update imlocationTable
     *
     * @param context
     * @param where
     */
    public static void update(Context context, String where) {
        // The same where clause drives both calls, so matching rows are set to wasSync true and
        // then deleted. Any exception is printed and not rethrown.
        try {
            ContentValues values = new ContentValues();
            values.put(WASSYNC, true);
            //updata sync state
            context.getContentResolver().update(CONTENT_URI, values, where, null);
            //delete synced data
            context.getContentResolver().delete(CONTENT_URI, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取签到数量
     *
     * @param context
     * @return
     */
    public static int getSignChatCount(Context context) throws Exception {
        Cursor cursor = null;
        int count = 0;
        // Counts rows whose wasSync equals "0", that is, saved but not yet marked synced. Only _ID
        // is requested because just the row count is used.
        String where = CursorUtil.getWhere(WASSYNC, "0");
        try {
            cursor = context.getContentResolver().query(ImLocation.CONTENT_URI, new String[]{BaseColumns._ID},
                    where, null, null);
            // A null cursor counts as zero rows.
            count = cursor == null ? 0 : cursor.getCount();
        } finally {
            // Runs in finally so the cursor is released even when the query throws.
            CursorUtil.close(cursor);
        }
        return count;
    }

    @Override
    public String toString() {
        return "ImLocation{" +
                "locationId='" + locationId + '\'' +
                ", meterId='" + meterId + '\'' +
                ", imLatitude=" + imLatitude +
                ", imLongitude=" + imLongitude +
                ", time=" + time +
                ", wasSync=" + wasSync +
                ", precision=" + precision +
                '}';
    }
}
