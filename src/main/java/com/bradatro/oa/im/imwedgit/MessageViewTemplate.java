/*
 * Contract for one kind of message row: accept tells whether a message at a position fits this
 * kind, and newMessageViewHandler creates the handler that shows it.
 */
package com.bradatro.oa.im.imwedgit;

import com.bradatro.oa.im.improvider.ImMessage;

public interface MessageViewTemplate {

	boolean accept(ImMessage message, int position, ChatMessageAdapter mMessageAdapter);

	MessageViewHandler newMessageViewHandler(ChatMessageAdapter mMessageAdapter);
}
