package com.eltetec.services.message.businesstype;

/**
 * 
 * @ClassName: BusDefaultType
 * @Description: 业务类型公用扩展字段
 * 
 * 
 */
public interface BusDefaultType {

	/** busi_type默认 */
	final static int BUS_CHAT_DEFAULT = 0;
	/** 公用聊天操作：文件 */
	final static int BUS_CHAT_FILE = 31;
	/** 公用聊天操作：语音标记为已读 */
	final static int RECORD_REED_MARK = 253;
	/** 公用聊天操作：附件的fileIds列表,json格式,["192475654364"] */
	final static int ATTR_FILE_ID = 258;
	/** 公用聊天操作：附件的文件名称 */
	final static int ATTR_FILE_NAME = 255;
	/** 公用聊天操作：附件的文件 的大小 */
	final static int ATTR_FILE_SIZE = 256;
	/** 公用聊天操作：附件的文件类型 */
	final static int ATTR_FILE_MIME_TYPE = 257;
	/** 公用聊天操作：语音时长 */
	final static int ATTR_FILE_RECORD_LEN = 254;
	/** 公用聊天操作：附件的第一张图片快照,base64编码 */
	final static int ATTR_FILE_IMG_SNAPSHOT = 259;
}
