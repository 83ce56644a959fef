/*
 * Reads and writes chat messages through the content provider. ImMessage rows hold the displayed
 * message, keyed by msgId and grouped by the msgOwn/msgComponentId pair. MessageBlob rows keep the
 * serialized protocol Message under the same msgId. saveMessage writes both rows and then
 * refreshes the recent-chat list, while getRawMessage and saveRawMessage read and rewrite the
 * blob, which updateVoiceMessageLength uses to patch a voice message in place. The status setters
 * change msgSendStatus only from the states named in their WHERE clauses, and hisPhoto joins
 * message rows with PendTransferFile records to list images.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.SoundMeter;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 消息服务
 */
public class MessageService {

	/**
	 * Kept for the life of the shared instance; every provider call in this class goes through its
	 * ContentResolver.
	 */
	private Context context;
	private static MessageService MESSAGESERVICE=null;
	
	private MessageService(Context context) {
		super();
		this.context = context;
	}
	
	
	/**
	 * Lazily creates the shared instance; the Context given on the first call is kept, and the
	 * argument of every later call is ignored.
	 */
	public static MessageService newMessageService(Context context){
		if(MESSAGESERVICE==null){
			MESSAGESERVICE=new MessageService(context);
		}
		
		return MESSAGESERVICE;
	}
	
	/**
	 * 获得msgOwn和msgComponentId之间的第一条消息
	 */
	public ImMessage getFirstMessage(String msgOwn,String msgCmpId){
		return getMessage(msgOwn,msgCmpId," _id ASC LIMIT 1 ");
	}
	/**
	 * 获得msgOwn和msgComponentId之间的最后一条消息
	 */
	public ImMessage getLastMessage(String msgOwn,String msgCmpId){
		return getMessage(msgOwn,msgCmpId," _id DESC LIMIT 1 ");
	}
	/**
	 * 按给定排序获得msgOwn和msgComponentId之间的一条消息
	 */
	public ImMessage getMessage(String msgOwn,String msgCmpId,String endStr){
		// endStr is passed as the sort-order argument, so it can carry a LIMIT clause as
		// getFirstMessage and getLastMessage do; null is returned when the pair has no rows.
		String where="msgOwn= ? and msgComponentId = ?";
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, null,
				where, new String[]{msgOwn, msgCmpId}, endStr);
			if(!cursor.moveToNext()){
				return null;
			}
			return cursor2Message(cursor);
		}finally{
			CursorUtil.close(cursor);
		}
	}
	  
	/**
	 * 获得聊天记录条数
	 */
	public int getMessageCount(String msgOwn,String msgCmpId){
		Cursor cursor = null;
		try{
			String where="msgOwn= ? and msgComponentId = ?";
			// Only _ID is projected because just the row count is used; a null cursor or any
			// exception gives 0.
			cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, new String[]{BaseColumns._ID}, where, new String[]{msgOwn, msgCmpId}, null);
			if(cursor==null){
				return 0;
			}else{
				return cursor.getCount();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null&&!cursor.isClosed())cursor.close();
		}
		return 0;
	}
	
	/**
	 * 更新原始消息内容
	 */
	public void saveRawMessage(Message message){
		String where="msgId = ?";
		ContentValues values = new ContentValues();
		try {
			values.put("msgBlob", message.toByteArray());
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		// update only changes existing rows whose msgId matches, so the blob row must already have
		// been created by saveMessage; no row is inserted here.
		context.getContentResolver().update(MessageBlob.CONTENT_URI, values, where, new String[]{message.getId().toString()});
	}
	
	/**
	 * get RawMessage
	 */
	public Message getRawMessage(String msgId){
		Cursor cursor = null;
		try{
			String where="msgId = ?";
			cursor = context.getContentResolver().query(MessageBlob.CONTENT_URI, null, where, new String[]{msgId}, null);
			// Returns null when no blob row exists for msgId or when the stored bytes fail to
			// parse as a protocol Message.
			if(cursor!=null&&cursor.moveToNext()){
				byte[] msgByte=cursor.getBlob(cursor.getColumnIndex("msgBlob"));
				return Message.fromBytes(msgByte);
			}
		}catch(ProtocolException e){
			e.printStackTrace();
		}finally{
			CursorUtil.close(cursor);
		}
		return null;
	}
	
	/**
	 * 存储聊天记录
	 */
	public void saveMessage(ImMessage message,Message rawMessage){
		// The ImMessage row is stored first, then the blob row, and only after both does the
		// recent-chat list get updated from this message.
		message.save(context);	
		
		MessageBlob messageBlob=new MessageBlob();
		messageBlob.setMsgId(message.getMsgId());
		messageBlob.setMsgBlob(rawMessage);
		messageBlob.setMsgVersion(3);
		messageBlob.save(context);
		//更新最近会话列表
		RecentChatService.newRecentChatService(context).updateRecentChatMessage(message);
	}
	
	/**
	 * 根据msgId获取消息记录
	 */
	public ImMessage getMessage(String msgId){
		Cursor cursor = null;
		try{
			// The condition is built by CursorUtil.getWhere instead of bound selection arguments;
			// null is returned when no row matches.
			String where=CursorUtil.getWhere("msgId", msgId);
			cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, null,
					where, null, null);
			if(!cursor.moveToNext()){
				return null;
			}
			return cursor2Message(cursor);
		}finally{
			CursorUtil.close(cursor);
		}
	}
	
	private ImMessage cursor2Message(Cursor cursor){
		return ImMessage.getImMessage(cursor);
	}
	
	/**
	 * 获得消息
	 */
	public List<ImMessage> getMessages(String msgOwn,String msgCmpId,int start,int limit){
		// The trailing LIMIT is completed by the five-argument overload, e.g. start 20 and limit
		// 10 give " _id ASC LIMIT  20, 10", which skips the first 20 rows of the conversation and
		// returns the next 10.
		return getMessages(msgOwn,msgCmpId,start,limit," _id ASC LIMIT  ");
	}
	/**
	 * where is a complete selection with no arguments and whereStr is the sort order, which may
	 * end in a LIMIT; any exception yields an empty immutable list.
	 */
	public  List<ImMessage> getMessages(String where,String whereStr){
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, null,
					where, null, whereStr);
			List<ImMessage> list = new ArrayList<ImMessage>();
			while(cursor.moveToNext()){
				list.add(cursor2Message(cursor));
			}
			return list;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			CursorUtil.close(cursor);
		}
		return Collections.emptyList();
	}
	public List<ImMessage> getMessages(String msgOwn,String msgCmpId,int start,int limit,String wheresql){
		// start and limit are appended as "offset, count", so the caller's wheresql must end with
		// the LIMIT keyword followed by a space.
		wheresql=wheresql+String.valueOf(start)+", "+limit;
		Cursor cursor = null;
		try{
			String where="msgOwn= ? and msgComponentId = ?";
			cursor = context.getContentResolver().query(ImMessage.CONTENT_URI, null,
					where, new String[]{msgOwn, msgCmpId}, wheresql);
			List<ImMessage> list = new ArrayList<ImMessage>();
			while(cursor.moveToNext()){
				list.add(cursor2Message(cursor));
			}
			return list;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			CursorUtil.close(cursor);
		}
		return Collections.emptyList();   
	}
	
	/**
	 * 删除聊天记录
	 */
	public void removeMessage(String msgCmpId) throws Exception {
		// The argument is matched against the msgId column; the MessageBlob row for that id is not
		// deleted here.
		String where=CursorUtil.getWhere("msgId", msgCmpId);
		context.getContentResolver().delete(ImMessage.CONTENT_URI, where, null);
	}
	
	
	/**
	 * Lists image files from msgOwn's messages whose msgBusinessType is 31. For each row, the
	 * PendTransferFile is looked up by msgId and kept only if its file path is non-empty, the file
	 * exists on disk and its MIME type starts with image/.
	 */
	public ArrayList<PendTransferFile> hisPhoto(String msgOwn)throws Exception{
		ArrayList<PendTransferFile> fileList=new ArrayList<PendTransferFile>();
		String where = CursorUtil.getWhere("msgOwn", msgOwn)+" and "+CursorUtil.getWhere("msgBusinessType", String.valueOf(31));
		// Only the 100 newest matching rows are scanned, so fewer than 20 images can come back
		// even when older ones exist.
		String whereStr = " _id DESC LIMIT  0 , 100 ";
		Cursor cursor=context.getContentResolver().query(ImMessage.CONTENT_URI, null, where, null, whereStr);
		if(cursor!=null){
			while(cursor.moveToNext()){
				String msgId=cursor.getString(cursor.getColumnIndex("msgId"));
				PendTransferFile pendTransferFile=FileTransferService.newFileTransferService(context).getPendTransferFile(msgId);
				if(pendTransferFile!=null&&!TextUtils.isEmpty(pendTransferFile.getFilePath())&&new File(pendTransferFile.getFilePath()).exists()&&pendTransferFile!=null&&pendTransferFile.getMimeType()!=null&&pendTransferFile.getMimeType().startsWith("image/")){
					// Outgoing images are always kept; incoming ones are kept only once their
					// transfer status is SendSuccess_c2s or SendSuccess_c2c.
					if(pendTransferFile.getWay()==FileTransferInfo.FileTransferWay.Outgoing){
						fileList.add(pendTransferFile);
					}else if(pendTransferFile.getWay()==FileTransferInfo.FileTransferWay.Incoming&&(pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())||pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2c.toString()))){
						fileList.add(pendTransferFile);
					}
					// Scanning stops as soon as 20 files have been collected.
					if(fileList.size()>=20){
						break;
					}
				}
			}
		}
		CursorUtil.close(cursor);
		// The list was filled newest first; reversing it returns up to 20 images in oldest-first
		// order.
		Collections.reverse(fileList);
		return fileList;
	}
	
	
	/**
	 * 标记消息发送成功
	 */
	public boolean setMessageSendSuccess(String msgId){
		ContentValues values = new ContentValues();
		values.put("msgSendStatus", MessageSendStatusEnum.SendSuccess_c2s.toString());
		// Only rows still in Sending match, so a second call, or a call after a failure or cancel,
		// changes nothing and returns false.
		int i=context.getContentResolver().update(ImMessage.CONTENT_URI, values, CursorUtil.getWhere("msgId", msgId)+" AND "+CursorUtil.getWhere("msgSendStatus", MessageSendStatusEnum.Sending.toString()), null);
		return i>0; 
	}
	
	/**
	 * 标记消息发送失败
	 */
	public boolean setMessageSendFailed(String msgId){
		ContentValues contentValues=new ContentValues();
		contentValues.put("msgSendStatus", MessageSendStatusEnum.SendFail.toString());
		// Uses the same Sending-only guard as setMessageSendSuccess; returns true only when a row
		// actually moved to SendFail.
		int i=context.getContentResolver().update(ImMessage.CONTENT_URI, contentValues, CursorUtil.getWhere("msgId", msgId)+" AND "+CursorUtil.getWhere("msgSendStatus", MessageSendStatusEnum.Sending.toString()), null);
		return i>0;
	}
	
	/**
	 * Marks a message as cancel, again only from Sending, and returns whether any row changed.
	 */
	public boolean setMessageSendCancel(String msgId){
		ContentValues contentValues=new ContentValues();
		contentValues.put("msgSendStatus", MessageSendStatusEnum.cancel.toString());
		int i=context.getContentResolver().update(ImMessage.CONTENT_URI, contentValues, CursorUtil.getWhere("msgId", msgId)+" AND "+CursorUtil.getWhere("msgSendStatus", MessageSendStatusEnum.Sending.toString()), null);
		return i>0;
	}
	
	/**
	 * 标记消息已收到
	 */
	public boolean setMessageClientReceived(String msgId){
		ContentValues values = new ContentValues();
		values.put("msgSendStatus", MessageSendStatusEnum.SendSuccess_c2c.toString());
		// Accepts rows in Sending or SendSuccess_c2s, so it succeeds whether or not
		// setMessageSendSuccess ran first; a row already in SendSuccess_c2c is left alone and
		// false is returned.
		int i=context.getContentResolver().update(ImMessage.CONTENT_URI, values, CursorUtil.getWhere("msgId", msgId)+" AND ("+CursorUtil.getWhere("msgSendStatus", MessageSendStatusEnum.Sending.toString())+" OR "+CursorUtil.getWhere("msgSendStatus", MessageSendStatusEnum.SendSuccess_c2s.toString())+")", null);
		return i>0; 
	}
	
	


	/**
	 * 重新测量录制的语音消息的语音时长
	 * @param msgId
	 * @param voiceFile
	 */
	public void updateVoiceMessageLength(String msgId,File voiceFile){
		Message rawMessage=getRawMessage(msgId);
		if(rawMessage!=null){
			// Only messages whose attribute 257 equals audio/exsyschat are re-measured; others are
			// left untouched.
			String subType=rawMessage.getStringAttribute(257);
			if(!TextUtils.isEmpty(subType)&&subType.equals("audio/exsyschat")){//录制的语音消息
				try {
					// The measured duration is cast to int and written to attribute 254 only when
					// positive; the whole message is then re-serialized into its blob row.
					int seconds=(int)SoundMeter.getAmrDuration(voiceFile);
					if(seconds>0){
						rawMessage.setIntAttribute(254, seconds);
						this.saveRawMessage(rawMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 接收语音消息
	 * @param message
	 * @param filePath
	 */
	public void receiveVoice(Message message,File filePath){
		 try {
			// An empty PeerId is used as the sender, and its id and component id are what get
			// written to the transfer row below.
			PeerId from=new PeerId("", "");
             UUID fileId = UUID.fromString(message.getStringAttribute(258));
             String fileName = message.getStringAttribute(255);
             long  fileSize  = message.getLongAttribute(256);
             String mimType  = message.getStringAttribute(257);
             // A fresh random UUID is passed for the receive request, and the returned session id
             // is stored so the PendTransferFile row for this message can be matched to the
             // running transfer.
             UUID sessionId  = ServiceUtils.receiveFileMessage(context,UUID.randomUUID(), from, fileId, fileName, fileSize,mimType,filePath);
             
             ContentValues contentValues=new ContentValues();
             contentValues.put("sessionId", sessionId.toString());
             contentValues.put("target", from.getId());
             contentValues.put("targetComponentId", from.getComponentId());
             // The transfer row is set to Sending. Any exception is printed and the row is left as
             // it was; this includes UUID.fromString rejecting a malformed attribute 258.
             contentValues.put("transferStatuse", MessageSendStatusEnum.Sending.toString());
             context.getContentResolver().update(PendTransferFile.CONTENT_URI, contentValues, CursorUtil.getWhere("msgId", message.getId().toString()), null);
		 } catch (Exception e) {
			e.printStackTrace();
		 }
	}
}
