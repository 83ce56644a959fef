/*
 * Bundles the received, synchronized and client-receipt message arrays of one event. The
 * constructor stores the arrays as given without copying them, and each getter returns that same
 * reference, so any change to an array is seen by every holder of the event.
 */
package com.eltetec.services.message;

import com.syrenia.im.protocol.v2.packets.v3.Message;

public class MessageEvent {
	
	private Message[] receivedMessages;
	private Message[] synchronizedMessages;
	private Message[] receivedClientReceiptMessages;
	
	public MessageEvent(Message[] receivedMessages, Message[] synchronizedMessages, Message[] receivedClientReceiptMessages) {
		this.receivedMessages = receivedMessages;
		this.synchronizedMessages = synchronizedMessages;
		this.receivedClientReceiptMessages = receivedClientReceiptMessages;
	}
	
	public Message[] getReceivedMessages() {
		return receivedMessages;
	}
	
	public Message[] getSynchronizedMessages() {
		return synchronizedMessages;
	}
	
	public Message[] getReceivedClientReceiptMessages() {
		return receivedClientReceiptMessages;
	}
	
}
