/*
 * Narrows the one-to-one handler to the business type equal to MessageBusinessType.AA.ARRT_LOC.
 * Saving and notification are the base class's, unchanged.
 */
package com.eltetec.services.message.impl.messagehandler.single;

import com.eltetec.services.message.MessageBusinessType;

/**
 * "Where are you" requests (business type 1): kept in the chat, where the user answers them.
 */
public class SingleChatAskLocMessageHandler extends AbstractSingleMessageHandler {

	@Override
	protected boolean accept(int businessType, String mimeType) {
		return businessType == MessageBusinessType.AA.ARRT_LOC;
	}
}
