/*
 * Handles a group member remark notification by reading the group id, the member name and the new
 * remark from attributes 1 to 3 and handing them to the group service.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.NotificationHandler;
import com.syrenia.im.protocol.packet.Notification;

public class UpdGroupMembRemarkNotificationHandler extends NotificationHandler {

    @Override
    public void handle(Context context, Notification notification) throws Exception {
        // Attribute keys are positional: 1 is the group, 2 the member and 3 the remark, and they
        // must match the sender's layout.
        String groupId = notification.getStringAttribute(1);
        String syreniaName = notification.getStringAttribute(2);
        String remark = notification.getStringAttribute(3);
        GroupService.newGroupService(context).updateGroupMemberRemark(groupId, syreniaName, remark);
    }

}
