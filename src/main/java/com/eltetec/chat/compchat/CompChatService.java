/*
 * Reads stored messages for a given owner and component id to find the first message of business
 * type 10 and the newest of types 10 or 1. It builds an InterGroup from two string attributes of
 * that first message, resolves display names for senders, and forms parent ids for recent-chat
 * lists. Each instance depends on the application context being an EltetecApplication.
 */
package com.eltetec.chat.compchat;

import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterGroup;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.List;

public class CompChatService {
	public static final String COMP_ID_INTERCHAT = "inter-comp-chat.";
	private Context context;
	private EltetecApplication application;
	/**
	 * Builds a new service on each call; no instance is cached.
	 */
	public static CompChatService getInstance(Context context){
		return new CompChatService(context);
	}
	
	public CompChatService(Context context){
		this.context = context;
		// The cast throws ClassCastException if the application context is not an
		// EltetecApplication.
		application = (EltetecApplication)context.getApplicationContext();
	}
	
	public String getDomain(){
		// Example: company account domain "x" gives "inter-comp-chat.x".
		return COMP_ID_INTERCHAT + application.getUserPreference().getUserInfo().getCompanyAccountDomain();
	}

	/**
	 * 获取对方信息(id-tenantId,domain-sysCode,名字)
	 * @param ownId
	 * @param componentId
	 * @return
	 */
	public InterGroup findInterGroup(String ownId,String componentId){
		Message message = findFirstMsg(ownId,componentId);
		if(message != null ){
			// Both attributes must be present; if either is missing, or there is no first message,
			// the result is null.
			if ( message.getStringAttribute(202) == null
				|| message.getStringAttribute(203) == null)
				return null;
			
			return new InterGroup(message.getStringAttribute(202),
					message.getStringAttribute(203));
		}
		return null;
	}
	
	/**
	 * 查询第一条连接消息
	 * @param ownId
	 * @param componentId
	 * @return
	 */
	public Message findFirstMsg(String ownId,String componentId){
		Message message = null ;
		// Null arguments skip the query and return null.
		if(ownId!=null&&componentId!=null){
			try{
				// Matches OWN_ID, OWN_CMP_ID and a BUSI_TYPE of 10; the stored properties only
				// give the id used to load the full message.
				MessageProperties messageProperties =	application.getEntityManager()
					.get(MessageProperties.class, QueryWhereUtil.toWhereClause("OWN_ID","OWN_CMP_ID","BUSI_TYPE"),new Object[]{ownId,componentId,Integer.valueOf(10)});
				if(messageProperties!=null) {
					message = application.getMessageService().getMessage(messageProperties.getId());
				}
			}catch(PersistException e){
				// Storage errors are logged and turned into a null result instead of reaching the
				// caller.
				Logger.e(e.getMessage(), e);
			}
		}
		return message;
	}
	
	/**
	 * 根据分组ID查找最后一条特殊消息
	 * 
	 * @param ownId
	 * @param componentId
	 * @return
	 */
	public Message findLastSpecialMsg(String ownId, String componentId) {
		Message message = null;
		if (ownId != null && componentId != null) {
			try {
				// Matches business types 10 or 1, sorted by MSG_TIME newest first, and only the
				// first row returned is used.
				List<MessageProperties> messageProperties = application
						.getEntityManager().query(
								MessageProperties.class,
								"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE in (?,?)",
								new Object[] {
										ownId, componentId,
										Integer.valueOf(10),
										Integer.valueOf(1) },
								"MSG_TIME DESC ", 0, 1);
				// An empty or null result leaves the message null.
				if (messageProperties != null && messageProperties.size() != 0) {
					message = application.getMessageService().getMessage(
							messageProperties.get(0).getId());
				}
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			}
		}
		return message;
	}
	
	/**
	 * 获取会话名称
	 * @param sender
	 * @return
	 */
	public String getInterShowName(String sender){
		// A null sender yields an empty string; otherwise the contact display name is used,
		// falling back to the raw sender when that name is empty.
		if (sender == null) {
			return "";
		} else {
			String name = application.getContactService()
					.getContactShowName(sender);
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
			return sender;
		}

	}
	
	/**
	 * 获取最近联系人显示的父ID
	 * @param type
	 * @return
	 */
	public static String toRecentParentId(String type){
		// Example: "abc" gives "COMP_CHAT_CONNECT_TOP_abc"; null gives the bare
		// "COMP_CHAT_CONNECT_TOP".
		if(type != null)
			return "COMP_CHAT_CONNECT_TOP_"+type;
		else
			return "COMP_CHAT_CONNECT_TOP";
	}
}
