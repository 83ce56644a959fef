/*
 * Entity for OUTGOING_FILE_TRANSFER rows that track one file being sent: row id, outgoing file id,
 * name, total size, MIME type, bytes sent so far, local path and status. Column names live in
 * public constants that the getter annotations reference, and the getters are grouped before the
 * setters.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.services.file.upload.OutogingFileStatus;

/**
 * 保存发送中文件的信息
 */
@Entity(table = "OUTGOING_FILE_TRANSFER")
public class OutgoingFileTransferProperties {

    public static final String ID = "ID";

    private String id;

    public static final String OUTOGOING_FILEID = "OUTOGOING_FILEID";

    /**
     * 发送文件的编号
     */
    private String outogoingFileId;

    /**
     * 文件名称
     */
    public static final String FILE_NAME = "FILE_NAME";
    private String fileName;

    /**
     * 文件总大小
     */
    public static final String FILE_SIZE = "FILE_SIZE";
    private Long fileSize;

    /**
     * mime类型, 可以知道具体的文件类型.
     */
    public static final String MIME_TYPE = "MIME_TYPE";
    private String mimeType;

    /**
     * 已发送的字节数
     */
    public static final String SENT = "SENT";
    /**
     * Read together with fileSize: a sent value of 250 with a fileSize of 1000 means 750 bytes
     * remain.
     */
    private Long sent;

    /**
     * 本地文件路径
     */
    public static final String FILE_PATH = "FILE_PATH";
    private String filePath;

    /**
     * 发送文件的状态
     */
    public static final String OUTOGING_FILE_STATUS = "STATUS";
    private OutogingFileStatus outogingFileStatus;

    public static final String TABLE_NAME = "OUTGOING_FILE_TRANSFER";

    @Id(ID)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(OUTOGOING_FILEID)
    public String getOutogoingFileId() {
        return outogoingFileId;
    }

    @Column(FILE_NAME)
    public String getFileName() {
        return fileName;
    }

    @Column(FILE_SIZE)
    public Long getFileSize() {
        return fileSize;
    }

    @Column(MIME_TYPE)
    public String getMimeType() {
        return mimeType;
    }

    @Column(SENT)
    public Long getSent() {
        return sent;
    }

    @Column(FILE_PATH)
    public String getFilePath() {
        return filePath;
    }

    @Column(OUTOGING_FILE_STATUS)
    public OutogingFileStatus getOutogingFileStatus() {
        return outogingFileStatus;
    }

    /**
     * Setters follow all the getters. Each one just stores its argument, with no check of sent
     * against fileSize.
     */
    public void setOutogoingFileId(String outogoingFileId) {
        this.outogoingFileId = outogoingFileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSent(Long sent) {
        this.sent = sent;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOutogingFileStatus(OutogingFileStatus outogingFileStatus) {
        this.outogingFileStatus = outogingFileStatus;
    }
}
