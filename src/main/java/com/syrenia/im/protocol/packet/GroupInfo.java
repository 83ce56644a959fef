/*
 * Serializes group records, each with its member list, through PacketBuffer. encodeGroups creates
 * a fresh buffer, writes a short count and each group, and returns the bytes. decodeGroups wraps
 * the bytes and reads them back in the same order. Each group's encode writes its members after
 * the group fields through GroupMember.encode, so the members are nested inside the group record.
 * findMemberById searches the members that were decoded or set.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.Date;

public class GroupInfo {
    private String         id;
    private String         name;
    private String         remark;
    private String         adminId;
    private String         creatorId;
    private int            groupSize;
    private Date           createDate;
    private GroupType      type;
    private GroupMember[]  members;

    public static byte[] encodeGroups(GroupInfo[] groups) throws ProtocolException {
        PacketBuffer buffer = new PacketBuffer();
        // The count is written with writeShort and read back with getShort, so the number of
        // groups must fit in a short to round-trip.
        buffer.writeShort(groups.length);
        for(GroupInfo group : groups){
            group.encode(buffer);
        }
        return buffer.toByteArray();
    }

    public static GroupInfo[] decodeGroups(byte[] bytes) throws ProtocolException {
        PacketBuffer buffer = new PacketBuffer(bytes);
        // The value getShort returns sets the array size directly. A negative value makes the
        // array allocation throw NegativeArraySizeException.
        int c = buffer.getShort();
        GroupInfo[] groups = new GroupInfo[c];
        for(int i = 0;i < c;i++){
            GroupInfo info = new GroupInfo();
            info.decode(buffer);
            groups[i] = info;
        }
        return groups;
    }

    public GroupMember[] getMembers() {
        return members;
    }

    public void setMembers(GroupMember[] members) {
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public GroupType getType() {
        return type;
    }

    public void setType(GroupType type) {
        this.type = type;
    }

    /**
     * id and name are written with no null fallback. type and members must be non-null because
     * type.name() and members.length are dereferenced.
     */
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(id);
        buffer.writeString(name);
        buffer.writeString(remark == null?"":remark);
        buffer.writeString(adminId == null?"":adminId);
        buffer.writeString(creatorId == null?"":creatorId);
        buffer.writeInt(groupSize);
        // A null createDate is written as 0, and decode leaves createDate unset when it reads 0.
        // On a fresh instance, null therefore round-trips, and so does a date exactly at epoch 0,
        // which comes back as null.
        buffer.writeLong(createDate == null ? 0: createDate.getTime());
        buffer.writeString(type.name());
        buffer.writeShort(members.length);
        for(GroupMember member:members){
            member.encode(buffer);
        }
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        id = buffer.getString();
        name = buffer.getString();
        // Unlike ContactInfo, empty remark, adminId and creatorId strings are kept as "" and are
        // not turned back into null.
        remark = buffer.getString();
        adminId = buffer.getString();
        creatorId = buffer.getString();
        groupSize = buffer.getInt();
        long c = buffer.getLong();
        if(c != 0)
            this.createDate = new Date(c);
        // The string must be a GroupType constant name as written by encode. Otherwise valueOf
        // throws IllegalArgumentException.
        type = GroupType.valueOf(buffer.getString());
        int count = buffer.getShort();
        members = new GroupMember[count];
        for(int i = 0;i < count;i++){
            GroupMember member = new GroupMember();
            member.decode(buffer);
            members[i] = member;
        }
    }

    /**
     * Returns the first member whose id equals the argument. It returns null when members is null
     * or nothing matches. Example: with members of ids "a" and "b", searching "b" returns the
     * second member and "c" returns null. A member with a null id throws NullPointerException when
     * reached.
     */
    public GroupMember findMemberById(String id){
        if(members != null){
            for(GroupMember member : members){
                if(member.getId().equals(id)){
                    return member;
                }
            }
        }
        return null;
    }
}
