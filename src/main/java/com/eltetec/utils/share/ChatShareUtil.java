/*
 * Shares a titled item, with optional content, image file and link. It goes either as a chat
 * message to a chosen contact or as a link post through another activity. shareMsg shows a
 * ChatShareDialog; confirming dismisses it, builds and sends the message in sendMsg, and then
 * finishSend offers a follow-up dialog with three choices. shareGxZone skips the dialogs and
 * starts the posting activity with the fields packed into a GxLinkMsg.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.zone.activitys.GxZoneAddMessageLinkSendActivity;
import com.eltetec.entity.GxLinkMsg;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.MainViewService;
import com.eltetec.widgets.ChatLongClickDialog;

import java.io.File;

public class ChatShareUtil {

	private Activity activity;

	public ChatShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void shareMsg(final ChooseContact chooseContact, final String title, final String content,
			final String file, final String httpUrl) {
		final ChatShareDialog dialogView = new ChatShareDialog(activity, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		// showD must come before setText, because setText fills the image view that showD looks
		// up.
		dialogView.showD();
		dialogView.setText(title, content, file);
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				// finishSend runs after whatever sendMsg did, and sendMsg prints and swallows its
				// own exceptions, so the follow-up dialog appears even when sending threw.
				sendMsg(chooseContact, title, content, file, httpUrl);
				finishSend();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
	}

	private void finishSend() {
		try {
			final ChatLongClickDialog dialogView = new ChatLongClickDialog(activity, R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("分享成功");
			dialogView.showD();
			// Back closes this dialog and is consumed, unlike the share dialog, where back does
			// nothing.
			dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogView.dismiss();
						return true;
					}
					return false;
				}
			});
			// The first choice finishes only the sharing activity.
			dialogView.lin1Click("返回程序", new View.OnClickListener() {
				public void onClick(View v) {
					try {
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialogView.lin2Click("留在管信", new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The second choice starts the activity class returned by MainViewService
						// with CLEAR_TOP, so an existing instance in the task has the activities
						// above it removed; this activity then finishes.
						Intent intent = new Intent(activity, new MainViewService(activity).showMainActivity());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialogView.lin3Click("取消", new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendMsg(ChooseContact chooseContact, String title, String content, String file, String httpUrl) {
		try {

			EltetecApplication app = (EltetecApplication) activity.getApplication();
			// The message type and peer come from the chosen contact's type, id and component id.
			Message msg_revice = app.getMessageService().getDefaultMessage(title, chooseContact.getType(), 30,
					new PeerId(chooseContact.getId(), chooseContact.getComponentId()));
			msg_revice.setArrivedTime(System.currentTimeMillis());
			msg_revice.setStringAttribute(255, title);
			msg_revice.setStringAttribute(256, content);
			// Title and content are always passed, but the link attribute is set only for a
			// non-empty URL.
			if (!TextUtils.isEmpty(httpUrl)) {
				msg_revice.setStringAttribute(258, httpUrl);
			}
			if (!TextUtils.isEmpty(file)) {
				File f = new File(file);
				// The image is attached only when the path names an existing, non-empty file; its
				// bytes come from BitmapUtil.getImgSnapshot.
				if (f.exists() && f.length() > 0) {
					byte[] imgData = BitmapUtil.getImgSnapshot(f.getAbsolutePath(), 16384, false);
					msg_revice.setByteArrayAttribute(257, imgData);
				}
			}
			app.getMessageService().sendMessage(msg_revice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareGxZone(String title, String content, String file, String httpUrl) {
		GxLinkMsg msg = new GxLinkMsg();
		msg.setLinkDescription(content);
		msg.setLinkTitle(title);
		msg.setLinkIconLocalPath(file);
		msg.setLinkUrl(httpUrl);
		Intent intentStart = new Intent(activity, GxZoneAddMessageLinkSendActivity.class);
		// putExtra accepts this object only as a Serializable or Parcelable, which GxLinkMsg must
		// therefore be.
		intentStart.putExtra("gxLinkMsg", msg);
		activity.startActivity(intentStart);
	}
}
