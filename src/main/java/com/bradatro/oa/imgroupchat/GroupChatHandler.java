/*
 * Builds the domain prefix for a group chat address and loads a group's members with their display
 * names through GroupService. Both methods are static and need a Context. They share only the
 * TAG_GROUPCHAT prefix and the constants inherited from IOaInterface.
 */
package com.bradatro.oa.imgroupchat;

import android.content.Context;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.interfaces.IOaInterface;
import com.syrenia.im.client.ImException;
import com.syrenia.im.protocol.packet.GroupType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupChatHandler implements  IOaInterface{

	public static final String TAG_GROUPCHAT = "groupchat.";

	/**
	 * A group whose type equals GroupType.P's name gets just "groupchat.". Any other type appends
	 * the company account domain, so domain "corp" gives "groupchat.corp". The application context
	 * must be an OaApplication, otherwise the cast throws.
	 */
	public static  String getGroupDomain(Context context,MyGroup group){
		String group_domain = "";
        if (group.getType().equals(GroupType.P.name())) {
            group_domain = TAG_GROUPCHAT;
        } else {
            OaApplication mContext = (OaApplication) context
                    .getApplicationContext();
            group_domain = TAG_GROUPCHAT
                    + mContext.getCompanyAccountMgr()
                    .getCompanyAccountDomain();
        }
        return group_domain ;
	}

	public static  Iterator<GroupMember> getGroupMember(Context context,String groupJID) throws ImException{

        GroupService serviceProxy = GroupService.newGroupService(context);
        ImGroupMember[] memberIds = serviceProxy.getGroupMember(groupJID);
        List<GroupMember> list_member = new ArrayList<GroupMember>();
        for (ImGroupMember memberId : memberIds) {
            // Each member gets its own GroupService instance and show-name lookup, so cost grows
            // with member count. An ImException from any lookup aborts the whole load.
            GroupMember member = new GroupMember(memberId.getMemberId(),
                    GroupService
                            .newGroupService(
                                    context)
                            .getGroupMemberShowName(
                                    groupJID,
                                    memberId.getMemberId()));
            list_member.add(member);
        }

        Iterator<GroupMember> it = list_member.iterator();
        return  it;

	}
}
