/*
 * Rebuilds local group data from the server's initial group notification. handle decodes GroupInfo
 * records from the byte array in attribute 1 and stores them through the group service. It then
 * sets AVAILABLE to false for each locally available group missing from the server list, refreshes
 * group ids and queues icon downloads for the distinct member ids. Only ProtocolException is
 * caught and logged; if decoding fails, none of the later steps run.
 */
package com.eltetec.services.notification.handlers;

import android.content.ContentValues;
import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.List;

public class InitGroupHandler implements NotificationHandler {
    @Override
    public boolean accept(Context context, Notification notification) {
        return notification.getType() == Notification.TYPE_INIT_GROUP;
    }
    
    @Override
    public void handle(Context context, Notification notification) {
        byte[] data = notification
                .getByteArrayAttribute(1);
        
        try {
            GroupInfo[] groupInfos = GroupInfo.decodeGroups(data);
            EltetecApplication app = (EltetecApplication) context
                    .getApplicationContext();
            app.getGroupService().addGroupsFromGroupInfos(groupInfos);
            setUnVailableGroups(groupInfos, app);
            app.getGroupService().updateGroupIds();
            List<String> ids = new ArrayList<String>();
            // Member ids are gathered across all groups with a contains check, so a member of
            // several groups is requested only once. Null members and null ids are skipped. For
            // example, groups with members [a, b] and [b, c] give the ids a, b, c.
            for (GroupInfo groupInfo : groupInfos) {
                GroupMember[] groupMembers = groupInfo.getMembers();
                
                for (GroupMember groupMember : groupMembers) {
                    if (groupMember != null
                            && groupMember.getId() != null
                            && !ids.contains(groupMember.getId())) {
                        ids.add(groupMember.getId());
                    }
                }
            }
            
            ((DownloadIconJobExecutor)app.
                    getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB"))
                    .downLoadIcons(ids);
            
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
    }
    
    /**
     * Each local group id is compared by exact equality against the whole server array, skipping
     * null entries. For example, local groups 1, 2 and 3 against server groups 1 and 3 update only
     * group 2.
     */
    public void setUnVailableGroups(GroupInfo[] serviceGroups,
            EltetecApplication app) {

        // 数据库中有效的群组在服务器上也应该存在
        List<Group> localGroups = app.getGroupService()
                .findAvailabledGroups();
        for (Group locG : localGroups) {
            if (locG != null) {
                boolean exist = false;
                for (GroupInfo serG : serviceGroups) {
                    if (serG != null && locG.getId().equals(serG.getId())) {
                        exist = true;
                        break;
                    }
                }
                // Each missing group is changed, and the loop goes on to the next local group
                // in the same call.
                if (!exist) {
                    ContentValues values = new ContentValues();
                    values.put("AVAILABLE", false);
                    try {
                        app.getEntityManager().update(Group.class, values,
                                QueryWhereUtil.toWhereClause("ID"),
                                new Object[] { locG.getId() });
                    } catch (PersistException e) {
                        // A failed update for one group is only logged, and the remaining local
                        // groups are still checked.
                        Logger.e(e.getMessage(), e);
                    }

                    continue;
                }
            }
        }
    }
}
