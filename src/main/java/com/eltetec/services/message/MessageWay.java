/*
 * Marks whether a message is incoming or outgoing.
 */
package com.eltetec.services.message;

public enum MessageWay {
	Incoming, Outgoing
}
