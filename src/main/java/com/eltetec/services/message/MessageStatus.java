/*
 * Lists the delivery states of a message, from sending through to received.
 */
package com.eltetec.services.message;

public enum MessageStatus {
	Sending, SendFailed, SentToServer, SentToClient, Received
}
