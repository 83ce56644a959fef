/*
 * Keeps a local copy of IM groups and their members in two content-provider tables, MyGroup keyed
 * by entityID and ImGroupMember keyed by groupId plus memberId, and builds server commands that
 * ask for group changes. Server group lists come in through initGroups, addGroups and
 * updateGroupInfos, which insert or update rows. Removal mostly clears an available flag instead
 * of deleting the row, and readers such as getAvailableGroups and getGroupMember(String) filter on
 * available = 1. Most writes end by sending a GROUP_BROADCAST or GROUP_MEMBER_BROADCAST intent
 * through the application context so that screens can reload. The command methods only send a
 * request and hand the reply to the caller's callbacks; they never write the local tables.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PeerId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 群组服务
 */
public class GroupService {

    /**
     * 对于群组的广播
     */
    public static final String GROUP_BROADCAST = "com.bradatro.oa.GROUP_BROADCAST";
    /**
     * 删除群组的属性名
     */
    public static final String ARRT_REMOVE_GROUP = "com.bradatro.oa.GROUP_BROADCAST.REMOVE_GROUP";
    /**
     * Extra key that updateGroupInfos puts on GROUP_BROADCAST, using the key string itself as the
     * value, so receivers can tell a rename from other group changes.
     */
    public static final String ARRT_RENAME_GROUP = "com.bradatro.oa.GROUP_BROADCAST.RENAME_GROUP";
    /**
     * 对于群组人员的广播,添加删人
     */
    public static final String GROUP_MEMBER_BROADCAST = "com.bradatro.oa.GROUP_MEMBER_BROADCAST";
    /**
     * Extra key carrying the affected group id on every GROUP_MEMBER_BROADCAST sent here.
     */
    public static final String GROUP_ID_KEY = "com.bradatro.oa.GROUP_ID";


    /**
     * The context from the first newGroupService call, kept for the life of the singleton and used
     * for every provider query and broadcast.
     */
    private Context context;

    private static GroupService GROUPSERVICE = null;

    /**
     * Lazy singleton with no synchronization: only the first call creates the instance, and the
     * context passed to any later call is ignored.
     */
    public static GroupService newGroupService(Context context) {
        if (null == GROUPSERVICE) {
            GROUPSERVICE = new GroupService(context);
        }
        return GROUPSERVICE;
    }

    private GroupService(Context context) {
        this.context = context;
    }

    /**
     * 添加人员到群组中
     *
     * @param gId
     * @param groupMember
     */
    public void addGroupMember(String gId, GroupMember groupMember) {

        // This lookup ignores the available flag, so a member who was soft-removed earlier is
        // found here and brought back by updating the row instead of inserting a duplicate.
        ImGroupMember imGroupMember = getGroupMember(gId, groupMember.getId());
        if (imGroupMember != null) {
            imGroupMember.setGroupId(gId);
            imGroupMember.setMemberId(groupMember.getId());
            imGroupMember.setAvailable(true);
            imGroupMember.setGroupRemark(groupMember.getGroupRemark());
            imGroupMember.setNickName(groupMember.getNickName());
            context.getContentResolver().update(ImGroupMember.CONTENT_URI, imGroupMember.toContentValues(),
                    CursorUtil.getWhere("groupId", gId) + " and " + CursorUtil.getWhere("memberId", groupMember.getId()), null);
        } else {
            // A new member row is written only if the group row exists locally; otherwise the
            // method returns before the broadcast is sent.
            MyGroup group = getGroup(gId);
            if (group == null) {
                return;
            }

            ImGroupMember imgroupMember = new ImGroupMember();
            imgroupMember.setGroupId(gId);
            imgroupMember.setMemberId(groupMember.getId());
            imgroupMember.setAvailable(true);
            imgroupMember.setGroupRemark(groupMember.getGroupRemark());
            imgroupMember.setNickName(groupMember.getNickName());
            imgroupMember.save(context);

        }

        // Sent after both the update path and the insert path, with the group id, so member lists
        // for that group can refresh.
        Intent intent = new Intent(GROUP_MEMBER_BROADCAST);
        intent.putExtra(GROUP_ID_KEY, gId);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Picks a display name in order: the group remark if it is non-empty, then the roster
     * contact's display name if the roster knows the member id, and the stored nickname otherwise.
     */
    public String getGroupMemberShowName(ImGroupMember member) {
        String name;
        if (!TextUtils.isEmpty(member.getGroupRemark())) {
            name = member.getGroupRemark();
        } else {
            RosterService rosterService = RosterService.newInstance(context);
            ImUnifyContact im = rosterService.getImUnifyContact(member.getMemberId());
            if (im == null) {
                name = member.getNickName();
            } else {
                name = rosterService.getContactShowName(im);
            }
        }
        return name;
    }

    /**
     * Same priority as the overload above, but it loads the member row first and falls back to the
     * raw memberId when no row exists for this group, for example ("g1", "1001") with no row
     * returns "1001".
     */
    public String getGroupMemberShowName(String groupId, String memberId) {
        String name = memberId;
        ImGroupMember member = getGroupMember(groupId, memberId);
        if (member != null) {
            if (!TextUtils.isEmpty(member.getGroupRemark())) {
                name = member.getGroupRemark();
            } else {
                RosterService rosterService = RosterService.newInstance(context);
                ImUnifyContact im = rosterService.getImUnifyContact(memberId);
                if (im == null) {
                    name = member.getNickName();
                } else {
                    name = rosterService.getContactShowName(im);
                }
            }
        }
        return name;
    }

    /**
     * 拿到所有可用群
     *
     * @return
     */
    public List<MyGroup> getAvailableGroups() {
        List<MyGroup> retGroups = new ArrayList<MyGroup>();
        // Only groups flagged available are read; soft-removed groups stay in the table but never
        // reach the caller.
        String avaliableWhere = CursorUtil.getWhere("available", "1");
        Cursor groupCursor = null;
        try {
            groupCursor = context.getContentResolver().query(MyGroup.CONTENT_URI, null, avaliableWhere, null, null);

            if (groupCursor != null) {
                while (groupCursor.moveToNext()) {
                    MyGroup group = MyGroup.getGroupFromCursor(groupCursor);
                    // A group needs a non-empty entity id and at least one available member to be
                    // listed, which costs one extra count query per group row.
                    if (group != null && !TextUtils.isEmpty(group.getEntityID())) {
                        if (getGroupMemberCount(group.getEntityID()) > 0)
                            retGroups.add(group);
                    }
                }
            }
        } catch (Throwable e) {
            // 查询出错时返回已取得的群
        } finally {
            try {
                if (groupCursor != null && !groupCursor.isClosed())
                    groupCursor.close();
                // Sorting happens in finally, so both a full list and a partial list come back in
                // MyGroup's natural order.
                Collections.sort(retGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retGroups;
    }

    /**
     * 拿到群中人数
     *
     * @param groupId
     * @return
     */
    private int getGroupMemberCount(String groupId) {

        // Counts only members with available = 1, so a group whose members were all soft-removed
        // counts as zero and is dropped from getAvailableGroups.
        String where = CursorUtil.getWhere("groupId", groupId) + " and " + CursorUtil.getWhere("available", "1");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ImGroupMember.CONTENT_URI, null, where, null, null);

            if (cursor == null) {
                return 0;
            }
            // The count comes from the cursor's row count and not from a COUNT query, and a null
            // cursor counts as zero.
            return cursor.getCount();
        } finally {
            CursorUtil.close(cursor);
        }
    }

    /**
     * 删除群中人员
     *
     * @param gId
     * @param memberId
     */
    public void removeGroupMember(String gId, String memberId) {
        // Soft delete: the member row is kept with available = false, so addGroupMember or
        // addGroups can revive it later.
        String where = CursorUtil.getWhere("groupId", gId) + " and " + CursorUtil.getWhere("memberId", memberId);
        ContentValues values = new ContentValues();
        values.put("available", false);
        context.getContentResolver().update(ImGroupMember.CONTENT_URI, values, where, null);

        // The broadcast goes out even if the update matched no row.
        Intent intent = new Intent(GROUP_MEMBER_BROADCAST);
        intent.putExtra(GROUP_ID_KEY, gId);
        context.getApplicationContext().sendBroadcast(intent);

    }

    /**
     * 设置可用性
     *
     * @param gId
     */
    public void removeGroup(String gId) {
        // Only the group row is flagged unavailable here; its member rows keep their own available
        // flags.
        String where = CursorUtil.getWhere("entityID", gId);
        ContentValues values = new ContentValues();
        values.put("available", false);
        context.getContentResolver().update(MyGroup.CONTENT_URI, values, where, null);

        // The removed group's id travels under ARRT_REMOVE_GROUP, unlike the other
        // GROUP_BROADCASTs, which carry no group id.
        Intent intent = new Intent(GROUP_BROADCAST);
        intent.putExtra(ARRT_REMOVE_GROUP, gId);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /***
     * 拿到群组人员
     *
     * @param gId
     * @return
     */
    public ImGroupMember[] getGroupMember(String gId) {
        // Returns only available members of the group, in the order the provider returns them, as
        // an array that is empty when none match.
        String where = CursorUtil.getWhere("groupId", gId) + " and " + CursorUtil.getWhere("available", "1");
        Cursor cursor = null;
        List<ImGroupMember> members = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(ImGroupMember.CONTENT_URI, null, where, null, null);
            while (cursor.moveToNext()) {
                members.add(cursor2GroupMember(cursor));
            }
            return members.toArray(new ImGroupMember[members.size()]);
        } finally {
            CursorUtil.close(cursor);
        }
    }

    /**
     * Returns the first row for this group and member whatever its available flag, or null when
     * none exists; callers use it to choose between update and insert.
     */
    public ImGroupMember getGroupMember(String gId, String memberId) {
        ImGroupMember ret = null;
        String where = CursorUtil.getWhere("groupId", gId) + " and " + CursorUtil.getWhere("memberId", memberId);
        Cursor cursor = context.getContentResolver().query(ImGroupMember.CONTENT_URI, null, where, null, null);
        try {
            if (cursor.moveToNext()) {
                ret = cursor2GroupMember(cursor);
            }
        } finally {
            CursorUtil.close(cursor);
        }
        return ret;
    }

    private ImGroupMember cursor2GroupMember(Cursor cursor) {
        ImGroupMember imGroupMember = new ImGroupMember();
        // The available column is read as an integer, and any value above zero means true,
        // matching the boolean that ContentValues stores.
        imGroupMember.setAvailable(cursor.getInt(cursor.getColumnIndex("available")) > 0);
        imGroupMember.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        imGroupMember.setGroupRemark(cursor.getString(cursor.getColumnIndex("groupRemark")));
        imGroupMember.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
        imGroupMember.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        return imGroupMember;
    }

    /**
     * 拿到群组
     *
     * @return
     */
    public MyGroup getGroup(String groupId) {
        Cursor groupCursor = null;

        try {
            // Uses a bound argument for the id, while the other queries here build their selection
            // with CursorUtil.getWhere.
            String where = "entityID = ?";
            groupCursor = context.getContentResolver().query(MyGroup.CONTENT_URI, null, where, new String[]{groupId}, null);
            if (groupCursor != null && groupCursor.moveToNext()) {
                // The first matching row is returned whatever its available flag, so callers also
                // get groups that were soft-removed.
                return MyGroup.getGroupFromCursor(groupCursor);
            }
        } catch (Exception e) {
            // A query failure is printed and reported to the caller as null, the same as a missing
            // group.
            e.printStackTrace();
        } finally {
            if (groupCursor != null && !groupCursor.isClosed())
                groupCursor.close();
        }
        return null;
    }

    /**
     * 处理群组信息
     *
     * @param serGroups
     */
    public void initGroups(GroupInfo[] serGroups) {
        // addGroups runs first, so every group in the server list is stored and marked available
        // before setUnVailableGroups compares the local list against the server ids.
        addGroups(serGroups);
        setUnVailableGroups(serGroups);
    }

    /**
     * 添加群组信息
     *
     * @param serGroups
     */
    public void addGroups(GroupInfo[] serGroups) {
        // Processes each server group in turn: an existing local row is overwritten and its member
        // list rebuilt, and a missing one is inserted with all its members.
        for (GroupInfo group : serGroups) {

            /*
             * 检查是否存在
             */
            MyGroup localGroup = getGroup(group.getId());

            if (localGroup != null)// 存在更新
            {
                // A fresh object is filled only from server fields and written over the local row
                // by entityID, so local values that the server sends again are replaced, and the
                // group is marked available again.
                MyGroup oldGroup = new MyGroup();
                oldGroup.setAdminId(group.getAdminId());
                oldGroup.setAvailable(true);
                oldGroup.setEntityID(group.getId());
                oldGroup.setGroupSize(group.getGroupSize());
                oldGroup.setName(group.getName());
                oldGroup.setRemark(group.getRemark());
                // Server type D is stored as GroupChatEnum.D, server type E as G, and every other
                // type as P.
                if (group.getType() == GroupType.D) {
                    oldGroup.setType(GroupChatEnum.D.name());
                } else if (group.getType() == GroupType.E) {
                    oldGroup.setType(GroupChatEnum.G.name());
                } else {
                    oldGroup.setType(GroupChatEnum.P.name());
                }
                context.getContentResolver().update(MyGroup.CONTENT_URI, oldGroup.toContentValues(), CursorUtil.getWhere("entityID", oldGroup.getEntityID()), null);

                /*
                 * 原来成员不可用
                 */
                ContentValues values = new ContentValues();
                // Every member of the group is marked unavailable first; the loop below revives
                // only those the server still lists, so members missing from the server list stay
                // flagged off. Example: local members a, b, c and server members a, c leave b
                // unavailable.
                values.put("available", false);
                context.getContentResolver().update(ImGroupMember.CONTENT_URI, values, CursorUtil.getWhere("groupId", group.getId()), null);

                /*
                 * 更新成员，没有就插入
                 */
                for (GroupMember serGMember : group.getMembers()) {

                    // The lookup ignores the available flag, so a member just flagged off above is
                    // updated back to available instead of being inserted again.
                    ImGroupMember localGMember = getGroupMember(group.getId(), serGMember.getId());
                    if (localGMember == null) {
                        ImGroupMember newMember = new ImGroupMember();
                        newMember.setAvailable(true);
                        newMember.setGroupId(group.getId());
                        newMember.setGroupRemark(serGMember.getGroupRemark());
                        newMember.setMemberId(serGMember.getId());
                        newMember.setNickName(serGMember.getNickName());
                        newMember.save(context);
                    } else {
                        localGMember.setAvailable(true);
                        localGMember.setGroupId(group.getId());
                        localGMember.setGroupRemark(serGMember.getGroupRemark());
                        localGMember.setMemberId(serGMember.getId());
                        localGMember.setNickName(serGMember.getNickName());
                        context.getContentResolver().update(ImGroupMember.CONTENT_URI, localGMember.toContentValues(), CursorUtil.getWhere("groupId", localGMember.getGroupId()) + " and " + CursorUtil.getWhere("memberId", localGMember.getMemberId()), null);
                    }
                }
            } else {
                // 不存在插入
                MyGroup newGroup = new MyGroup();
                newGroup.setAdminId(group.getAdminId());
                newGroup.setAvailable(true);
                newGroup.setEntityID(group.getId());
                newGroup.setGroupSize(group.getGroupSize());
                newGroup.setName(group.getName());
                newGroup.setRemark(group.getRemark());
                if (group.getType() == GroupType.D) {
                    newGroup.setType(GroupChatEnum.D.name());
                } else if (group.getType() == GroupType.E) {
                    newGroup.setType(GroupChatEnum.G.name());
                } else {
                    newGroup.setType(GroupChatEnum.P.name());
                }
                newGroup.save(context);
                // 添加成员
                for (GroupMember gMember : group.getMembers()) {
                    // A new group has no local member rows, so every server member is inserted
                    // without a lookup.
                    ImGroupMember newMember = new ImGroupMember();
                    newMember.setAvailable(true);
                    newMember.setMemberId(gMember.getId());
                    newMember.setGroupId(group.getId());
                    newMember.setGroupRemark(gMember.getGroupRemark());
                    newMember.setNickName(gMember.getNickName());
                    newMember.setAvailable(true);
                    newMember.save(context);
                }
            }
        }

        // One broadcast without extras covers the whole batch and is sent even when the array is
        // empty.
        Intent intent = new Intent(GROUP_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 将服务器上已不存在的本地群设为不可用
     *
     * @param serGroups
     */
    public void setUnVailableGroups(GroupInfo[] serGroups) {
        // Only groups that are available and have at least one available member are compared; a
        // local group with no available members is never flagged off here.
        List<MyGroup> localGroups = newGroupService(context).getAvailableGroups();

        for (MyGroup locG : localGroups) {
            if (locG == null)
                continue;
            boolean serverHasLocal = false;
            // Linear scan by id with null entries skipped. Example: local available groups A, B, C
            // and server groups A, C mean only B gets available = false.
            for (GroupInfo serG : serGroups) {
                if (serG == null)
                    continue;

                if (locG.getEntityID().equals(serG.getId())) {
                    serverHasLocal = true;
                    break;
                }
            }
            if (!serverHasLocal) {
                // The flag changes without a broadcast and without touching B's member rows.
                notifGroupAvailable(locG.getEntityID(), false);
            }
        }
    }

    /**
     * Hard delete: member rows are removed by groupId first, then the group row by entityID.
     */
    private void deleteGroupWithMember(String groupId) {
        String where = CursorUtil.getWhere("entityID", groupId);
        String where1 = CursorUtil.getWhere("groupId", groupId);

        context.getContentResolver().delete(ImGroupMember.CONTENT_URI, where1, null);
        context.getContentResolver().delete(MyGroup.CONTENT_URI, where, null);
    }

    /**
     * Writes only the group's available flag by entityID; members stay as they are and no intent
     * is sent.
     */
    private void notifGroupAvailable(String entityId, boolean available) {
        String where = CursorUtil.getWhere("entityID", entityId);

        ContentValues values = new ContentValues();
        values.put("available", available);
        context.getContentResolver().update(MyGroup.CONTENT_URI, values, where, null);
    }

    /**
     * 删除公司群
     *
     * @param accountDomain
     */
    public void removeCompanyGroups(String accountDomain) {
        // Company groups are every type except P, that is the D and G values stored by addGroups.
        String groupWhere = "type <> '" + GroupChatEnum.P.name() + "'";
        String where = "groupId in (select entityID from MyGroup where " + groupWhere + ")";
        // Members must be deleted first because the subquery finds their groups in MyGroup;
        // deleting the groups first would match nothing and leave the member rows behind.
        context.getContentResolver().delete(ImGroupMember.CONTENT_URI, where, null);
        context.getContentResolver().delete(MyGroup.CONTENT_URI, groupWhere, null);

        Intent intent = new Intent(GROUP_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 修改公司群组中的姓名
     *
     * @param imNumber
     * @param newName
     */
    public void updateCompanyGroupMemberRemark(String imNumber, String newName) {
        // Changes the member's groupRemark in every group of type D or G at once, matched through
        // a subquery on MyGroup.
        String where = "groupId in (select entityID from MyGroup where type in ('D', 'G')) and " + CursorUtil.getWhere("memberId", imNumber);
        ContentValues values = new ContentValues();
        values.put("groupRemark", newName);
        context.getContentResolver().update(ImGroupMember.CONTENT_URI, values, where, null);

        // Sent whether or not any row changed.
        Intent intent = new Intent(GROUP_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 群组名称修改
     *
     * @param serGroups
     */
    public void updateGroupInfos(GroupInfo[] serGroups) {
        // Only groups that already exist locally are updated; unknown ids are skipped, and neither
        // the available flag nor the members are changed.
        for (GroupInfo group : serGroups) {
            /*
             * 检查是否存在
             */
            MyGroup localGroup = getGroup(group.getId());
            if (localGroup != null) {
                localGroup.setAdminId(group.getAdminId());
                localGroup.setEntityID(group.getId());
                localGroup.setGroupSize(group.getGroupSize());
                localGroup.setName(group.getName());
                localGroup.setRemark(group.getRemark());
                // Same type mapping as addGroups: D to D, E to G, anything else to P.
                if (group.getType() == GroupType.D) {
                    localGroup.setType(GroupChatEnum.D.name());
                } else if (group.getType() == GroupType.E) {
                    localGroup.setType(GroupChatEnum.G.name());
                } else {
                    localGroup.setType(GroupChatEnum.P.name());
                }

                context.getContentResolver().update(MyGroup.CONTENT_URI, localGroup.toContentValues(), CursorUtil.getWhere("entityID", localGroup.getEntityID()), null);
            }
        }

        // The rename extra is attached even when no group matched.
        Intent intent = new Intent(GROUP_BROADCAST);
        intent.putExtra(ARRT_RENAME_GROUP, ARRT_RENAME_GROUP);
        context.getApplicationContext().sendBroadcast(intent);
    }


    /**
     * 修改成员的昵称
     *
     * @param imNumber
     * @param newNickName
     */
    public void updateMemberNickName(String imNumber, String newNickName) {
        ContentValues values = new ContentValues();
        values.put("nickName", newNickName);
        // Updates the nickname of that member id in every group, and the update count decides
        // below whether anything is broadcast.
        int count = context.getContentResolver().update(ImGroupMember.CONTENT_URI, values, CursorUtil.getWhere("memberId", imNumber), null);

        if (count > 0) {

            Intent intent = new Intent(GROUP_BROADCAST);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * 修改群中成员的备注
     *
     * @param groupId
     * @param memberId
     * @param remark
     */
    public void updateGroupMemberRemark(String groupId, String memberId, String remark) {
        MyGroup localGroup = getGroup(groupId);
        // Local remarks are written only for groups of type P; company groups keep the names set
        // through updateCompanyGroupMemberRemark.
        if (localGroup == null || !localGroup.getType().equals(GroupChatEnum.P.name())) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("groupRemark", remark);
        // A broadcast follows only when at least one row was updated.
        int count = context.getContentResolver().update(ImGroupMember.CONTENT_URI, values, CursorUtil.getWhere("groupId", groupId) + " and " + CursorUtil.getWhere("memberId", memberId), null);
        if (count > 0) {
            Intent intent = new Intent(GROUP_BROADCAST);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Sends command 204 from the user's own IM number to an empty peer id, with the group id in
     * string attribute 1 and the user id in attribute 2; the local tables change only if the
     * callback's handling changes them.
     */
    public void removeFriend(String groupId, String userId, CommandCallback callback, FailureCallback failureCallback) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        cmd.setCommandId(204);
        cmd.setStringAttribute(1, groupId);
        cmd.setStringAttribute(2, userId);
        ServiceInvokers invokers = new ServiceInvokers();
        // ServiceInvokers is given the loading text together with both callbacks, and the result
        // comes back only through those callbacks.
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);
    }

    public void addFriend(String groupId, ArrayList<ImUnifyColleague> selectedStaffs, CommandCallback callback, FailureCallback failureCallback) throws Exception {
        PacketBuffer pb = new PacketBuffer();
        // The array keeps one slot per selected colleague, and a colleague with an empty IM number
        // leaves its slot null, so slot positions match the list positions.
        String[] ids = new String[selectedStaffs.size()];
        for (int i = 0; i < selectedStaffs.size(); i++) {

            if (!TextUtils.isEmpty(selectedStaffs.get(i).getImNumber())) {
                ids[i] = selectedStaffs.get(i).getImNumber();
            }
        }
        // The id array is serialized on its own and sent as the byte attribute 2 of command 203,
        // next to the group id in attribute 1.
        pb.writeStringArray(ids);

        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        cmd.setCommandId(203);
        cmd.setStringAttribute(1, groupId);
        cmd.setByteArrayAttribute(2, pb.toByteArray());
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);
    }

    public void removeGroup(String groupId, CommandCallback callback, FailureCallback failureCallback) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Command 212 carries only the group id; unlike the local removeGroup(String), it sends no
        // broadcast and changes no local row.
        cmd.setCommandId(212);
        cmd.setStringAttribute(1, groupId);
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);
    }

    public void createGroup(GroupInfo groupInfo, CommandCallback callback, FailureCallback failureCallback) throws Exception {

        PacketBuffer pb = new PacketBuffer();
        // The whole GroupInfo is encoded into a packet buffer, and the bytes from the IoBuffer's
        // current position up to its limit are copied out as the payload.
        groupInfo.encode(pb);
        IoBuffer buffer = pb.getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);

        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Command 202 with the encoded group as byte attribute 1.
        cmd.setCommandId(202);
        cmd.setByteArrayAttribute(1, data);
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);


    }

    public void updateGroup(GroupInfo groupInfo, CommandCallback callback, FailureCallback failureCallback) throws Exception {

        PacketBuffer pb = new PacketBuffer();
        groupInfo.encode(pb);
        // Same encoding as createGroup; only the command id differs.
        IoBuffer buffer = pb.getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);

        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Command 211 with the encoded group as byte attribute 1.
        cmd.setCommandId(211);
        cmd.setByteArrayAttribute(1, data);
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);


    }

    /**
     * Sends command 210 with group id, member id and remark as string attributes 1 to 3, and
     * writes nothing locally; updateGroupMemberRemark is the local write.
     */
    public void GupdateroupMemberRemark(String groupId, String memberId, String remark, CommandCallback callback, FailureCallback failureCallback) throws Exception {

        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId(""));
        cmd.setCommandId(210);
        cmd.setStringAttribute(1, groupId);
        cmd.setStringAttribute(2, memberId);
        cmd.setStringAttribute(3, remark);
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invoke(context, cmd, context.getResources().getString(R.string.loading), callback, failureCallback);


    }

}
