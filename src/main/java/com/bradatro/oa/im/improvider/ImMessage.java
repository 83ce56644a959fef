/*
 * Maps one row of the ImMessage table, reached through the content provider at CONTENT_URI, to an
 * object and back: cursor rows become objects by looking up columns by name, and objects become
 * ContentValues for inserts. The three-argument save inserts the row and, only when a positive row
 * id comes back, goes on to store the protocol message as a MessageBlob, create or update the
 * owner's RecentChat entry, and ask a TaskManager to save tasks for component ids starting with
 * "task.". Cursor helpers that read to the end also close the cursor. Message times go through
 * DateUtil as strings.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imtask.TaskManager;
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.protocol.packet.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 即时通讯消息，对应<code>ImMessage</code>表.
 */
@Entity(
		table = ImMessage.TABLE_NAME,
		uriIdentity = 14,
		fields = {"_id", ImMessage.MSGID, ImMessage.MSGOWN,ImMessage.MSGFROM, ImMessage.MSGCOMPONENTID, ImMessage.MSGTO, ImMessage.MSGSENDERID,
			ImMessage.MSGBODY, ImMessage.MSGTIME, ImMessage.MSGTYPE,ImMessage.MSGBUSINESSTYPE, ImMessage.MSGRECEIVE, ImMessage.MSGSENDSTATUS, ImMessage.USER_NAME})
public class ImMessage implements Serializable{

	/**表名*/
	public final static String TABLE_NAME = "ImMessage";
	/**访问地址*/
	public final static Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/ImMessage");
	
	/**消息ID*/
	public final static String MSGID = "msgId";
	/**组件ID*/
	public final static String MSGCOMPONENTID = "msgComponentId";
	/**消息类型*/
	public final static String MSGTYPE = "msgType";
	/**业务消息类型*/
	public final static String MSGBUSINESSTYPE = "msgBusinessType";
	/**消息发送方*/
	public final static String MSGFROM = "msgFrom";
	/**消息接收方*/
	public final static String MSGTO = "msgTo";
	/**消息所属的名称*/
	public final static String MSGOWN = "msgOwn";
	/**消息的发送者Id*/
	public final static String MSGSENDERID = "msgSenderId";
	/**消息内容*/
	public final static String MSGBODY = "msgBody";
	/**消息时间*/
	public final static String MSGTIME = "msgTime";
	/**消息是否是收到的*/
	public final static String MSGRECEIVE = "msgReceive";
	/**消息发送状态*/
	public final static String MSGSENDSTATUS = "msgSendStatus";
	/**所属用户*/
	public final static String USER_NAME = "userName";

	/**字段队列*/
	public static final String[] PROJECTION = new String[] { 
		"_id", MSGID, MSGOWN, MSGFROM, MSGCOMPONENTID, MSGTO,MSGSENDERID, MSGBODY, MSGTIME, MSGTYPE, MSGBUSINESSTYPE,MSGRECEIVE, MSGSENDSTATUS, USER_NAME};
		
	/**消息Id*/
	private String msgId;
	/**组件ID*/
	private String msgComponentId;
	/**消息类型*/
	private int msgType;
	/**业务消息类型*/
	private int msgBusinessType;
	/**消息所属者*/
	private String msgOwn;
	/**消息发送方*/
	private String msgFrom;
	/**消息接收方*/
	private String msgTo;
	/**消息发送者Id*/
	private String msgSenderId;
	/**消息内容*/
	private String msgBody;
	/**消息时间*/
	private java.util.Date msgTime;
	/**消息是否是收到的*/
	private boolean msgReceive;
	/**发送消息状态*/
	private String msgSendStatus;

	public ImMessage() {
		super();
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public String getMsgComponentId() {
		return msgComponentId;
	}

	public void setMsgComponentId(String msgComponentId) {
		this.msgComponentId = msgComponentId;
	}
	
	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public int getMsgBusinessType() {
		return msgBusinessType;
	}

	public void setMsgBusinessType(int msgBusinessType) {
		this.msgBusinessType = msgBusinessType;
	}

	public String getMsgOwn() {
		return msgOwn;
	}

	public void setMsgOwn(String msgOwn) {
		this.msgOwn = msgOwn;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}

	public String getMsgTo() {
		return msgTo;
	}

	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}

	public String getMsgSenderId() {
		return msgSenderId;
	}

	public void setMsgSenderId(String msgSenderId) {
		this.msgSenderId = msgSenderId;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isMsgReceive() {
		return msgReceive;
	}

	public void setMsgReceive(boolean msgReceive) {
		this.msgReceive = msgReceive;
	}

	public String getMsgSendStatus() {
		return msgSendStatus;
	}

	public void setMsgSendStatus(String msgSendStatus) {
		this.msgSendStatus = msgSendStatus;
	}

	/**
	 * 根据条件查询消息集合
	 * @param context
	 * @param conditionStr
	 * @param sortOrder
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ImMessage> getMessageList(Context context,String conditionStr,String sortOrder) throws Exception{
		// The condition is passed as a raw selection with no selection arguments, so any values
		// must already be written into conditionStr; getList consumes and closes the cursor.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, conditionStr, null, sortOrder);
		return getList(cursor);
	}
	
	/**
	 * 根据ID获取即时消息
	 * @param context
	 * @param msgId
	 * @return
	 */
	public static ImMessage getItemMsgFMsgId(Context context, String msgId){
		
		// Starts as an empty instance, so when the query returns null or no row matches, the
		// caller gets an object with every field unset rather than null.
		ImMessage imMessage = new ImMessage();
		String conditionStr = ImMessage.MSGID + " = ?";
		// String.valueOf on a null msgId gives the text "null", so the query then looks for that
		// literal value instead of failing.
		String[] selectionArgs = new String[] { String.valueOf(msgId) };
		// A null projection asks for all columns; only the first matching row is read, even if
		// several rows share the id.
		Cursor cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, null, conditionStr, selectionArgs, null);
		if(cursor != null){
			if(cursor.moveToNext()){
				imMessage = ImMessage.getImMessage(cursor);
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return imMessage;
	}
	
	// Reads every row from the cursor's current position to the end, so a cursor already moved
	// forward yields fewer messages; a null cursor gives an empty list, and the cursor is closed
	// once read.
	public static ArrayList<ImMessage> getList(Cursor cursor)throws Exception{
		ArrayList<ImMessage> messageList = new ArrayList<ImMessage>();
		if(cursor != null){
			while(cursor.moveToNext()){
				ImMessage cursorMessage = ImMessage.getImMessage(cursor);
				messageList.add(cursorMessage);
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return messageList;
	}
	
	// Fills an existing object from the cursor's current row, using the same column mapping as
	// getImMessage; the caller must position the cursor first.
	public static  void refreshMessage(Cursor cursor,ImMessage imMessage)
	{
		 imMessage.setMsgId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGID)));
		 imMessage.setMsgComponentId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGCOMPONENTID)));
		 imMessage.setMsgType(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGTYPE)));
		 imMessage.setMsgBusinessType(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGBUSINESSTYPE)));
		 imMessage.setMsgOwn(cursor.getString(cursor.getColumnIndex(ImMessage.MSGOWN)));
		 imMessage.setMsgBody(cursor.getString(cursor.getColumnIndex(ImMessage.MSGBODY)));
		 imMessage.setMsgFrom(cursor.getString(cursor.getColumnIndex(ImMessage.MSGFROM)));
		 imMessage.setMsgTo(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTO)));
		 imMessage.setMsgSenderId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGSENDERID)));
		 // When the stored time is null or empty, msgTime is left as it was, so a reused object
		 // keeps its earlier time instead of being cleared.
		 if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTIME)))){
			 imMessage.setMsgTime(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTIME))));
		 }
		 // The flag is stored as an integer, and any positive value means received: 1 gives true,
		 // 0 gives false.
		 imMessage.setMsgReceive(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGRECEIVE))>0);
		 imMessage.setMsgSendStatus(cursor.getString(cursor.getColumnIndex(ImMessage.MSGSENDSTATUS)));
	}
	
	/**
	 * 获取即时消息
	 * @param cursor
	 * @return
	 */
	public static ImMessage getImMessage(Cursor cursor){
		// Builds a new message from the current row; the cursor must carry these columns
		// (PROJECTION or a null projection), since each value is found by name through
		// getColumnIndex.
		ImMessage imMessage = new ImMessage();
		 imMessage.setMsgId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGID)));
		 imMessage.setMsgComponentId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGCOMPONENTID)));
		 imMessage.setMsgType(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGTYPE)));
		 imMessage.setMsgBusinessType(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGBUSINESSTYPE)));
		 imMessage.setMsgOwn(cursor.getString(cursor.getColumnIndex(ImMessage.MSGOWN)));
		 imMessage.setMsgBody(cursor.getString(cursor.getColumnIndex(ImMessage.MSGBODY)));
		 imMessage.setMsgFrom(cursor.getString(cursor.getColumnIndex(ImMessage.MSGFROM)));
		 imMessage.setMsgTo(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTO)));
		 imMessage.setMsgSenderId(cursor.getString(cursor.getColumnIndex(ImMessage.MSGSENDERID)));
		 // An empty or null time column leaves msgTime null on the new object.
		 if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTIME)))){
			 imMessage.setMsgTime(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex(ImMessage.MSGTIME))));
		 }
		 imMessage.setMsgReceive(cursor.getInt(cursor.getColumnIndex(ImMessage.MSGRECEIVE))>0);
		 imMessage.setMsgSendStatus(cursor.getString(cursor.getColumnIndex(ImMessage.MSGSENDSTATUS)));
		 
		 return imMessage;
	}
	
	/**
	 * 保存消息
	 * @param mContext
	 * @param imMessage
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public Uri save(final Context mContext, ImMessage imMessage, Message msg) throws Exception {
		// Without a context nothing is written and null is returned, so the blob, chat and task
		// steps are all skipped.
		if (mContext == null) {
			return null;
		}
		Uri insertUri =null;
		// The row is built from this instance's fields, while the blob, recent chat and task steps
		// read the imMessage argument, so both must describe the same message for the stored
		// pieces to match.
		ContentValues values = toContentValues();
		insertUri = mContext.getContentResolver().insert(CONTENT_URI, values);
		// A null URI or a row id of zero or less means no row was stored; the follow-up steps are
		// then skipped and that URI is returned as is.
		if (insertUri == null || ContentUris.parseId(insertUri) <= 0) {
			return insertUri;
		}
		MessageBlob mMessageBlob = new MessageBlob();
		mMessageBlob.setMsgId(imMessage.getMsgId());
		mMessageBlob.setMsgBlob(msg);
		mMessageBlob.setMsgVersion(1);
		// The blob is stored before the recent-chat update and the task step; an exception from
		// any of these propagates out of save after the message row has already been inserted.
		mMessageBlob.save(mContext);
		
		updateRecentChat(mContext, imMessage);
		
		saveTask(mContext, imMessage);
		
		return insertUri;
	}
	
	/**
	 * 保存消息表
	 * @param context
	 */
	public void save(Context context){
		// Inserts only the message row: unlike the three-argument save it writes no blob, no
		// recent chat and no task, and returns nothing.
		ContentValues values = toContentValues();
		context.getContentResolver().insert(CONTENT_URI, values);
	}
	
	/**
	 * 保存任务（组件ID以task.开头的消息）
	 * @param mContext
	 * @param imMessage
	 */
	private void saveTask(Context mContext,  ImMessage imMessage ) throws Exception {
		// A null message, or an empty owner or component id, means there is no task to save.
		if (imMessage == null || TextUtils.isEmpty(imMessage.getMsgOwn())||TextUtils.isEmpty(imMessage.getMsgComponentId()))
			return;
		// The prefix test is case-sensitive: "task.approve" triggers a task save, "Task.approve"
		// does not.
		if (imMessage.getMsgComponentId().startsWith("task.")) {
			TaskManager mTaskManager = ServiceUtils.createTaskManager(mContext);
			// The owner string is parsed as a long, for example "1024" becomes 1024L; a
			// non-numeric owner throws NumberFormatException out through save.
			mTaskManager.saveTask2Db(mContext, Long.parseLong(imMessage.getMsgOwn()));
		}
	}
	
	// Collects this instance's fields into column values; the time column is left out when msgTime
	// is null, and the userName column is never set here.
	private ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(ImMessage.MSGID, msgId);
		values.put(ImMessage.MSGCOMPONENTID, msgComponentId);
		values.put(ImMessage.MSGTYPE, msgType);
		values.put(ImMessage.MSGBUSINESSTYPE, msgBusinessType);
		values.put(ImMessage.MSGOWN, msgOwn);
		values.put(ImMessage.MSGBODY, msgBody);
		values.put(ImMessage.MSGFROM, msgFrom);
		values.put(ImMessage.MSGTO, msgTo);
		values.put(ImMessage.MSGSENDERID, msgSenderId);
		if (msgTime != null) {
			values.put(ImMessage.MSGTIME, DateUtil.dateToString(msgTime));
		}
		values.put(ImMessage.MSGRECEIVE, msgReceive);
		values.put(ImMessage.MSGSENDSTATUS, msgSendStatus);
		return values;
	}
	
	/**
	 * 更新最近会话列表 <br>
	 * 
	 * @param mContext
	 * @throws Exception
	 */
	public void updateRecentChat(Context mContext, ImMessage imMessage) throws Exception {
		// 判断会话是否已存在
		boolean result = chatExsit(mContext, imMessage.getMsgOwn());
		
		// The chat entry carries the message's id, owner, time and component id, so the owner's
		// conversation row points at this latest message.
		RecentChat chat = new RecentChat();
		chat.setMsgId(imMessage.getMsgId());
		chat.setMsgOwn(imMessage.getMsgOwn());
		chat.setLastTime(imMessage.getMsgTime());
		chat.setComponentId(imMessage.getMsgComponentId());
		if (result) {
			// For an existing conversation the stored unread count is raised by one only for
			// received messages, e.g. 3 becomes 4; for a sent message no unread count is set on
			// the chat object before the update.
			int unReadCount = RecentChat.getUnReadMsgCount(mContext,imMessage.getMsgOwn());
			// 判断是自己发送的还是收到的
			if (imMessage.isMsgReceive()) {
				chat.setMsgUnReadCount(unReadCount + 1);
			}
			
			// 更新最后一条消息
			chat.upDateLastMsg(mContext);
		} else {
			// 为0或者1
			if (imMessage.isMsgReceive()) {
				// A new conversation starts with one unread message when this message was
				// received, and none when it was sent by the user.
				chat.setMsgUnReadCount(1);
			} else {
				chat.setMsgUnReadCount(0);
			}
			
			chat.save(mContext);
		}
	}
	
	/**
	 * 判断与指定人对话是否已经存在 <br>
	 * 
	 * @param mContext
	 * @param from
	 * @return
	 * @throws Exception
	 */
	private boolean chatExsit(Context mContext, String from) throws Exception {
		// Looks for a RecentChat row whose msgOwn matches; a null owner becomes the text "null"
		// through String.valueOf.
		String where = ImMessage.MSGOWN + " = ?";
		String[] selectionArgs = new String[] { String.valueOf(from) };
		Cursor c = mContext.getContentResolver().query(RecentChat.CONTENT_URI, null, where, selectionArgs,
				null);
		if (c == null) {
			return false;
		} else {
			// Any row at all means the conversation exists; a null cursor counts as not existing.
			boolean result = c.moveToNext();
			if (c != null && !c.isClosed()) {
				c.close();
			}
			return result;
		}
		
	}
	
	
	@Override
	public String toString() {
		return "ImMessage{" +
				", msgId='" + msgId + '\'' +
				", msgComponentId='" + msgComponentId + '\'' +
				", msgType=" + msgType +
				", msgBusinessType=" + msgBusinessType +
				", msgOwn='" + msgOwn + '\'' +
				", msgFrom='" + msgFrom + '\'' +
				", msgTo='" + msgTo + '\'' +
				", msgSenderId='" + msgSenderId + '\'' +
				", msgBody='" + msgBody + '\'' +
				", msgTime=" + msgTime +
				", msgReceive=" + msgReceive +
				", msgSendStatus='" + msgSendStatus + '\'' +
				'}';
	}


}
