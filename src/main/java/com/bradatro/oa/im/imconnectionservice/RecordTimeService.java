/*
 * Stores timed records and their files in two content providers and sends changes to a remote
 * service by operation name. Remote add, update and delete go through ServiceInvokers with a
 * loading message and caller callbacks. Local reads map the first matching row into RecordTime or
 * RecordTimeFile objects, and getRecordJsonArr builds a paged JSON list with each record's files
 * nested. saveRecordTimes writes a batch on a daemon thread, inserting unknown records and
 * upserting their files through updateRecordTimeFile.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordTimeService {
    /**
     * Created lazily by newInstance; once set, the context passed to later calls is ignored.
     */
    private static RecordTimeService RECORDTIMESERVICE = null;

    public static RecordTimeService newInstance(Context context) {
        if (null == RECORDTIMESERVICE)
            RECORDTIMESERVICE = new RecordTimeService(context);
        return RECORDTIMESERVICE;
    }

    private Context context;

    private RecordTimeService(Context context) {
        this.context = context;
    }

    /**
     * Sends parms to the remote addFreeTips operation; the method returns nothing, so the outcome
     * reaches the caller only through success or failCallback.
     */
    public void uploadTxt(Activity activity, JSONObject parms, SuccessCallback<JSONObject> success, FailureCallback failCallback) {

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(false, activity, "addFreeTips", parms, activity.getResources().getString(R.string.loading), success, failCallback);

    }

    /**
     * Same pattern as uploadTxt, calling the updateFreeTips operation.
     */
    public void updateTitle(Activity activity, JSONObject parms, SuccessCallback<JSONObject> success, FailureCallback failCallback) {

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(false, activity, "updateFreeTips", parms, activity.getResources().getString(R.string.loading), success, failCallback);

    }

    /**
     * Same pattern as uploadTxt, calling the deleteFreeTips operation.
     */
    public void remove(Activity activity, JSONObject parms, SuccessCallback<JSONObject> success, FailureCallback failCallback) {

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(false, activity, "deleteFreeTips", parms, activity.getResources().getString(R.string.loading), success, failCallback);

    }

    /**
     * Runs the caller's raw where clause and maps only the first row; returns null when there is
     * no cursor or no rows. Empty fileId, uploadSessionId, downLoadSessionId or thumbnailPath
     * leave those fields unset. A non-empty id that is not a valid UUID makes UUID.fromString
     * throw IllegalArgumentException to the caller.
     */
    public RecordTimeFile getRecordTimeFile(String where) throws Exception {
        RecordTimeFile rtf = null;
        Cursor c = context.getContentResolver().query(RecordTimeFile.CONTENT_URI, null, where, null, null);
        if (null != c)
            if (c.moveToNext()) {
                rtf = new RecordTimeFile();
                rtf.setId(c.getLong(c.getColumnIndex("id")));
                rtf.setRecordId(c.getLong(c.getColumnIndex("recordId")));
                rtf.setFileName(c.getString(c.getColumnIndex("fileName")));
                rtf.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
                rtf.setVoiceLength(c.getLong(c.getColumnIndex("voiceLength")));
                // fileUploaded is stored as an integer; any value above 0, such as 1, reads as
                // true.
                rtf.setFileUploaded(c.getInt(c.getColumnIndex("fileUploaded")) > 0);
                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("fileId"))))
                    rtf.setFileId(UUID.fromString(c.getString(c.getColumnIndex("fileId"))));
                rtf.setFilePath(c.getString(c.getColumnIndex("filePath")));
                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("uploadSessionId"))))
                    rtf.setUploadSessionId(UUID.fromString(c.getString(c.getColumnIndex("uploadSessionId"))));
                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("downLoadSessionId"))))
                    rtf.setDownLoadSessionId(UUID.fromString(c.getString(c.getColumnIndex("downLoadSessionId"))));
                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("thumbnailPath"))))
                    rtf.setThumbnailPath(c.getString(c.getColumnIndex("thumbnailPath")));
            }
        CursorUtil.close(c);
        return rtf;
    }

    public RecordTime getRecordTime(Long recordId) throws Exception {
        RecordTime rt = null;
        String where = CursorUtil.getWhere("recordId", String.valueOf(recordId));

        Cursor c = context.getContentResolver().query(RecordTime.CONTENT_URI, null, where, null, null);
        if (null != c)
            if (c.moveToNext()) {
                rt = new RecordTime();
                rt.setRecordId(c.getLong(c.getColumnIndex("recordId")));
                rt.setContent(c.getString(c.getColumnIndex("content")));
                // valueOf throws if the stored type text is not a RecordTimeType constant name,
                // and the exception leaves getRecordTime.
                rt.setType(RecordTimeType.valueOf(c.getString(c.getColumnIndex("type"))));
                rt.setCreateDate(DateUtil.stringToDate(c.getString(c.getColumnIndex("createDate"))));
            }
        CursorUtil.close(c);
        return rt;
    }

    /**
     * Upsert keyed by id. A missing row is inserted whole with rtf.save. An existing row gets only
     * fileUploaded and, when non-null, fileId, so other columns such as filePath keep their stored
     * values.
     */
    public void updateRecordTimeFile(RecordTimeFile rtf) throws Exception {
        String where = CursorUtil.getWhere("id", String.valueOf(rtf.getId()));
        RecordTimeFile rtfile = getRecordTimeFile(where);
        if (null == rtfile) {
            rtf.save(context);
        } else {
            ContentValues values = new ContentValues();
            values.put("fileUploaded", rtf.isFileUploaded());
            if (rtf.getFileId()!=null)
                values.put("fileId", rtf.getFileId().toString());
            context.getContentResolver().update(RecordTimeFile.CONTENT_URI, values, CursorUtil.getWhere("id", String.valueOf(rtf.getId())), null);
        }
    }

    /**
     * 在后台线程中存储记录及其文件
     *
     * @param rtList 记录列表
     */
    public void saveRecordTimes(final ArrayList<RecordTime> rtList) {
        // The caller returns immediately, and any failure is only printed.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (RecordTime item : rtList) {
                        // Records already stored under the same recordId are not rewritten; only
                        // missing ones are saved.
                        RecordTime rt = getRecordTime(item.getRecordId());
                        if (null == rt) {
                            item.save(context);
                        }
                        // Files are handled for every non-TEXT record with a file list, whether or
                        // not the record itself was new. One exception stops the whole batch, so
                        // later items are skipped.
                        if (item.getFileList() != null)
                            if (item.getType() != RecordTimeType.TEXT)
                                for (RecordTimeFile rtf : item.getFileList()) {
                                    updateRecordTimeFile(rtf);
                                }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        t.setDaemon(true);
        t.start();
    }

    public JSONArray getRecordJsonArr(JSONObject parms, int star, int limt) throws Exception {
        String where = null;
        String[] whereArgs = null;
        // The LIKE filter applies only when parms has a non-empty query, passed as a bound
        // argument wrapped in %; for example, query abc matches content containing abc anywhere.
        // Otherwise every row is read.
        if (null != parms && parms.has("query") && !TextUtils.isEmpty(parms.getString("query"))) {
            where = " 1=1 and ( content like ?  ) ";
            whereArgs = new String[]{"%" + parms.getString("query") + "%"};
        }
        // Paging rides on the sort order: star 20 and limt 10 give createDate desc LIMIT  20 , 10,
        // which in SQLite's LIMIT offset, count form skips 20 rows and returns the next 10.
        String sortOrder = "createDate desc LIMIT  " + String.valueOf(star) + " , " + String.valueOf(limt);
        Cursor c = context.getContentResolver().query(RecordTime.CONTENT_URI, null, where, whereArgs, sortOrder);
        JSONArray dataArr = new JSONArray();
        if (null != c) {
            while (c.moveToNext()) {
                // Rows with an empty recordId or type are left out of the JSON, so a page may hold
                // fewer than limt items.
                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("recordId"))) && !TextUtils.isEmpty(c.getString(c.getColumnIndex("type")))) {
                    JSONObject rt = new JSONObject();
                    // The output key id carries recordId, and the nested file query below reads it
                    // back as a string.
                    rt.put("id", c.getLong(c.getColumnIndex("recordId")));
                    rt.put("type", c.getString(c.getColumnIndex("type")));
                    rt.put("content", c.getString(c.getColumnIndex("content")));
                    rt.put("createDate", c.getString(c.getColumnIndex("createDate")));
                    Cursor cc = context.getContentResolver().query(RecordTimeFile.CONTENT_URI, null, CursorUtil.getWhere("recordId", rt.getString("id")), null, null);
                    if (cc != null) {
                        JSONArray fileArr = new JSONArray();
                        while (cc.moveToNext()) {
                            JSONObject rtf = new JSONObject();
                            rtf.put("id", cc.getLong(cc.getColumnIndex("id")));
                            // Optional fields are omitted rather than written empty: a blank
                            // fileName or fileId, or a fileSize or voiceLength of 0 or less.
                            if (!TextUtils.isEmpty(cc.getString(cc.getColumnIndex("fileName"))))
                                rtf.put("fileName", cc.getString(cc.getColumnIndex("fileName")));
                            if (cc.getLong(cc.getColumnIndex("fileSize")) > 0)
                                rtf.put("fileSize", cc.getLong(cc.getColumnIndex("fileSize")));
                            if (cc.getLong(cc.getColumnIndex("voiceLength")) > 0)
                                rtf.put("voiceLength", cc.getLong(cc.getColumnIndex("voiceLength")));
                            rtf.put("fileUploaded", cc.getInt(cc.getColumnIndex("fileUploaded")) > 0);
                            if (!TextUtils.isEmpty(cc.getString(cc.getColumnIndex("fileId"))))
                                rtf.put("fileId", cc.getString(cc.getColumnIndex("fileId")));
                            fileArr.put(rtf);
                        }
                        CursorUtil.close(cc);
                        // The files key is present only when at least one file row exists.
                        if (fileArr.length() > 0)
                            rt.put("files", fileArr);
                    }
                    dataArr.put(rt);
                }
            }
        }
        CursorUtil.close(c);
        return dataArr;
    }

    /**
     * Writes only the non-empty path and the non-null session ids to the row with rtf's id; fields
     * left empty or null keep their stored values.
     */
    public void updateSessionId(RecordTimeFile rtf) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(rtf.getFilePath())) {
            values.put("filePath", rtf.getFilePath());
        }
        if (rtf.getUploadSessionId() != null) {
            values.put("uploadSessionId", rtf.getUploadSessionId().toString());
        }
        if (rtf.getDownLoadSessionId() != null) {
            values.put("downLoadSessionId", rtf.getDownLoadSessionId().toString());
        }
        context.getContentResolver().update(RecordTimeFile.CONTENT_URI, values, CursorUtil.getWhere("id", String.valueOf(rtf.getId())), null);
    }
}
