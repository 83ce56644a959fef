/*
 * Integer codes for timed-reminder business messages. The busi_type values 10 to 13 pick the event
 * kind. The other constants are extension attribute keys for function calls, display text, sign-in
 * location and time, and order details. Every value in this interface is distinct.
 */
package com.eltetec.services.message.businesstype;

/**
 * @ClassName BusCtType
 * 时间提醒的业务消息扩展
 *
 */
public interface BusCtType {

	//busi_type=10 通知事件
	public static final int BUSI_DO_FUNCTION=10;
	/**
	 * Values 11 and 12 both mark a handling-result message, told apart only by the number, and 13
	 * marks a sign-in.
	 */
	public static final int BUSI_IMAGE=11;//处理结果的消息
	public static final int BUSI_VOICE=12;//处理结果的消息
	public static final int BUSI_SIGNIN=13;//签到
	
	//300,功能号
	public final static int ATT_FUNCTION_ID = 300;
	//301,功能的参数
	public final static int ATT_PARAMS = 301;
	//302,字段id
	public final static int ATT_FIELD_ID = 302;
	
	//手机和WEB展现给用户的消息
	public final static int ATT_MOBI_SHOW_MSG = 501;
	/**
	 * Web and mobile display text use separate keys, 500 and 501, declared in reverse numeric
	 * order.
	 */
	public final static int ATT_WEB_SHOW_MSG = 500;
	
	//discover扩展字段新加的变量
	//签到的信息
	//远方系统签到ID
	public final static int ATT_REMOTE_SIGN_ID = 310;
	//维度
	public static final int ATT_LAT = 311;
	//经度
	public static final int ATT_LON = 312;
	//签到的时间
	public static final int ATT_TIME = 313;
	//签到备注
	public static final int ATT_REMARK = 314;
	//定位文件存储路径
	public static final int ATT_LOC_FILE_PATH = 333;
	//签到消息ID
	public static final int ATT_MSG_ID = 381;

	//订单信息
	public final static int ATT_ORDER_ID = 202;
	public final static int ATT_STATE = 203;
	public final static int ATT_TASK_NAME = 204;
	public final static int ATT_CURRENT_HANDLE_USER_ID = 205;
	public final static int ATT_CURRENT_HANDLE_USER_GLOBAL_ID = 206;
	public final static int ATT_START_USER_ID = 207;
	public final static int ATT_START_USER_GLOBAL_ID = 208;
	/**
	 * The order keys occupy 200 to 209, 220, 223 and 224. ATT_CT_DEF_ID (200) and ATT_CT_DEF_NAME
	 * (201) open that range even though they are declared last.
	 */
	public final static int ATT_CT_DEF_NAME = 201;
	public final static int ATT_CT_DEF_ID = 200;
	//工单popview展现的信息，<field>title,value</field>
	public final static int ATT_DISPLAY_INFO = 223;
	//功能集合
	public final static int ATT_FUNCTIONS = 224;
	//column字段的名称和值
	public final static int ATT_MODEL = 220;
	//移动弹出的订单的标题
	public final static int ATT_CT_TITLE = 209;
}
