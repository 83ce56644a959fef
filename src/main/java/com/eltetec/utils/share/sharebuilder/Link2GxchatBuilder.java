/*
 * Sends a shared link as a rich chat message. handle validates the LinkShareInfo and opens the
 * contact picker, and a chosen contact with a non-empty id goes on to sendLinkMsg. sendLinkMsg is
 * public static, so it can also be called directly with a known contact. It builds a message of
 * type 30 for that peer and stores subject, description, URL and an optional thumbnail as numbered
 * attributes. It then sends the message through the message service and shows a toast.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;

public class Link2GxchatBuilder extends ShareBuilder {
	@Override
	protected void handle(final Activity activity, Object bodyObj) {
		if(bodyObj == null || !(bodyObj instanceof LinkShareInfo)) {
			return;
		}
		final LinkShareInfo linkShareInfo = (LinkShareInfo) bodyObj;
		if(linkShareInfo.getUrl() == null || linkShareInfo.getSubject() == null) {
			return;
		}
		new CreateChatDialog(activity, new CreateChatDialog.OnChatCreate() {
			@Override
			public void create(ChooseContact chooseContact) {
				// A contact with an empty id is dropped here without feedback.
				if(chooseContact != null && !TextUtils.isEmpty(chooseContact.getId()) ){
					sendLinkMsg(activity, chooseContact, linkShareInfo);
				}
			}
		}).showInFullScreen();
	}
	
	public static void sendLinkMsg(Activity activity, ChooseContact chooseContact, LinkShareInfo linkShareInfo){
		try {
			// This repeats handle's checks because direct callers bypass handle; a missing link
			// gives the hand-fail toast instead of a message.
			if (linkShareInfo == null || linkShareInfo.getSubject() == null || linkShareInfo.getUrl() == null) {
				ToastUtil.showToast(activity,activity.getResources().getString(R.string.toast_hand_fail));
			}else{
				EltetecApplication application = ((EltetecApplication) activity.getApplication());
				Message defaultMessage = application.getMessageService()
						.getDefaultMessage(linkShareInfo.getSubject(),
								chooseContact.getType(),
								30,
								new PeerId(chooseContact.getId(),
										chooseContact.getComponentId()));
				defaultMessage.setArrivedTime(System.currentTimeMillis());
				defaultMessage.setStringAttribute(255,
								linkShareInfo.getSubject());
				// A null description becomes an empty string, so attribute 256 is always set;
				// subject and URL are non-null because of the check above.
				defaultMessage.setStringAttribute(256,
								linkShareInfo.getContent() == null ? "" : linkShareInfo.getContent());
				defaultMessage.setStringAttribute(258,
								linkShareInfo.getUrl());
				// 缩略图
				if (!TextUtils.isEmpty(linkShareInfo.getImgLocalUrl())) {
					File file = new File(linkShareInfo.getImgLocalUrl());
					// The snapshot is attached only for an existing, non-empty file; otherwise
					// attribute 257 stays unset and the message still goes out.
					if (file.exists() && file.length() > 0) {
						byte[] linkImageSnapshot = BitmapUtil.getImgSnapshot(file
								.getAbsolutePath(), 16 * 1024, false);// 16k
						defaultMessage.setByteArrayAttribute(257, linkImageSnapshot);
					}
				}
				application.getMessageService().sendMessage(defaultMessage);
				// Exceptions anywhere above are printed and swallowed, so this toast appears only
				// after sendMessage returns normally.
				ToastUtil.showToast(activity, "已发送");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
