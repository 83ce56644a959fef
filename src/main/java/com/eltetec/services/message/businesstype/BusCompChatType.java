package com.eltetec.services.message.businesstype;

//自定义聊天，扩展字段对应解析代码必须放到聊天单聊那边的聊天配置类
public class BusCompChatType {
	//busi_type=1 业务点击事件
	public final static int  BUSI_TYPE_ACTION=1;//点击自定义聊天中按钮的响应
	//busi_type=2 定位
	public final static int  BUSI_TYPE_LOCATION=2;
	//busi_type=10 开始
	public final static int  BUSI_TYPE_START=10;
	//主题
	public final static int ATT_SUBJECT = 200;
	//需要展现的字段
	public final static int ATT_DISPLAY_FIELDS = 201;
	//群组id
	public final static int ATT_CHAT_GROUP_ID = 202;
	//群组名称
	public final static int ATT_CHAT_GROUP_NAME = 203;
	//自定义视图定义ID
	public final static int ATT_CUSTOM_VIEW_DEF = 204;
	//extInfo2=1 WEB请求
	public final static int ATT_ACTIONS = 208;
	//是否关闭
	public final static int ATT_CLOSED = 209;
	//业务对象ID
	public final static int ATT_BUSI_ID = 210;
	//extInfo11，busi_type=1，响应的业务数据
	public final static int ATT_BUSI_DATA = 211;
	//消息视图类型
	public final static int ATT_MSG_VIEW_TYPE = 212;
	//移动端消息视图
	public final static int ATT_MSG_VIEW_MOBILE = 213;
	//WEB端消息视图
	public final static int ATT_MSG_VIEW_WEB = 214;
}
