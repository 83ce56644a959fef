/*
 * Takes business type 31 unless the mime type is "audio/exsyschat", which the voice handler takes.
 * After the base class saves the message and notifies, this class also stores the message's
 * download transfer properties through DownloadFileService.
 */
package com.eltetec.services.message.impl.messagehandler.single;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;

/**
 * One-to-one file messages (business type 31) other than voice; the file itself is fetched when
 * the user asks for it.
 */
public class SingleChatFileMessageHandler extends AbstractSingleMessageHandler {

	@Override
	protected boolean accept(int businessType, String mimeType) {
		return businessType == 31 && !"audio/exsyschat".equals(mimeType);
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// The && stops at a failed save, so properties are stored only for a saved message. When
		// they cannot be stored, the result is false even though the message and any notification
		// already went through.
		return super.handleIncomingMessage(context, message)
				&& DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		return super.handleSynchronizeMessage(context, message)
				&& DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null;
	}
}
