/*
 * Maps a card record to the CRM_CONTACTCARD table: a Long id as key, a local file path, a
 * CardState and a file id, each getter annotated with its column constant.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.crm.crmpersonalcontact.CardState;

import java.io.Serializable;

@Entity(table = ContactCard.TABLE_NAME)
public class ContactCard implements Serializable {
    public static final String TABLE_NAME = "CRM_CONTACTCARD";

    /**
     * Key column; the other three column constants carry a DB_ prefix.
     */
    public static final String ID = "ID";
    public static final String DB_FILEPATH = "FILE_PATH";// 本地路径
    public static final String DB_CARDSTATE = "CARD_STATE";// 记录状态
    public static final String DB_FILEID = "FILE_ID";// 上传后标识

    /**
     * Wrapper type, so the id can be null.
     */
    private Long id;
    private String filePath;
    private CardState cardState;
    private String fileId;

    @Id(value = ID)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(value = DB_FILEPATH)
    public String getFilePath() {
        return filePath;
    }

    /**
     * CardState is stored in a single column named by DB_CARDSTATE.
     */
    @Column(value = DB_CARDSTATE)
    public CardState getCardState() {
        return cardState;
    }

    @Column(value = DB_FILEID)
    public String getFileId() {
        return fileId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCardState(CardState cardState) {
        this.cardState = cardState;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

}
