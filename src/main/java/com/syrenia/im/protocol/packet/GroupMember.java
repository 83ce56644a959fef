/*
 * Holds one group member's id, group remark and nick name, and writes and reads them as three
 * strings in the same order. GroupInfo calls encode and decode for each member inside a group
 * record.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class GroupMember {
    private String        id;
    private String        groupRemark;
    private String        nickName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(id);
        // A null remark or nick name is written as an empty string, and decode keeps it as "". A
        // value that was null before encoding therefore comes back as "".
        buffer.writeString(groupRemark == null?"":groupRemark);
        buffer.writeString(nickName == null?"":nickName);
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        id = buffer.getString();
        groupRemark = buffer.getString();
        nickName = buffer.getString();
    }
}
