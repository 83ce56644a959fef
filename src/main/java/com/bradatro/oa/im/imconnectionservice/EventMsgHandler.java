package com.bradatro.oa.im.imconnectionservice;

import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

public interface EventMsgHandler
{
	/**
	 * 是否缓存已经接收到的消息
	 * @param msg
	 */
	public boolean  onReceiveMessage(Object msg);
	
	/**
	 * 服务器确认收到好友发来的消息
	 * @param receiptPacket
	 **/
	public void onClientReceiptMessage(MessageReceipt receiptPacket);
	/**
	 * 服务器确认收到了消息
	 * @param received
	 **/
	public void onServerReceiptMessage(Message received);
	/**
	 * 发送消息失败
	 * @param msg
	 **/
	public void  onDeliverFailedMessage(Message msg);
}
