/*
 * Describes one file attached to a record: name, size, optional voice length, upload flag, the
 * server file id, a local path, the session ids used for upload and download, and a thumbnail
 * path. save inserts the values from toContentValues into the RecordTimeFile table through the
 * content resolver and returns the new row id, or 0 for a null context. Exceptions from building
 * the values, the insert or parsing the id reach the caller. UUID fields are stored as strings and
 * paths only when non-empty, so unset values leave those columns out of the insert.
 */
package com.bradatro.oa.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;
import java.util.UUID;

/**
 * 纪实文件
 */
@Entity(table= RecordTimeFile.TABLE_NAME,uriIdentity=39,
        fields={"_id", RecordTimeFile.ID, RecordTimeFile.RECORDID,RecordTimeFile.FILENAME,RecordTimeFile.FILESIZE
        ,RecordTimeFile.VOICELENGTH,RecordTimeFile.FILEID,RecordTimeFile.FILEUPLOADED,RecordTimeFile.FILEPATH
        ,RecordTimeFile.UPLOADSESSIONID,RecordTimeFile.DOWNLOADSESSIONID,RecordTimeFile.THUMBNAILPATH,"userName"})
public class RecordTimeFile implements Serializable{
    public static final String TABLE_NAME = "RecordTimeFile";
    public static final Uri CONTENT_URI =   Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    // This column is named "id", apart from the "_id" column that the annotation and the
    // projection list separately.
    public static final String ID = "id";
    public static final String RECORDID = "recordId";
    public static final String FILENAME= "fileName";
    public static final String FILESIZE = "fileSize";
    public static final String VOICELENGTH = "voiceLength";
    public static final String FILEID= "fileId";
    public static final String FILEUPLOADED = "fileUploaded";
    public static final String FILEPATH = "filePath";
    //上传的session
    public static final String UPLOADSESSIONID = "uploadSessionId";
    //下载的session
    public static final String DOWNLOADSESSIONID = "downLoadSessionId";
    //缩略图的绝对地址
    public static final String THUMBNAILPATH = "thumbnailPath";

    // Same columns as the annotation's field list, except that fileUploaded comes before fileId
    // here.
    public static final String[] PROJECTION = { "_id", RecordTimeFile.ID, RecordTimeFile.RECORDID,RecordTimeFile.FILENAME,RecordTimeFile.FILESIZE
            ,RecordTimeFile.VOICELENGTH,RecordTimeFile.FILEUPLOADED,RecordTimeFile.FILEID,RecordTimeFile.FILEPATH
            ,RecordTimeFile.UPLOADSESSIONID,RecordTimeFile.DOWNLOADSESSIONID,RecordTimeFile.THUMBNAILPATH, "userName" };

    /**
     * 本地记录对应的id
     */
    private Long id;
    /**
     * 服务器记录对应的id
     */
    private Long recordId;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件大小
     */
    private Long fileSize;
    /**
     * 录音时候有＝有值
     */
    private Long voiceLength;
    /**
     * 是否已经存储服务器
     */
    private boolean fileUploaded;
    /**
     * 服务器返回的
     */
    private UUID fileId;
    /**
     * 绝对路径
     */
    private String filePath;
    /**
     * 上传id
     */
    private UUID uploadSessionId;
    /**
     * 下载id
     */
    private UUID downLoadSessionId;
    /**
     * 图片缩略图路径
     */
    private String thumbnailPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(Long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public boolean isFileUploaded() {
        return fileUploaded;
    }

    public void setFileUploaded(boolean fileUploaded) {
        this.fileUploaded = fileUploaded;
    }

    public UUID getFileId() {
        return fileId;
    }

    public void setFileId(UUID fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UUID getUploadSessionId() {
        return uploadSessionId;
    }

    public void setUploadSessionId(UUID uploadSessionId) {
        this.uploadSessionId = uploadSessionId;
    }

    public UUID getDownLoadSessionId() {
        return downLoadSessionId;
    }

    public void setDownLoadSessionId(UUID downLoadSessionId) {
        this.downLoadSessionId = downLoadSessionId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 保存
     */
    public long save(Context mContext) throws  Exception{
        if(mContext==null){
            return 0;
        }
        // The catch rethrows the same exception, so callers see the failure just as if there were
        // no try.
        try {
            ContentValues values = this.toContentValues();
            Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values);
            return ContentUris.parseId(uri);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 内容体
     */
    public ContentValues toContentValues() throws Exception{
        ContentValues values=new ContentValues();
        // The id, record id, name, size, voice length and upload flag are always put, nulls
        // included; the flag is stored as a boolean value.
        values.put(RecordTimeFile.ID,id);
        values.put(RecordTimeFile.RECORDID,recordId);
        values.put(RecordTimeFile.FILENAME,fileName);
        values.put(RecordTimeFile.FILESIZE,fileSize);
        values.put(RecordTimeFile.VOICELENGTH,voiceLength);
        values.put(RecordTimeFile.FILEUPLOADED,fileUploaded);

        // The UUIDs are stored in their standard string form, and only when set.
        if(fileId!=null){
            values.put(RecordTimeFile.FILEID,fileId.toString());
        }
        // An empty path is treated like null and leaves the column out.
        if(!TextUtils.isEmpty(filePath)){
            values.put(RecordTimeFile.FILEPATH,filePath);
        }
        if(uploadSessionId!=null){
            values.put(RecordTimeFile.UPLOADSESSIONID,uploadSessionId.toString());
        }
        if(downLoadSessionId!=null){
            values.put(RecordTimeFile.DOWNLOADSESSIONID,downLoadSessionId.toString());
        }
        if(!TextUtils.isEmpty(thumbnailPath)){
            values.put(RecordTimeFile.THUMBNAILPATH,thumbnailPath);
        }
        return values;
    }
}
