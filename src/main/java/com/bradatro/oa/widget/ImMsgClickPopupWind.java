/*
 * Adapts this app's ImMessage to the popup in com.eltetec.chat, which takes MessageProperties.
 * body copies only the message body into a fresh MessageProperties, so the popup gets no other
 * part of the message.
 */
package com.bradatro.oa.widget;

import android.app.Activity;

import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.entity.MessageProperties;

/**
 * The new client's popup of the phone numbers, emails and links in a message, for a message of
 * the old client.
 */
public class ImMsgClickPopupWind extends com.eltetec.chat.ImMsgClickPopupWind {

	public ImMsgClickPopupWind(Activity activity, ImMessage imMessage) {
		super(activity, body(imMessage));
	}

	private static MessageProperties body(ImMessage imMessage) {
		MessageProperties properties = new MessageProperties();
		properties.setMsgBody(imMessage.getMsgBody());
		return properties;
	}
}
