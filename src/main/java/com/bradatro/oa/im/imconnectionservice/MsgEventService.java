/*
 * Carries connection and file-transfer callbacks onto the main thread. Each fire method wraps its
 * arguments in an android.os.Message for a Handler bound to the main Looper. handleMessage then
 * calls every EventMsgHandler or FileTransferHandler registered in the ConnectionService's lists,
 * locking each list while it iterates. Registration through any instance reaches those same lists.
 * When the service is null, registration, cancellation and dispatch all do nothing.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imutil.NotificationUtil;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.util.UUID;

public class MsgEventService {

	/**
	 * Codes that route each posted event to its branch in handleMessage; they must stay distinct
	 * from one another.
	 */
	private static final int ID_CLIENT_RECEIPT_ARRIVED = 61004;
	private static final int ID_SERVER_RECEIPT_ARRIVED = 61005;
	private static final int ID_MESSAGE_ARRIVED = 61006;
	private static final int ID_DELIVER_FAILED = 61007;
	private static final int ID_FILE_TRANSFER_PROCESSED = 61008;
	private static final int ID_FILE_TRANSFER_ERROR = 61009;
	private static final int ID_FILE_TRANSFER_COMPLETED = 610010;
	private static final int ID_FILE_TRANSFER_CANCELED = 610011;   //取消
	
	/**
	 * Taken from OaApplication at construction and may be null, which makes every method of this
	 * instance a no-op or false.
	 */
	private ConnectionService connectionService=null;
	private static MsgEventService MSGEVENTSERVICE=null;
	
	public MsgEventService(Context context) {
		super();
		OaApplication oaApplication = (OaApplication)context.getApplicationContext();
		connectionService= oaApplication.getService();
	}
	
	/**
	 * Reuses the shared instance only while it holds a ConnectionService, so a call made once the
	 * service exists replaces an instance built while it was null.
	 */
	public static MsgEventService newInstance(Context context){
		if(MSGEVENTSERVICE==null||MSGEVENTSERVICE.getConnectionService()==null){
			MSGEVENTSERVICE=new MsgEventService(context);
		}
		return MSGEVENTSERVICE;
	}
	
	
	public ConnectionService getConnectionService(){
		return this.connectionService;
	}
	
	/**
	 * 添加监听事件
	 * @param handler
	 */
	public void addMessageEventHandler(EventMsgHandler handler){
		// The contains check keeps a handler from being registered twice, which would make it
		// receive every event twice.
		if(connectionService!=null && !connectionService.eMessagehList.contains(handler)){
			connectionService.eMessagehList.add(handler);
		}
	}
	

	/**
	 * 移除监听事件
	 * @param messageHandler
	 */
	public void removeMessageEventHandler(EventMsgHandler messageHandler){
		if(connectionService!=null && connectionService.eMessagehList.contains(messageHandler)){
			connectionService.eMessagehList.remove(messageHandler);
		}
	}

	/**
	 * 添加文件传送监听
	 * @param fileTransferListener
	 */
	public void addFileTransferListener(FileTransferHandler fileTransferListener){
		// Same duplicate guard as for message handlers, applied to the file-transfer listener
		// list.
		if(connectionService!=null && !connectionService.fileTransferListenerList.contains(fileTransferListener)){
			connectionService.fileTransferListenerList.add(fileTransferListener);
		}
	}
	
	/**
	 * 移除传送中的监听
	 * @param fileTransferListener
	 */
	public void removeFileTransferListener(FileTransferHandler fileTransferListener){
		if(connectionService!=null && connectionService.fileTransferListenerList.contains(fileTransferListener)){
			connectionService.fileTransferListenerList.remove(fileTransferListener);
		}
	}

	/**
	 * 取消输出文件传输
	 * @param sessionId
	 * @return
	 */
	public boolean cancelOutgoingFileTransfer(UUID sessionId){
		// Returns false when there is no ConnectionService; otherwise returns the outgoing pool's
		// own result for this session.
		return connectionService!=null && connectionService.outgoingFileTransferPool.cancelFileTransfer(sessionId);
	}
	
	/**
	 * 取消输入文件传输
	 * @param sessionId
	 * @return
	 */
	public boolean cancelIncomingFileTransfer(UUID sessionId){
		return connectionService!=null && connectionService.incomingFileTransferPool.cancelFileTransfer(sessionId);
	}
	
 
	/**
	 * Runs on the main thread whichever thread called a fire method; events that arrive while
	 * connectionService is null are dropped.
	 */
	private Handler connectionEventHandler=new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			if(connectionService!=null){
				switch(msg.what){
				case ID_CLIENT_RECEIPT_ARRIVED:
					synchronized (connectionService.eMessagehList) {
						for(EventMsgHandler message:connectionService.eMessagehList){  
							message.onClientReceiptMessage((MessageReceipt)msg.obj);
						}
					}
					break;
				case ID_SERVER_RECEIPT_ARRIVED:
					synchronized (connectionService.eMessagehList) {
						for(EventMsgHandler message:connectionService.eMessagehList){
							message.onServerReceiptMessage((com.syrenia.im.protocol.packet.Message)msg.obj);
						}
					}
					break;
				case ID_MESSAGE_ARRIVED:
					// msg.obj is an Object[]: element 0 goes to each handler's onReceiveMessage,
					// and element 1 must be a protocol Message for the notification.
					Object[] objArrays = (Object[])msg.obj;
					boolean isHandler = false;
					synchronized (connectionService.eMessagehList) {
						for (EventMsgHandler message : connectionService.eMessagehList) {
							// Every handler is called even after one returns true; isHandler only
							// records whether any of them did.
							boolean s=message.onReceiveMessage(objArrays[0]);
							if(s){
								isHandler=s;
							}
						}
					} 
					
					// The notification alerts only when no handler claimed the message; e.g.
					// handlers returning false then true leave isHandler true, so false is passed.
					NotificationUtil.notifyMessage(connectionService, 
							(com.syrenia.im.protocol.packet.Message)objArrays[1], !isHandler);	
					break;
				case ID_DELIVER_FAILED:
					synchronized (connectionService.eMessagehList) {
						for(EventMsgHandler message:connectionService.eMessagehList){
							message.onDeliverFailedMessage((com.syrenia.im.protocol.packet.Message)msg.obj);
						}
					}
					break;
				case ID_FILE_TRANSFER_PROCESSED:
					// The payload is the array built by fireDataProcessed: the transfer info, the
					// total size and the bytes processed so far, each boxed as Long.
					Object[] objFileTransfer = (Object[])msg.obj;
					FileTransferInfo fileTransferHandler = (FileTransferInfo)objFileTransfer[0];
					Long fileSize= (Long)objFileTransfer[1];
					Long sent = (Long)objFileTransfer[2];
					synchronized (connectionService.fileTransferListenerList) {
						for(FileTransferHandler fileTransferListener :connectionService.fileTransferListenerList){
							fileTransferListener.onData(fileTransferHandler, fileSize, sent);
						}
					}
					break;
				case ID_FILE_TRANSFER_ERROR:
					FileTransferInfo ft = (FileTransferInfo)msg.obj;
					synchronized (connectionService.fileTransferListenerList) {
						for(FileTransferHandler fileTransferListener :connectionService.fileTransferListenerList){
							fileTransferListener.onError(ft);
						}
					}
					break;
				case ID_FILE_TRANSFER_COMPLETED:
					FileTransferInfo ftc = (FileTransferInfo)msg.obj;
					synchronized (connectionService.fileTransferListenerList) {
						for(FileTransferHandler fileTransferListener :connectionService.fileTransferListenerList){
							fileTransferListener.onComplete(ftc);
						}
					}
					break;
				case ID_FILE_TRANSFER_CANCELED:
					FileTransferInfo ftca = (FileTransferInfo)msg.obj;
					synchronized (connectionService.fileTransferListenerList) {
						for(FileTransferHandler fileTransferListener :connectionService.fileTransferListenerList){
							fileTransferListener.onCancel(ftca);;
						}
					}
					break;
				default:
					break;
				}
			}
		};
	};
	
	/**
	 * client接收消息回执
	 * @param mr
	 */
	public void fireClientReceiptArrived(MessageReceipt mr) {
		android.os.Message smsg = connectionEventHandler.obtainMessage(ID_CLIENT_RECEIPT_ARRIVED, mr);
		// Posting under the instance lock keeps concurrent posts of message events from
		// interleaving; the file-transfer fire methods below post without it.
		synchronized(this){
			connectionEventHandler.sendMessage(smsg);
		}
	}
	
	/**
	 * server接收消息回执
	 * @param msg
	 */
	public void fireServerReceiptArrived(com.syrenia.im.protocol.packet.Message msg) {
		android.os.Message smsg = connectionEventHandler.obtainMessage(ID_SERVER_RECEIPT_ARRIVED, msg);
		 synchronized(this){
			 connectionEventHandler.sendMessage(smsg);
		}
	}
	
	/**
	 * 处理消息接收
	 * @param msg
	 */
	public void fireMessageReceived(Object msg) {
		// msg must be the two-element Object[] that the ID_MESSAGE_ARRIVED branch unpacks.
		android.os.Message smsg = connectionEventHandler.obtainMessage(ID_MESSAGE_ARRIVED, msg);
		synchronized(this){
			 connectionEventHandler.sendMessage(smsg);
		}
	}
	

	/**
	 * 消息传送失败
	 * @param msg
	 */
	public void fireDeliverFailed(com.syrenia.im.protocol.packet.Message msg) {
		android.os.Message smsg = connectionEventHandler.obtainMessage(ID_DELIVER_FAILED, msg);
		synchronized(this){
			 connectionEventHandler.sendMessage(smsg);
		}
	}
	
	/**
	 * 文件传输进度调用
	 * @param session
	 * @param fileSize
	 * @param length
	 */
	public void fireDataProcessed(FileTransferInfo session, long fileSize, long length) {
		// Both long values are boxed into one array because a Message carries a single object; the
		// ID_FILE_TRANSFER_PROCESSED branch unpacks them in the same order.
		android.os.Message msg  = connectionEventHandler.obtainMessage(ID_FILE_TRANSFER_PROCESSED, new Object[]{session,Long.valueOf(fileSize),Long.valueOf(length)});
		connectionEventHandler.sendMessage(msg);
	}
	
	/**
	 * 传输完成时调用
	 * @param session
	 */
	public void fireCompleted(FileTransferInfo session) {
		android.os.Message msg = connectionEventHandler.obtainMessage(ID_FILE_TRANSFER_COMPLETED, session);
		connectionEventHandler.sendMessage(msg);
	}

	/**
	 * 文件样传送过程取消
	 * @param session
	 */
	public void fireCanceled(FileTransferInfo session){
		android.os.Message msg = connectionEventHandler.obtainMessage(ID_FILE_TRANSFER_CANCELED, session);
		connectionEventHandler.sendMessage(msg);
	}
	
	/**
	 * 文件传输错误时调用
	 * @param session
	 */
	public void fireError(FileTransferInfo session) {
		android.os.Message msg = connectionEventHandler.obtainMessage(ID_FILE_TRANSFER_ERROR, session);
		connectionEventHandler.sendMessage(msg);
	}	
	
}
