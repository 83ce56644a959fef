/*
 * Holds the integer codes used in chat, workflow, task, group and notice messages. There are two
 * sets: business-type codes, and numeric attribute keys under which message fields are stored.
 * Interface fields are implicitly public static final, so each is a compile-time constant inlined
 * into the classes that read it. Many numbers are reused across categories, so a key's meaning
 * depends on the business type it is read with.
 */
package com.bradatro.oa.im.imenum;

public interface MsgTypeInterface {

  /** 未知 */
  public static final int BUS_CHAT_DEFAULT = 0;
  /** 请求对方位置 */
  public static final int BUS_CHAT_ASK_LOCATION = 1;
  /** 发送位置 */
  public static final int BUS_CHAT_SEND_LOCATION = 2;
  /** 请求对方位置-被拒绝 */
  public static final int BUS_CHAT_REQ_LOCATION_FAIL = 3;
  /** 接收方收到文件命令 */
  public static final int BUS_CHAT_FILE_RECEIVE = 4;
  /** 添加成为好友 */
  public static final int BUS_CHAT_FRIEND_ADD = 29;
  /** 链接分享 */
  public static final int BUS_CHAT_SHARE = 30;
  /** 发送文件 */
  public static final int BUS_CHAT_FILE = 31;



  /** 未知 */
  public static final int BUS_NOTICE_FILE = 31;

  /** 未知 */
  public static final int SYSTEM_KEY = 100;
  /****** 公司已经设置的模式 *******/
  public static final int ATT_WORK_FLOW = 101;
  /**
   * Company keys run 1 to 3. The same small numbers reappear as SYSTEM_VALUE codes and comment
   * keys, so a number alone does not identify the field.
   */
  public static final int ATT_COMPANY_ID = 1;
  public static final int ATT_COMPANY_COMMENT = 2;
  public static final int ATT_COMPANY_NAME = 3;
  public static final int SYSTEM_VALUE_WORK_FLOW = 1;
  public static final int SYSTEM_VALUE_COMPANY_INVITE = 2;
  public static final int SYSTEM_VALUE_COMPANY_REGISTER_USER = 3;
  public static final int SYSTEM_VALUE_COMMENT = 4;

  /**
   * Notice and task subjects share key 10.
   */
  public static final int ATTR_NOTICE_SUBJECT = 10;
  public static final int ATTR_TASK_SUBJECT = 10;
  /**
   * Location keys are ordered longitude 11, address 12, latitude 13, not longitude then latitude.
   * The group and send-location keys below use the same numbers in the same roles.
   */
  public static final int ATTR_TASK_LOCATION_LON = 11;
  public static final int ATTR_TASK_LOCATION_ADDR = 12;
  public static final int ATTR_TASK_LOCATION_LAT = 13;

  /** 未知 */
  public static final int BUS_BPM_DEFAULT = 0;
  /** 审批 */
  public static final int BUS_BPM_APPROVAL = 1;
  /** 处理 */
  public static final int BUS_BPM_HANDLE = 2;
  /** 挂起 */
  public static final int BUS_BPM_UPDATE = 3;
  /** 退回 */
  public static final int BUS_BPM_RETURN = 4;
  /** 知会 */
  public static final int BUS_BPM_ADDCOMMENT = 5;
  /** 作废 */
  public static final int BUS_BPM_CANCEL = 6;
  /** 创建流程 */
  public static final int BUS_BPM_CREATE = 10;

  /** 相关人员附件 */
  public static final int BUS_BPM_FILE = 31;

  /**
   * Workflow keys run consecutively from 200 to 210. Keys 201 to 204 are also used by the service
   * customer keys further down.
   */
  public static final int ATTR_BPM_DETIAL = 200;
  public static final int ATTR_BPM_CURRENT_HANDLER = 201;
  public static final int ATTR_BPM_TASK_HANDLE_INFO = 202;
  public static final int ATTR_BPM_TITLE = 203;
  public static final int ATTR_BPM_STATE = 204;
  public static final int ATTR_BPM_ADDCOMMENT = 205;
  public static final int ATTR_BPM_SENDER_ID = 206;
  public static final int ATTR_BPM_DEFID = 207;
  public static final int ATTR_BPM_VERSION = 208;
  public static final int ATTR_BPM_HANDLE_DESCRIPTION = 209;
  public static final int ATTR_BPM_NEXT_DESCRIPTION = 210;


  /** 未知 */
  public static final int BUS_TASK_DEFAULT = 0;
  /** 请求邀请 */
  public static final int BUS_TASK_ASK_INVITE = 1;
  public static final int BUS_TASK_ASK_QUERACLOSE = 2;
  public static final int BUS_TASK_ASK_CLOSE = 3;
  public static final int BUS_TASK_LOCATION = 4;

  /** 任务相关人员附件 */
  public static final int BUS_TASK_FILE = 31;

  /** 任务-发送通知 */
  public static final int BUS_TASK_SEND_REPT = 9;
  /**
   * Value 10 also appears as BUS_BPM_CREATE and BUSI_TYPE_NEW_NOTICE, so it identifies this task
   * code only when the message is known to be a task message.
   */
  public static final int BUS_TASK_ASK_FIRSTMSG = 10;

  /**
   * 固定群组
   */
  public static final int ATTR_GROUP_LOCATION_LON = 11;
  public static final int ATTR_GROUP_LOCATION_ADDR = 12;
  public static final int ATTR_GROUP_LOCATION_LAT = 13;

  /**
   * Group file keys 255 to 259 match ATTR_FILE_* and ATTR_TASK_FILE_* one for one. Name, size,
   * MIME type, session id and snapshot therefore sit under the same keys for chat, task and group
   * files.
   */
  public static final int ATTR_GROUP_FILE_NAME = 255;
  public static final int ATTR_GROUP_FILE_SIZE = 256;
  public static final int ATTR_GROUP_FILE_MIME_TYPE = 257;
  public static final int ATTR_GROUP_FILE_SESSION_ID = 258;
  public static final int ATTR_GROUP_FILE_IMG_SNAPSHOT = 259;

  /** 创建群组 */
  public static final int BUSI_TYPE_NEW_NOTICE = 10;
  /** 未知 */
  public static final int BUSI_TYPE_DEFAULT = 0;
  /** 群组已读回报 */
  public static final int BUSI_TYPE_READ = 2;
  /** 群组已接收回报 */
  public static final int BUSI_TYPE_RECEIVED = 1;
  /** 群组重发 */
  public static final int BUSI_TYPE_RESEND_NOTICE = 3;
  /** 群组关闭 */
  public static final int BUSI_TYPE_CLOSE_NOTICE = 4;

  /**
   * 31 is the file code here, as it is in every category above that has one. 29 matches
   * BUS_CHAT_FRIEND_ADD.
   */
  public static final int BUS_GROUP_DEFAULT = 0;
  public static final int BUS_GROUP_LOCATION = 1;
  public static final int BUS_GROUP_NOTIFICATION = 29;
  public static final int BUS_GROUP_FILE = 31;

  /** 未知属性 */
  public static final int BUS_ATTR_CUSTOMER_DEFAULT = 0;
  /** 创建人员ID */
  public static final int ATTR_CREATOR = 11;
  /** 确认属性 */
  public static final int ATTR_CONFIRMED = 13;
  /** 结束属性 */
  public static final int ATTR_CLOSED = 14;
  /** 群组名称属性 */
  public static final int ATTR_GROUPNAME = 15;
  /**
   * Sender time uses key 12, which the location groups use for the address.
   */
  public static final int ATTR_SENDER_TIME = 12;

  public static final int LON_BUS_SEND_LOCATION = 11;
  public static final int LAT_BUS_SEND_LOCATION = 13;
  public static final int ADDR_BUS_SEND_LOCATION = 12;

  /**
   * Customer keys 201 to 204 reuse the numbers of ATTR_BPM_CURRENT_HANDLER through ATTR_BPM_STATE,
   * so they cannot share one attribute set with workflow keys.
   */
  public static final int BUS_GXSERVICE_ATTR_CUSTOMER_NAME = 201;
  public static final int BUS_GXSERVICE_ATTR_CUSTOMER_PHONE = 202;
  public static final int BUS_GXSERVICE_ATTR_CUSTOMER_COMPANY_NUM = 203;
  public static final int BUS_GXSERVICE_ATTR_CUSTOMER_COMPANY_NAME = 204;



  /**
   * 评论属性：评论类型
   */
  public static final int COMMENT_TYPE = 3;
  /**
   * 评论属性：评论节点id
   */
  public static final int COMMENT_REFID = 2;
  /**
   * 评论属性：评论内容
   */
  public static final int COMMENT_CONTEX = 1;
  /**
   * 评论属性：公司ID
   */
  public static final int COMMENT_OWNERID = 4;


  /**
   * Share keys 255 to 258 reuse the file key numbers with other value types. For example, 256
   * carries a String here but an int as ATTR_FILE_SIZE.
   */
  public static final int ATTR_SHARE_SUBJECT = 255;// 编码方式String
  public static final int ATTR_SHARE_COUTENT = 256;// 编码方式String
  public static final int ATTR_SHARE_IMG_SNAPSHOT = 257;// 编码方式byte[]
  public static final int ATTR_SHARE_HTTPURL = 258;// 编码方式String



  public static final int ATTR_FILE_NAME = 255; // 编码方式String
  public static final int ATTR_FILE_SIZE = 256; // 编码方式int
  /**
   * Record length takes 254, just below the 255 to 259 file block, and is stored as an int.
   */
  public static final int ATTR_FILE_RECORD_LEN = 254; // 编码方式int
  public static final int ATTR_FILE_MIME_TYPE = 257; // 编码方式String
  public static final int ATTR_FILE_SESSION_ID = 258; // 编码方式String
  public static final int ATTR_FILE_IMG_SNAPSHOT = 259; // 快照,编码方式byte[]

  /**
   * 任务
   */
  public static final int ATTR_TASK_FILE_NAME = 255; // 编码方式String
  public static final int ATTR_TASK_FILE_SIZE = 256; // 编码方式int
  public static final int ATTR_TASK_FILE_MIME_TYPE = 257; // 编码方式String
  public static final int ATTR_TASK_FILE_SESSION_ID = 258; // 编码方式String
  public static final int ATTR_TASK_FILE_IMG_SNAPSHOT = 259; // 快照,编码方式byte[]


}
