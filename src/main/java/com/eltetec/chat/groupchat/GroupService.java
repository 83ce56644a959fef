/*
 * Keeps the local group and group-member tables in step with the server, answers group queries for
 * the chat screens, and sends group commands to the server. Groups and members are normally hidden
 * by clearing their AVAILABLE flag, and most list queries filter on AVAILABLE = 1;
 * removeCompanyGroups is the exception and deletes non-personal rows outright. The sync methods
 * write rows through the application's entity manager and then call fireGroupChange, which
 * notifies the registered GroupListeners on the main thread. The remote methods build a Command
 * through Invoke, filling numbered attributes. Most of them leave the outcome to the caller's
 * callbacks, but joinGroup, agreeGroup and exitGroup show their own toasts.
 */
package com.eltetec.chat.groupchat;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.GroupMemberId;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.newfriend.NewFriendIncomingType;
import com.eltetec.functions.newfriend.NewFriendState;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.PopDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 1.添加/删除群组
 * 2.管理群组的列表
 * 
 * 
 */
public class GroupService {
	/**
	 * Component part of the RecentChatId built in updateGroupInfos, so a renamed group's
	 * recent-chat subject can be found and updated.
	 */
	public static final String COMP_ID_GROUPCHAT = "groupchat.";

	private EltetecApplication application;
	/**
	 * Listeners added and removed here are the ones fireGroupChange notifies.
	 */
	private EventListenerList<GroupListener> listeners = new EventListenerList<GroupListener>();
	
	/**
	 * Cache of available group ids. It stays null until getGroupIds or updateGroupIds first runs,
	 * and after that the same list instance is refilled in place, so a caller holding the returned
	 * list sees later refreshes.
	 */
	private List<String> groupIds;

	public GroupService(EltetecApplication application) {
		super();
		this.application = application;
	}

	public void addContactListener(GroupListener listener) {
		listeners.addListener(listener);
	}

	public void removeContactListener(GroupListener listener) {
		listeners.removeListener(listener);
	}
	
	
	/**
	 * Fills the cache lazily on first use and returns the mutable cached list itself, not a copy.
	 */
	public List<String> getGroupIds() {
		if(groupIds==null){
			updateGroupIds();
		}
		return groupIds;
	}
	
	/**
	 * The query runs before clear(), so a PersistException leaves the previous ids in place
	 * instead of emptying the cache. Null groups and groups with a null id are skipped.
	 */
	public void updateGroupIds(){
		try {
			if(groupIds==null){
				groupIds = new ArrayList<String>();
			}
			List<Group> qList = Collections.unmodifiableList(application.getEntityManager().query(Group.class,QueryWhereUtil.toWhereClause("AVAILABLE"), new Object[]{1},null));
			groupIds.clear();
			for (Group group : qList) {
				if(group!=null && group.getId()!=null)
				{
					groupIds.add(group.getId());
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Returns available groups sorted by TYPE. Because TYPE holds constant names, the D groups
	 * sort before E, and E before P. A persistence error yields an empty unmodifiable list rather
	 * than null.
	 */
	public List<Group> findAvailabledGroups(){
		List<Group> map = null;
		try {
			map = Collections.unmodifiableList(application.getEntityManager().query(Group.class,QueryWhereUtil.toWhereClause("AVAILABLE"), new Object[]{1},"TYPE ASC "));
		} catch (PersistException e) {
			map = Collections.unmodifiableList(new ArrayList<Group>(0));
		}
		return map;
	}
	
	/**
	 * Same as findAvailabledGroups, but restricted to department (D) groups.
	 */
	public List<Group> findValidDeptGroups() {
		List<Group> deptList = null;
		try {
			deptList = Collections.unmodifiableList(application.getEntityManager().query(Group.class, QueryWhereUtil.toWhereClause("AVAILABLE","TYPE"), new Object[]{1, GroupType.D.name()}, "TYPE ASC "));
		} catch (PersistException e) {
			deptList = Collections.unmodifiableList(new ArrayList<Group>(0));
		}
		return deptList;
	}
	
	/**
	 * True when at least one available row has this id. A persistence error is printed and
	 * reported as false, the same as not found.
	 */
	public boolean findGroup(String groupId) {
		try {
			int i = application.getEntityManager().count(Group.class, QueryWhereUtil.toWhereClause("ID", "AVAILABLE"), new Object[] { groupId, 1 });
			if (i > 0) {
				return true;
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null both when no available D group has this exact name and when the query fails,
	 * because the exception is swallowed.
	 */
	public Group findValidDeptGroupByName(String groupName) {
		Group group = null;
		try {
			group = application.getEntityManager().get(Group.class, QueryWhereUtil.toWhereClause("AVAILABLE", "TYPE", "NAME"), new Object[]{1,GroupType.D.name(), groupName});
		} catch (PersistException e) {
		}
		return group;
	}
	
	
	/**
	 * Lists the available members of one group, or an empty unmodifiable list if the query fails.
	 */
	public List<GroupMemb> findAvailabledGroupMembb(String groupId){
		List<GroupMemb> list = null;
		try {
			list = Collections.unmodifiableList(application.getEntityManager().query(GroupMemb.class,QueryWhereUtil.toWhereClause("AVAILABLE","GROUP_ID"), new Object[]{1,groupId},null));
		} catch (PersistException e) {
			list = Collections.unmodifiableList(new ArrayList<GroupMemb>(0));
		}
		return list;
	}
	
	/**
	 * 
	 * <p>功能 到群成员表中取出所要显示的群成员昵称。若在群成员中设置过群备注，若显示群备注（查询该成员备注）</p>
	 * <p>若未设置过备注，便从联系人表中取出人员姓名，（ 若该人员为好友，取联系人别名）若该人员不为是自己的好友，显示群成员里的昵称</p>
	 *
	 * @param groupId Group表中id
	 * @param memberId memberId
	 * @return  String
	 */
	public String getGroupMemberShowName(String groupId , String memberId) {
		// Starts from memberId, so the raw id is returned when there is no member row or when any
		// exception is thrown. Otherwise the order is: group remark, then the contact's display
		// name if memberId is a stored contact, then the member's nickname.
		String name = memberId;

		try {
			GroupMemb groupMember = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(groupId, memberId));
			if (groupMember != null) {
				if (!TextUtils.isEmpty(groupMember.getGroupRemark())) {
					name = groupMember.getGroupRemark();
				} else {
					Contact contact = application.getEntityManager().get(Contact.class, memberId);
					if (contact == null) {
						name = groupMember.getNickName();
					} else {
						name = application.getContactService().getContactShowName(contact);
					}
				}
			}
		} catch (Exception e) {

		}

		return name;
	}
	
	/**
	 * 
	 * <p>功能 到群成员表中取出所要显示的群成员昵称。若在群成员中设置过群备注，若显示群备注（查询该成员备注）</p>
	 * <p>若未设置过备注，便从联系人表中取出人员姓名，（ 若该人员为好友，取联系人别名）若该人员不为是自己的好友，显示群成员里的昵称</p>
	 *
	 * @param groupMember
	 *            GroupMemb 表中实体
	 * @return String
	 */
	public String getGroupMemberShowName(GroupMemb groupMember){
		// Uses the same resolution order as the id-based overload, but falls back to an empty
		// string for a null member or on any exception, instead of to the member id.
		String name = "";
		try {
			if (groupMember == null) {
				name = "";
			} else if (!TextUtils.isEmpty(groupMember.getGroupRemark())) {

				name = groupMember.getGroupRemark();

			} else {
				Contact contact = application.getEntityManager().get(Contact.class, groupMember.getMemberId());
				if (contact == null) {
					name = groupMember.getNickName();
				} else {
					name = application.getContactService().getContactShowName(contact);
				}
			}
		} catch (Exception e) {
			
		}

		return name;
	}
	

	/**
	 * 
	 * <p>功能 为群组添加一个成员。若表中以前有过此人记录，便改变其记录可用标识，并更新其相关值。若表中不存在该人记录，便新插入一条此人记录</p>
	 *
	 * @param groupId
	 * @param groupMember
	 * @throws PersistException
	 *             void
	 */
	public void groupAddMember(String groupId, GroupMember groupMember) throws PersistException {

		// A matching row is reused even if its AVAILABLE flag was cleared. It is reactivated and
		// its remark and nickname are overwritten from the server's data.
		GroupMemb member = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(groupId, groupMember.getId()));
		if (member != null) {
			member.setId(new GroupMemberId(groupId, groupMember.getId()));
			member.setAvailable(true);
			member.setGroupRemark(groupMember.getGroupRemark());
			member.setNickName(groupMember.getNickName());
			application.getEntityManager().update(member);

		} else {
			// A new member row is only created for a group stored locally. An unknown group
			// returns early, before fireGroupChange, so listeners are not notified.
			Group group = application.getEntityManager().get(Group.class, groupId);
			if(group==null){
				return;
			}

			
			GroupMemb groupMemb = new GroupMemb();
			groupMemb.setId(new GroupMemberId(groupId, groupMember.getId()));
			groupMemb.setAvailable(true);
			groupMemb.setGroupRemark(groupMember.getGroupRemark());
			groupMemb.setNickName(groupMember.getNickName());
			application.getEntityManager().persist(groupMemb);
		}
		
		// Reached only after a row was updated or inserted.
		fireGroupChange();
	}
	
	/**
	 * Only groups already stored are changed; unknown ids are skipped. Neither AVAILABLE nor
	 * member rows are touched here, unlike addGroup.
	 */
	public void updateGroupInfos(GroupInfo[] groupInfos) throws PersistException{
		for (GroupInfo info : groupInfos) {
			Group group = application.getEntityManager().get(Group.class, info.getId());
			// The old name is captured before the overwrite so that a rename can be detected
			// below.
			String oldName = group == null ? null : group.getName();

			GroupType gType = GroupType.P;
			if (group != null) {
				group.setAdminId(info.getAdminId());
				group.setCreatorId(info.getCreatorId());

				group.setId(info.getId());
				group.setGroupSize(info.getGroupSize());
				group.setName(info.getName());
				group.setRemark(info.getRemark());
				
				// Maps the protocol's type to the local enum by constant name.
				gType = GroupType.valueOf(info.getType().name());
				
				if(gType==null){
					gType = GroupType.P;
				}
				
				group.setType(gType);
				
				application.getEntityManager().update(group);
				
				// On a rename, the recent-chat entry keyed by "G", COMP_ID_GROUPCHAT and the group
				// id gets the new name as its subject.
				if(!oldName.equals(info.getName()))
				{
					application.getRecentChatService().updateRecentSubject(new RecentChatId("G", COMP_ID_GROUPCHAT, info.getId()), info.getName());
				}
			}
		}
		// Fires once after the loop, even if no group matched.
		fireGroupChange();
	}
	
	/**
	 * The WHERE clause filters only on MEMBER_ID, so the nickname changes in every group this
	 * member belongs to. Listeners fire only when at least one row changed.
	 */
	public void updateMemberNickName(String imNumber ,String nickName) throws PersistException{
		   ContentValues values = new ContentValues();
		   values.put("NICK_NAME", nickName);
		   
		long k =	application.getEntityManager().update(GroupMemb.class,values,QueryWhereUtil.toWhereClause("MEMBER_ID"),new Object[]{imNumber});
		
		if(k>0){
			fireGroupChange();
			
		}
	}
	
	/**
	 * Applies only to personal (P) groups. A missing group or another type is a silent no-op, and
	 * listeners fire only when a row changed.
	 */
	public void updateGroupMemberRemark(String groupId , String memberId ,String remark) throws PersistException{
		Group group = application.getEntityManager().get(Group.class, groupId);
		if(group!=null && group.getType().name().equals(GroupType.P.name())){
			ContentValues values = new ContentValues();
			values.put("GROUP_REMARK", remark);
			
			long k= application.getEntityManager().update(GroupMemb.class,values,QueryWhereUtil.toWhereClause("GROUP_ID","MEMBER_ID"),new Object[]{groupId,memberId});
			if(k>0){
				fireGroupChange();
			}
		}
	}

	/**
	 * A PersistException stops the loop, so groups after the failing one are not written.
	 * fireGroupChange still runs afterwards.
	 */
	public void addGroupsFromGroupInfos(GroupInfo[] infos) {

		try {
			for (GroupInfo info : infos) {
				addGroup(info);
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		fireGroupChange();
	}
	/**
	 * Hides the group by clearing AVAILABLE and leaves its member rows as they are. Listeners fire
	 * only if the update did not throw.
	 */
	public void setGroupUnvailable(String groupId){
		try {
			ContentValues values = new ContentValues();
			values.put("AVAILABLE", false);		
				this.application.getEntityManager().update(Group.class, values,QueryWhereUtil.toWhereClause("ID"), new Object[]{groupId});
				fireGroupChange();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}
	
	/**
	 * Each call binds a new Handler to the main looper and posts an empty message. Listeners
	 * therefore run later on the main thread, even when the caller is a background thread, and the
	 * caller returns before they run.
	 */
	public void fireGroupChange() {
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				listeners.fireListener(new EventListenerList.ListenerCallable<GroupListener>() {

					@Override
					public void call(GroupListener listener) {
						listener.onGroupsChanged();

					}
				});

			}
		}.sendEmptyMessage(0);

	}
	
	/**
	 * A missing group makes get return null, and the resulting exception is caught, so the group
	 * id is returned as the fallback name.
	 */
	public String getGroupName(String groupId){
		try {
			return this.application.getEntityManager().get(Group.class, groupId).getName();
		} catch (Exception e) {
		}
		return groupId;
	}
	
	/**
	 * Updates the group if it is stored, and inserts it otherwise. For a stored group, every
	 * member is first marked unavailable and each member listed by the server is then reactivated
	 * or inserted. For example, with stored members A, B and C and a server list of A and C, B
	 * ends with AVAILABLE false.
	 */
	private void addGroup(GroupInfo groupInfo) throws PersistException{
		Group group = application.getEntityManager().get(Group.class, groupInfo.getId());
		GroupType gType = GroupType.P;

		if (group != null) {
			group.setAdminId(groupInfo.getAdminId());
			group.setCreatorId(groupInfo.getCreatorId());
			group.setAvailable(true);
			group.setId(groupInfo.getId());
			group.setGroupSize(groupInfo.getGroupSize());
			group.setName(groupInfo.getName());
			group.setRemark(groupInfo.getRemark());
			
			gType = GroupType.valueOf(groupInfo.getType().name());
			
			if(gType==null){
				gType = GroupType.P;
			}
			
			group.setType(gType);
			// The stored row keeps its own permit (and internal id), as the server's info has none.
			group.setNoticeSendPermit(group.getNoticeSendPermit() == null ? false: group.getNoticeSendPermit());
			application.getEntityManager().update(group);

			ContentValues gMemberValue = new ContentValues();
			gMemberValue.put("AVAILABLE", false);
			
			// Clears availability for all of this group's members before the loop below restores
			// the ones still listed.
			application.getEntityManager().update(com.eltetec.entity.GroupMemb.class, gMemberValue,QueryWhereUtil.toWhereClause("GROUP_ID"), new Object[]{groupInfo.getId()});

			for (GroupMember gm : groupInfo.getMembers()) {
				GroupMemb groupMember = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(group.getId(), gm.getId()));
				if (groupMember == null) {
					GroupMemb groupMemb = new GroupMemb();
					groupMemb.setAvailable(true);
					groupMemb.setId(new GroupMemberId(groupInfo.getId(), gm.getId()));
					groupMemb.setGroupRemark(gm.getGroupRemark());
					groupMemb.setNickName(gm.getNickName());
					application.getEntityManager().persist(groupMemb);
				} else {
					groupMember.setAvailable(true);
					groupMember.setId(new GroupMemberId(groupInfo.getId(), gm.getId()));
					groupMember.setGroupRemark(gm.getGroupRemark());
					groupMember.setNickName(gm.getNickName());
					application.getEntityManager().update(groupMember);
				}
			}

		} else {

			// A new group starts with the notice-send permit off, and each listed member is
			// inserted as available.
			group = new Group();
			group.setAdminId(groupInfo.getAdminId());
			group.setCreatorId(groupInfo.getCreatorId());
			group.setAvailable(true);
			group.setId(groupInfo.getId());
			group.setGroupSize(groupInfo.getGroupSize());
			group.setName(groupInfo.getName());
			group.setRemark(groupInfo.getRemark());
			
			gType = GroupType.valueOf(groupInfo.getType().name());
			
			if(gType==null){
				gType = GroupType.P;
			}
			
			group.setType(gType);
			group.setNoticeSendPermit(false);
			application.getEntityManager().persist(group);

			for (GroupMember gm : groupInfo.getMembers()) {
				GroupMemb groupMemb = new GroupMemb();
				groupMemb.setId(new GroupMemberId(groupInfo.getId(), gm.getId()));
				groupMemb.setGroupRemark(gm.getGroupRemark());
				groupMemb.setNickName(gm.getNickName());
				groupMemb.setAvailable(true);
				application.getEntityManager().persist(groupMemb);
			}
		}

	}
	
	/**
	 * Builds raw DELETE statements for every group whose TYPE is not P, together with their
	 * members. Each statement ends with the entity manager's uid/sid condition, which scopes the
	 * delete.
	 */
	public void removeCompanyGroups(){
		StringBuilder removeGroupSql = new StringBuilder();
		removeGroupSql.append("DELETE FROM ").append("GROUP_INFO");
		removeGroupSql.append(" WHERE ").append("TYPE");
		removeGroupSql.append(" <> '").append(GroupType.P.name()).append("'");
		removeGroupSql.append(application.getEntityManager().getUidAndSidCondition());
		
		StringBuilder removeGroupMenberSql = new StringBuilder();
		
		removeGroupMenberSql.append("DELETE FROM ").append("GROUP_MEMBER");
		removeGroupMenberSql.append(" WHERE ").append("GROUP_ID").append(" in (select ").append("ID");
		removeGroupMenberSql.append(" from ").append("GROUP_INFO").append(" where ").append("TYPE");
		removeGroupMenberSql.append(" <> '").append(GroupType.P.name()).append("'").append(")");
		removeGroupMenberSql.append(application.getEntityManager().getUidAndSidCondition());
		
		try {
			// Members go first: their subquery selects the GROUP_INFO rows that the next statement
			// deletes.
			application.getEntityManager().execSQL(removeGroupMenberSql.toString());
			// Errors from either statement are only printed, and fireGroupChange runs regardless.
			application.getEntityManager().execSQL(removeGroupSql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fireGroupChange();
	}
	
	/**
	 * Sets this member's remark in every D or G type group through raw SQL. Both values go through
	 * escapeSql because they are placed inside quoted literals.
	 */
	public void updateCompanyGroupMemberRemark(String memberId,String name){
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("GROUP_MEMBER").append(" SET ").append("GROUP_REMARK").append(" = '");
		sql.append(escapeSql(name)).append("' WHERE ").append("GROUP_ID").append(" in (select ").append("ID");
		
		sql.append(" from ").append("GROUP_INFO").append(" where ").append("TYPE").append(" in ('D', 'G')) and ");
		sql.append("MEMBER_ID").append(" ='").append(escapeSql(memberId));
		sql.append("'").append(application.getEntityManager().getUidAndSidCondition());
		
		try {
			application.getEntityManager().execSQL(sql.toString());
			fireGroupChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// A null value passes through unchanged. For example, it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The GroupInfo is encoded into byte attribute 1. setByteArrayAttribute sits inside the try,
	 * so if encoding throws, the exception is printed and the attribute is never set.
	 */
	public void createGroup(Activity activity,final GroupInfo groupInfo,SuccessCallback<Command> successCb, FailureCallback failureCb ){
		Invoke invoke = new Invoke(activity);
		invoke.getDefaultCommandCall().commandInvoke(CmdId.create_Group, new AttributeInit() {
			@Override
			public void init(Command command) {
				try {
					PacketBuffer buffer = new PacketBuffer();
					groupInfo.encode(buffer);
					command.setByteArrayAttribute(1, buffer.toByteArray());

				} catch (ProtocolException e) {
					e.printStackTrace();
				}

			}
		}, successCb, failureCb);
	}
    /**
     * Unlike createGroup, attribute 1 is set even if encoding throws, with whatever the buffer
     * holds at that point.
     */
    public void updateGroup(Activity activity,final GroupInfo groupInfo,SuccessCallback<Command> successCb,FailureCallback failureCb){
		Invoke invoke = new Invoke(activity);
		invoke.getDefaultCommandCall().commandInvoke(CmdId.update_Group, new AttributeInit() {
			@Override
			public void init(Command command) {
				PacketBuffer buffer = new PacketBuffer();
				try {
					groupInfo.encode(buffer);
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
				command.setByteArrayAttribute(1, buffer.toByteArray());
			}
		}, successCb, failureCb);
	}
    /**
     * Sends the group id as string attribute 1.
     */
    public void removeGroup(Activity activity, final String id,SuccessCallback<Command> successCb, FailureCallback failureCb){
  		Invoke invoke = new Invoke(activity);
  		invoke.getDefaultCommandCall().commandInvoke(CmdId.remove_Group, new AttributeInit() {
  			@Override
  			public void init(Command cmd) {
  				cmd.setStringAttribute(1, id);
  			}
  		}, successCb, failureCb);
	}
    /**
	 * 
	 * <p>向群组中添加成员</p>
	 *
	 * @param activity
	 * @param groupId 群组ID
	 * @param list 要添加的联系人集合
	 * @param successCb
	 * @param failureCb void
	 */
    public void addMember(Activity activity , String groupId , List<Contact> list, SuccessCallback<Command> successCb, FailureCallback failureCb){
    	
    	// The array has one slot per contact. A contact with an empty IM number leaves its slot
    	// null. The group id is string attribute 1, and the encoded array is byte attribute 2.
    	Invoke invoke = new Invoke(activity);
  		invoke.getDefaultCommandCall().commandInvoke(CmdId.add_Member, new AttributeInit() {
			@Override
			public void init(Command command) {
				
				PacketBuffer packetBuffer = new PacketBuffer();
				String[] contacts = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					if(!TextUtils.isEmpty(list.get(i).getImNumber()))
					contacts[i] = list.get(i).getImNumber();
				}
				
				try {
					packetBuffer.writeStringArray(contacts);
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
				
				command.setStringAttribute(1, groupId);
				command.setByteArrayAttribute(2, packetBuffer.toByteArray());

			}
		}, successCb, failureCb);
    }
    
    /**
     * Attribute 1 is the group id and attribute 2 is the member id.
     */
    public void removeGroupMember(Activity activity ,final String groupId,final String memberId ,SuccessCallback<Command> successCb, FailureCallback failureCb){
    	Invoke invoke = new Invoke(activity);
    	invoke.getDefaultCommandCall().commandInvoke(CmdId.remove_Group_Member, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
			}
		}, successCb, failureCb);
    }
    
    /**
     * Attributes 1 to 3 carry the group id, the member id and the remark.
     */
    public void updateroupMemberRemark(Activity activity,final String groupId,final String memberId,final String remark,SuccessCallback<Command> successCb, FailureCallback failureCb){
    	Invoke invoke = new Invoke(activity);
    	invoke.getDefaultCommandCall().commandInvoke(CmdId.update_Group_Member_Remark, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
				cmd.setStringAttribute(3, remark);
			}
		}, successCb, failureCb);
    }
    
    /**
	 * 
	 * <p>更新群组公告发送权限</p>
	 *
	 * @param groupId 群组ID
	 * @param noticeSendPermit
	 * @param internalId
	 * @throws Exception void
	 */
    public void updateNoticeSendPermit(String groupId ,int noticeSendPermit , String internalId) throws Exception{
		// Writes the permit and the internal id together. No listener is fired.
		ContentValues values = new ContentValues();
		values.put("NOTICE_SEND_PERMIT", noticeSendPermit);
		
		values.put("INTERNAL_ID", internalId);
		
		application.getEntityManager().update(Group.class, values,
				QueryWhereUtil.toWhereClause("ID"), new Object[] { groupId });
	}
    /**
     * Same as the overload above, but INTERNAL_ID is left unchanged.
     */
    public void updateNoticeSendPermit(String groupId ,int noticeSendPermit) throws Exception{
		ContentValues values = new ContentValues();
		values.put("NOTICE_SEND_PERMIT", noticeSendPermit);
		
		application.getEntityManager().update(Group.class, values,
				QueryWhereUtil.toWhereClause("ID"), new Object[] { groupId });
	}
    
    
    /**
     * Uses the application context, not an Activity. On success, a new-friend record keyed by the
     * group id and marked applyGroup is stored, and new-friend listeners are notified.
     */
    public void joinGroup(final String groupName,final String groupId){
    	final String  userId = this.application.getUserPreference().getUserId();
   		Invoke invoke = new Invoke(this.application);
    	invoke.getDefaultCommandCall().commandInvoke(CmdId.applyJoinGroup, new AttributeInit() {

			@Override
			public void init(Command command) {
				command.setStringAttribute(1, groupId);
				command.setStringAttribute(2, userId);				
			}
    		
		}, new SuccessCallback<Command>() {
       			@Override
			public void onResult(Command ret) {

       		       ImNewFriend imNewContact=new ImNewFriend();
				   imNewContact.setImNumber(groupId);
				   imNewContact.setState(NewFriendState.applyGroup);
				   imNewContact.setIncomingType(NewFriendIncomingType.applyGroup);
				   imNewContact.setNickName(groupName);
				   imNewContact.setUnread(false);
				try {
					// Deleting first means an earlier record under the same id is replaced rather
					// than conflicting with the persist.
					application.getEntityManager().delete(ImNewFriend.class, imNewContact.getImNumber());
					application.getEntityManager().persist(imNewContact);
					application.getNewFriendService().fireNewFriendListener();
				} catch (PersistException e) {
					e.printStackTrace();
				}
				ToastUtil.showToast(application, "已发送申请加入群");
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(application, "发送申请失败");
			}
		});
    }
    /**
     * Success handling is left to the caller, while failure shows a toast here.
     */
    public void agreeGroup(final String groupId,final String userId ,SuccessCallback successCb){
    	
    	Invoke invoke = new Invoke(this.application);
    	invoke.getDefaultCommandCall().commandInvoke(CmdId.agreeJoinGroup, new AttributeInit() {
			
			@Override
			public void init(Command command) {
				command.setStringAttribute(1, groupId);
				command.setStringAttribute(2, userId);
				
			}
		}, successCb, new FailureCallback() {
			
			@Override
			public void onFailure(Throwable e) {
        		ToastUtil.showToast(application, "操作失败");
				
			}
		});
    }
    
    /**
     * Nothing is sent until the user confirms the dialog. On success, the Activity is finished and
     * the group's new-friend record, if any, is deleted.
     */
    public void exitGroup(final Activity activity,final String groupId,final String memberId){
     new PopDialog(activity, "是否退出该群？", new View.OnClickListener(){
		 @Override
		 public void onClick(View v) {
     		Invoke invoke = new Invoke(application);
        	invoke.getDefaultCommandCall().commandInvoke(CmdId.exitGroup, new AttributeInit() {

    			@Override
    			public void init(Command command) {
    				command.setStringAttribute(1, groupId);
    				command.setStringAttribute(2, memberId);		
    			}
        		
    		}, new SuccessCallback<Command>() {

				@Override
				public void onResult(Command ret) {
	           		try {
					ToastUtil.showToast(activity, "退出成功");
					 // finish only schedules the Activity's close, so the record cleanup below
					 // still runs.
					 activity.finish();
						//退出成功后删除该群的新朋友记录
						if(application.getEntityManager().get(ImNewFriend.class, groupId)!=null){
							application.getEntityManager().delete(ImNewFriend.class, groupId);
						}
				 	  } catch (PersistException e) {
						e.printStackTrace();
				 	 }
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
				   ToastUtil.showToast(application, "退出失败");
					
				}
			});
		 }
		
     }).showD();
     
    
    	
    } 
}
