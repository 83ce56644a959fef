/*
 * Takes business type 31 with mime type "audio/exsyschat". It marks the played state in attribute
 * 253, saves the message, then stores its transfer properties and asks the message service to
 * start receiving the file. Incoming messages start as VoicePlayer.unRead() and synchronized ones
 * as VoicePlayer.read().
 */
package com.eltetec.services.message.impl.messagehandler.single;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

/**
 * One-to-one voice messages (business type 31, type "audio/exsyschat"); the audio is fetched at
 * once, and the user's own ones count as played.
 */
public class SingleChatVoiceMessageHandler extends AbstractSingleMessageHandler {

	@Override
	protected boolean accept(int businessType, String mimeType) {
		return businessType == 31 && "audio/exsyschat".equals(mimeType);
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// Set before the save so the stored message already carries it. Unlike the base class, the
		// notification waits until the download has also been started, and any failing step makes
		// the result false.
		message.setIntAttribute(253, VoicePlayer.unRead());
		if (saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming)
				&& receive(context, message)) {
			showSingleNotification(context, message);
			return true;
		}
		return false;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		message.setIntAttribute(253, VoicePlayer.read());
		return saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing)
				&& receive(context, message);
	}

	/**
	 * startReceiveFile is called only once transfer properties exist, with the message id as a
	 * string.
	 */
	private boolean receive(Context context, Message message) {
		if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) == null) {
			return false;
		}
		((EltetecApplication) context.getApplicationContext()).getMessageService().startReceiveFile(message.getId().toString());
		return true;
	}
}
