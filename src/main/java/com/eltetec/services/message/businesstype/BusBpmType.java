/*
 * Integer codes for workflow messages. The constants fall into two groups: attribute keys 200 to
 * 210 name extension fields such as title, state, current handler and task info, and business type
 * values 1 to 6 and 10 select approval, handling, update, return, comment, cancel and form
 * creation.
 */
package com.eltetec.services.message.businesstype;

/**
 * Fields in an interface are implicitly public static final, so callers read these codes directly.
 * The attribute keys and the type values share no number, so the two groups cannot be confused.
 */
public interface BusBpmType
{
	/*
	当前业务类型的描述，例如：author:95001,editor:95000，编辑：null，状态描述等。（紧紧用于显示需要）
	 */
    final static int ATTR_BPM_DETIAL = 200;	
    /*
	当前处理人的GID，逻辑业务标识 （所有者：0-n，审批人A：10-n，审批人B：20-n，审批人C：30-n）可遍历取值
    */
    final static int ATTR_BPM_CURRENT_HANDLER = 201;
    /*
        处理任务信息
        格式：    'Count=N'+0x0A+'ID0000;USERID0000'+0x0A+'IDNNNN;USERIDNNNN'+0x0A+'Service1=Ver1'+0x0A+'Serverice2=Ver2'+0x0A
    */
    final static int ATTR_BPM_TASK_HANDLE_INFO = 202;
	/**
	   业务标题
	*/
    final static int ATTR_BPM_TITLE  = 203;
    /**
                        表示当前流程、表单的状态值
    */
    final static int ATTR_BPM_STATE = 204;

    /**
                        评论信息
    */
    final static int ATTR_BPM_ADDCOMMENT = 205;	

    /**
     * 发送人
     */
    final static int ATTR_BPM_SENDER_ID = 206;
    
    /**
     * Keys 207 and 208 fill the gap between the sender key and the handle-description key, so
     * attribute keys run 200 to 210 with no gaps.
     */
    final static int ATTR_BPM_DEFID = 207;
    
    final static int ATTR_BPM_VERSION = 208;
    

    /**
     * 处理描述
     */
    final static int ATTR_BPM_HANDLE_DESCRIPTION = 209;
    /**
     * 下一步描述
     */
    final static int ATTR_BPM_NEXT_DESCRIPTION = 210;
    /**
     * 消息类型
     */
    final static int BUS_BPM_APPROVAL = 1;

    /**
     * 表示处理一条消息，有可能是发起或回复
     */
    final static int BUS_BPM_HANDLE = 2;

    /**
     * 表示更新一条消息，针对于流程消息
     */
    final static int BUS_BPM_UPDATE = 3;
    
	/**
	 * 表示退回一条消息，针对于流程消息
	 */
    final static int BUS_BPM_RETURN = 4;    
    
    /**
     * 表示只是增加一条评论信息，针对于所有的消息
     */
    final static int BUS_BPM_ADDCOMMENT = 5;

    /**
     * 表示取消一个流程或表单
     */
    final static int BUS_BPM_CANCEL = 6;

    /**
     * 表示创建一个表单,针对于没有消息接受人，流程流转的表单

     */
    final static int BUS_BPM_CREATE = 10;
}
