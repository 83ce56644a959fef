/*
 * Builds one share message from a title, optional content, an optional image file and an optional
 * link. It sends the message to the chosen contact through ServiceUtils, then shows a toast and
 * closes the activity. Each optional part is added only when it is present.
 */
package com.bradatro.oa.im.imutil;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.model.ChooseContact;
import com.eltetec.utils.BitmapUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;

/**
 * 把分享的内容作为分享消息（业务类型 30）发给选中的会话：属性 255 标题、256 内容、257 缩略图、258 链接
 */
public class ChatShareUtil {

	private final Activity activity;

	public ChatShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void shareMsg(ChooseContact contact, String title, String content, String file, String httpUrl) {
		Message msg = new Message();
		msg.setMessageType(contact.getType());
		msg.setBusinessType(30);
		msg.setMessageBody(title);
		msg.setArrivedTime(System.currentTimeMillis());
		msg.setStringAttribute(255, title);
		if (!TextUtils.isEmpty(content)) {
			msg.setStringAttribute(256, content);
		}
		// The thumbnail is attached only when the path is non-empty and the file has data;
		// File.length is 0 for a missing file, so a bad path is skipped instead of being passed to
		// BitmapUtil.
		if (!TextUtils.isEmpty(file) && new File(file).length() > 0) {
			msg.setByteArrayAttribute(257, BitmapUtil.getImgSnapshot(file, 16384, false));
		}
		if (!TextUtils.isEmpty(httpUrl)) {
			msg.setStringAttribute(258, httpUrl);
		}
		// The toast and finish run as soon as sendMessage returns.
		ServiceUtils.sendMessage(activity, new PeerId(contact.getId(), contact.getComponentId()), msg);
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
