/*
 * Takes every one-to-one business type except 1 and 31, and ignores the mime type. Type 31 is left
 * to the file and voice handlers, which split it by mime type.
 */
package com.eltetec.services.message.impl.messagehandler.single;

/**
 * Text, location and the other plain one-to-one messages: every business type but the location
 * request (1) and files (31).
 */
public class SingleChatDefaultMessageHandler extends AbstractSingleMessageHandler {

	@Override
	protected boolean accept(int businessType, String mimeType) {
		return businessType != 1 && businessType != 31;
	}
}
