package com.eltetec.services.message.businesstype;

//自定义聊天，扩展字段对应解析代码必须放到聊天单聊那边的聊天配置类
public class BusInterType {
	//busi_type=1 业务点击事件
	public final static int  BUSI_TYPE_START=10;//点击自定义聊天中按钮的响应
	/**
	 * The same value 1 is reused for button responses, for identifying a single video meeting, and
	 * for meeting state changes.
	 */
	public final static int  BUSI_TYPE_ACTION=1;//点击自定义聊天中按钮的响应、视频会议确定唯一一次会议、视频会议作为状态变化。
	/**
	 * busi_type 2 matches BusCompChatType.BUSI_TYPE_LOCATION.
	 */
	public final static int  BUSI_TYPE_LOCATION=2;//当前聊天定位显示
	
	//extInfo1 ATT_SUBJECT,Display_field中config属性的超链接标题，第一条信息的联系人和内容、若有值则展现为带链接的首条信息的会话标题,第二条信息的内容。
	public final static int ATT_SUBJECT = 200;
	//extInfo3 ATT_DISPLAY_FIELDS,需要展现的人员姓名
	public final static int ATT_DISPLAY_FIELDS = 201;
	//extInfo4 ATT_CHAT_GROUP_ID,发起人的自定义群组id，保证群组成员一定。
	public final static int ATT_CHAT_GROUP_ID = 202;
	//extInfo5 ATT_CHAT_GROUP_NAME,发起人的自定义群组名称，保证群组成员一定。
	public final static int ATT_CHAT_GROUP_NAME = 203;
	//extInfo6 ATT_CUSTOM_VIEW_DEF,自定义视图定义ID
	public final static int ATT_CUSTOM_VIEW_DEF = 204;
	//extInfo2=1 WEB请求
	public final static int ATT_ACTIONS = 208;
	//extInfo8
	public final static int ATT_CLOSED   = 209;
	//extInfo1，busi_type=1, 便于指定触发单聊成员规则的业务对象ID
	public static final int ATT_BUSI_ID = 210;
	//extInfo11，busi_type=1，响应的业务数据
	public final static int ATT_BUSI_DATA = 211;
	//ext12,消息视图类型
	public final static int ATT_MSG_VIEW_TYPE = 212;
	//ext13，个人端消息视图
	public final static int ATT_MSG_VIEW_MOBILE = 213;
	//ext14，WEB端消息视图
	public final static int ATT_MSG_VIEW_WEB = 214;

	//ATT_INTER_ENT,关联参数. 205. value=1 其他单位用户
	public static final int ATT_INTER_ENT = 205;
	//ATT_INTER_ENT_ACCOUNT_ID.关联参数.206. 其他集团中该用户的系统账号id
	public static final int ATT_INTER_ENT_ACCOUNT_ID = 206;
	//ATT_INTER_ENT_ACCOUNT_DOMAIN.关联参数.207. 其他集团中该用户的系统账号域
	public static final int ATT_INTER_ENT_ACCOUNT_DOMAIN = 207;
}
