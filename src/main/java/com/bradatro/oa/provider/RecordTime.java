/*
 * Holds one record entry, with its content, type, creation date and a list of attached files, and
 * inserts it into the RecordTime table. save writes the values from toContentValues through the
 * content resolver and returns the new row id, or 0 for a null context. The file list is not among
 * the stored values; clone gives a shallow copy, so a copy shares the same list object with its
 * original.
 */
package com.bradatro.oa.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 纪实记录
 */
@Entity(table= RecordTime.TABLE_NAME,uriIdentity=38,fields={RecordTime.ID, RecordTime.RECORDID,RecordTime.CONTENT,RecordTime.TYPE
        ,RecordTime.CREATEDATE,"userName"})
public class RecordTime  implements Serializable , Cloneable{
    public static final String TABLE_NAME = "RecordTime";
    public static final Uri CONTENT_URI =   Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    public static final String ID = "_id";
    public static final String RECORDID = "recordId";
    public static final String CONTENT= "content";
    public static final String TYPE = "type";
    public static final String CREATEDATE = "createDate";

    // Lists the same six columns as the annotation's field list, in the same order.
    public static final String[] PROJECTION = { RecordTime.ID, RecordTime.RECORDID,RecordTime.CONTENT,RecordTime.TYPE
            ,RecordTime.CREATEDATE, "userName" };

    /**
     * 记录id
     */
    private Long recordId;
    /**
     * 内容
     */
    private String content;
    /**
     * 类型 文件 或 文本
     */
    private RecordTimeType type;
    /**
     * 创建时间
     */
    private Date createDate;
    /**
     * 文件数组列表
     */
    private ArrayList<RecordTimeFile> fileList;

    @Override
    public Object clone() {
        Object o = null;
        try {
            // The class implements Cloneable, so the catch is not expected to run. A copy shares
            // the fileList and every other reference field with the original.
            o = super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RecordTimeType getType() {
        return type;
    }

    public void setType(RecordTimeType type) {
        this.type = type;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public ArrayList<RecordTimeFile> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<RecordTimeFile> fileList) {
        this.fileList = fileList;
    }

    /**
     * 保存
     */
    public long save(Context mContext){
        // A null context returns 0 without inserting.
        if(mContext==null){
            return 0;
        }
        ContentValues values = this.toContentValues();
        Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * 内容体
     */
    public ContentValues toContentValues(){
        ContentValues values=new ContentValues();
        // recordId and content are put even when null. The type falls back to TEXT when unset, so
        // the type column is always filled. createDate is stored as a DateUtil string only when
        // set, and the file list is not written here.
        values.put(RecordTime.RECORDID,recordId);
        values.put(RecordTime.CONTENT,content);
        if(type!=null){
            values.put(RecordTime.TYPE,type.toString());
        }else{
            values.put(RecordTime.TYPE,RecordTimeType.TEXT.toString());
        }
        if(createDate!=null){
            values.put(RecordTime.CREATEDATE,DateUtil.dateToString(createDate));
        }
        return values;
    }

}
