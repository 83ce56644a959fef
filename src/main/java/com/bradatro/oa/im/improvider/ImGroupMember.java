/*
 * Holds one group-chat membership and stores it as a row of the ImGroupMember table through the
 * content provider. The annotation names the table, columns and URI code. save passes the output
 * of toContentValues to ContentResolver.insert. The fields are plain mutable state with no
 * validation, so whatever was set last is what gets written.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

@Entity(uriIdentity = 35, table = ImGroupMember.TABLE_NAME, fields = {
        BaseColumns._ID,
        ImGroupMember.GROUP_ID,
        ImGroupMember.MEMBER_ID,
        ImGroupMember.GROUP_REMARK,
        ImGroupMember.NICK_NAME,
        ImGroupMember.AVAILABLE,
        ImGroupMember.USER_NAME
})
public class ImGroupMember {

    public static final String TABLE_NAME = "ImGroupMember";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders" + "/" + TABLE_NAME);

    //群聊id
    public static final String GROUP_ID = "groupId";
    //成员id
    public static final String MEMBER_ID = "memberId";
    //群昵称
    public static final String GROUP_REMARK = "groupRemark";
    //成员昵称
    public static final String NICK_NAME = "nickName";
    //在群里是否可用
    public static final String AVAILABLE = "available";

    public static final String USER_NAME = "userName";

    //群聊id
    private String groupId;
    //成员id
    private String memberId;
    //群昵称
    private String groupRemark;
    //成员昵称
    private String nickName;
    //在群里是否可用
    private boolean available;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * save ImGroupMember
     */
    public Uri save(Context context) {
        // A null context returns null before any values are built. An insert that throws is
        // swallowed, so a null result can also mean a failed insert.
        if (context == null) {
            return null;
        }
        Uri result = null;
        ContentValues values = toContentValues();
        try {
            result = context.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
        }
        return result;
    }

    // Writes five of the seven annotated columns; _ID and userName are not set here. available is
    // put as a Boolean, and this method is public, so callers can build the same values without
    // inserting.
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, getGroupId());
        values.put(MEMBER_ID, getMemberId());
        values.put(GROUP_REMARK, getGroupRemark());
        values.put(NICK_NAME, getNickName());
        values.put(AVAILABLE, isAvailable());

        return values;
    }
}
