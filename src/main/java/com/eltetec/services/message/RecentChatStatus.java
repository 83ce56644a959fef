/*
 * Lists the same five delivery states as MessageStatus, for recent chat entries.
 */
package com.eltetec.services.message;

public enum RecentChatStatus {
	Sending, SendFailed, SentToServer, SentToClient, Received
}
