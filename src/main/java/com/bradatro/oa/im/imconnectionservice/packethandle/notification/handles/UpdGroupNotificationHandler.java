/*
 * Handles a group update notification by decoding the group records carried in attribute 1 and
 * passing the decoded array to the group service in one call.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.NotificationHandler;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.Notification;

public class UpdGroupNotificationHandler extends NotificationHandler {

    @Override
    public void handle(Context context, Notification notification) throws Exception {
        byte[] groupInfoData = notification.getByteArrayAttribute(1);
        // Attribute 1 holds an encoded array rather than a single group, so one notification can
        // update several groups at once.
        GroupInfo[] groupInfos = GroupInfo.decodeGroups(groupInfoData);
        GroupService groupService = GroupService.newGroupService(context);
        groupService.updateGroupInfos(groupInfos);

    }

}
