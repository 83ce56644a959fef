/*
 * Entity for the ZONE_UNREAD_MSGIDS table: MSG_ID is the single @Id column and READ holds a
 * nullable Boolean flag.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = ZoneHisMsgIds.TABLE_NAME)
public class ZoneHisMsgIds {
    public static final String TABLE_NAME = "ZONE_UNREAD_MSGIDS";

    public static final String MSG_ID = "MSG_ID";
    public static final String READ = "READ";

    private String msgId;

    private Boolean read;

    public ZoneHisMsgIds(){}
    /**
     * The second argument is stored as the READ value.
     */
    public ZoneHisMsgIds(String msgId, Boolean isFriZone){
        this.msgId =msgId;
        this.read=isFriZone;
    }

    @Id(MSG_ID)
    public String getMsgId() {
        return msgId;
    }

    @Column(READ)
    public Boolean getRead() {
        return read;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }
}
