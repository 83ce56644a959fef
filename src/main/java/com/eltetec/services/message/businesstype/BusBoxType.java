package com.eltetec.services.message.businesstype;

/**
 * BUS_SYSTEM_MESSAGE扩展字段
 * 
 * 
 */
public interface BusBoxType {
	/**
	 * 系统消息key
	 */
	public final static int SYSTEM_KEY = 100;

	/**
	 * SYSTEM_MESSAGE_EXT_1:系统消息
	 */
	public final static int SYSTEM_MESSAGE_EXT_1 = 100;

	/**
	 * SYSTEM_VALUE_COMPANY_INVITE：单位邀请通知
	 */
	public final static int SYSTEM_VALUE_COMPANY_INVITE = 2;
	/**
	 * SYSTEM_VALUE_COMPANY_REGISTER_USER：单位加入通知
	 */
	public final static int SYSTEM_VALUE_COMPANY_REGISTER_USER = 3;
	/**
	 * SYSTEM_MESSAGE_APPLY_JOIN_GROUP：加入群组申请
	 */
	public final static int SYSTEM_MESSAGE_APPLY_JOIN_GROUP = 5;

	/**
	 * 回复web请求
	 */
	public final static int SYSTEM_VALUE_WEB = 255;

	/**
	 * ATT_COMPANY_ID:关联ID
	 */
	public final static int ATT_COMPANY_ID = 1;
	/**
	 * ATT_COMPANY_COMMENT:单位备注
	 */
	public final static int ATT_COMPANY_COMMENT = 2;
	/**
	 * ATT_COMPANY_NAME:单位名称
	 */
	public final static int ATT_COMPANY_NAME = 3;

	/** SYSTEM_VALUE_COMMENT:评论 */
	public final static int SYSTEM_VALUE_COMMENT = 4;
	/** COMMENT_CONTEX:评论正文 */
	public final static int COMMENT_CONTEX = 1;
	/** COMMENT_REFID:被评论的ID SMILE:0,FAVORITE:1,COMMENTS:2 */
	public final static int COMMENT_REFID = 2;
	/** COMMENT_TYPE:评论类型 */
	public final static int COMMENT_TYPE = 3;
	/**
	 * 被评论所有者ID
	 */
	public final static int COMMENT_OWNERID = 4;

	// 应用ID
	public final static int APP_ID = 102;
	// H5 文件目录地址key
	public final static int HTML_FILE_NAME = 103;
	// 功能名称
	public final static int TITLE_FOR_SHOW = 104;
	// 关联参数key
	public final static int PARAMS = 105;
	// 关联参数. 106. value=1 其他单位用户
	public final static int INTER_ENT = 106;
	// 关联参数.107. 其他集团中该用户的系统账号id
	public final static int INTER_ACCOUNT_ID = 107;
	// 关联参数.108. 其他集团中该用户的系统账号域
	public final static int INTER_ACCOUNT_DOMAIN = 108;

	/**
	 * 自定义extInfo1
	 */
	public final static int ISTANCE_ID = 101;
}
